/*
 * Base for one consent step: holds the Activity, the interface that routes permission results, and
 * the result interface that the step reports ok, ng or hide to. show() does nothing here;
 * subclasses override it to present the step.
 */
package net.jallanor.util.startup;

import android.app.Activity;

public class BaseAgree {

    private BaseAgreeActionInterface mBaseAgreeActionInterface;
    private BaseAgreeResultInterface mBaseAgreeResultInterface;
    private Activity mActivity;

    public BaseAgree(Activity activity, BaseAgreeActionInterface baseAgreeActionInterface, BaseAgreeResultInterface baseAgreeResultInterface) {
        mActivity = activity;
        mBaseAgreeActionInterface = baseAgreeActionInterface;
        mBaseAgreeResultInterface = baseAgreeResultInterface;
    }

    protected BaseAgreeActionInterface getActionInterface() {
        return mBaseAgreeActionInterface;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected BaseAgreeResultInterface getResultInterface() {
        return mBaseAgreeResultInterface;
    }

    public void show() {

    }
}
