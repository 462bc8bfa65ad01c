/*
 * Base for dialogs built on UtilAlertDialog. A subclass calls createDialog (or getAlertDialog),
 * configures the dialog it gets back, optionally calls setSize, and then calls showDialog. The
 * shared dialog field is what ties these steps together. The close listener fires on every
 * dismissal, whatever caused it.
 */
package net.jallanor.util.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

// ダイアログの基底クラス
public class CommonDialog {
    private Activity mActivity;

    /**
     * Package-private, replaced by each createDialog, and null until the first one.
     */
    UtilAlertDialog dialog;
    /**
     * Read when the dialog is dismissed, not when it is shown, so a listener set even after
     * showDialog is still called.
     */
    OnDialogCloseListener closeListener;

    public interface OnDialogCloseListener {
        void onDialogClose();
    }

    public CommonDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * The dismiss listener is set here instead of at creation so a listener set after createDialog
     * still fires; createDialog must have run first or dialog is null.
     */
    protected void showDialog() {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no listener set, the dismissal goes unreported.
                if(closeListener != null) {
                    closeListener.onDialogClose();
                }
            }
        });
        dialog.show();
    }

    /**
     * Ratios are fractions of the full screen, so 0.8f on a 1080-pixel-wide display gives 864
     * pixels; the int cast truncates. Call only after createDialog.
     */
    public void setSize(float widthRatio, float heightRatio) {
        WindowManager.LayoutParams params;
        // 画面のサイズを取得
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        int width = (int)(metrics.widthPixels * widthRatio);
        // heightRatio works the same way: 0.5f on a 1920-pixel-tall display gives 960 pixels.
        int height = (int)(metrics.heightPixels * heightRatio);
        params = dialog.getAttributes();
        params.width = width; //横サイズ
        params.height = height; //縦サイズ
        dialog.setAttributes(params);
    }

    /**
     * Each call replaces the shared dialog field, so setSize and showDialog act on the most
     * recently created dialog.
     */
    protected UtilAlertDialog createDialog() {
        dialog = new UtilAlertDialog(mActivity);
        return dialog;
    }

    /**
     * Same as createDialog.
     */
    protected UtilAlertDialog getAlertDialog() {
        return createDialog();
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected String getString2(int strId) {
        // A shortcut for the activity's getString.
        return getActivity().getString(strId);
    }

    public void setOnDialogCloseListener(OnDialogCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
