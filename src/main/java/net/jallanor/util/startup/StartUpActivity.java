/*
 * Activity that runs a chain of consent steps, added through getAgreeResultInterface().addAgree,
 * one at a time, and forwards permission results to whichever step registered for them. Each step
 * reports ok to move on to the next; after the last one onAllAgreed runs, and any ng calls
 * onAgreeRefused.
 */
package net.jallanor.util.startup;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;

abstract public class StartUpActivity extends Activity implements BaseAgreeActionInterface {
    private CustomBaseAgreeResultInterface mCustomBaseAgreeResultInterface = new CustomBaseAgreeResultInterface();

    private OnRequestPermissionsResultListener mOnRequestPermissionsResultListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without a registered listener, the result goes to the Activity's default handling.
        if (mOnRequestPermissionsResultListener != null) {
            mOnRequestPermissionsResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    abstract protected void onAllAgreed();
    abstract protected void onAgreeRefused();

    @Override
    public void setOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        mOnRequestPermissionsResultListener = listener;
    }

    protected CustomBaseAgreeResultInterface getAgreeResultInterface() {
        return mCustomBaseAgreeResultInterface;
    }

    protected class CustomBaseAgreeResultInterface implements BaseAgreeResultInterface {
        private boolean mShow = false;
        /**
         * Index of the step being shown; it is -1 before the chain starts, so the first ok() moves
         * it to 0 and shows the first step.
         */
        private int mCurrentAgree = -1;

        private ArrayList<BaseAgree> mBaseAgreeList = new ArrayList<>();

        @Override
        public void ok() {

            mCurrentAgree++;

            // With steps A and B, ok() shows A, A's ok shows B, and B's ok makes the index 2,
            // which equals the size and ends in onAllAgreed; with no steps, the first ok() goes
            // straight there.
            if (mCurrentAgree < mBaseAgreeList.size()) {
                // 次のセットアップ項目へ
                mShow = true;
                mBaseAgreeList.get(mCurrentAgree).show();
            } else {
                // 全項目同意済み
                onAllAgreed();
            }
        }

        @Override
        public void show() {
            // 非表示中なら現在の項目を再表示
            if (!mShow && mCurrentAgree < mBaseAgreeList.size()) {
                mShow = true;
                mBaseAgreeList.get(mCurrentAgree).show();
            }
        }

        public void addAgree(BaseAgree baseAgree) {
            mBaseAgreeList.add(baseAgree);
        }

        @Override
        public void hide() {
            mShow = false;
        }

        @Override
        public void ng() {
            onAgreeRefused();
        }
    }
}
