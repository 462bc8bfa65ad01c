/*
 * Wraps a ProgressDialog that cannot be cancelled, showing a horizontal bar when max is positive
 * and a spinner otherwise. A create call must run before show, dismiss, incrementProgressBy or
 * isShow, because each uses the progressDialog field. show does nothing while the dialog is
 * already showing.
 */
package net.jallanor.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UtilProgressDialog {
    Context context;

    public void create() {
        // All zeros give no title, no message, a spinner and no button, because a button label id
        // of 0 resolves to null.
        create(0, 0, 0, 0, new NonOnClickListener());
    }

    public void show() {
        if(!isShow())
            progressDialog.show();
    }

    public void create(int title, int message, int max, int button, DialogInterface.OnClickListener listener) {
        // A resource id of 0 means no text
        create(title != 0 ? context.getString(title) : null,
                message != 0 ? context.getString(message) : null,
                max,
                button != 0 ? context.getString(button) : null, listener);
    }

    public void create(String title, String message) {
        create(title, message, 0, null, null);
    }

    public void create(String title, String message, int max, String button, DialogInterface.OnClickListener listener) {
        progressDialog = new ProgressDialog(context);
        if (title != null) progressDialog.setTitle(title);
        if (message != null) progressDialog.setMessage(message);

        // With max 100, incrementProgressBy(25) moves the bar a quarter of the way. A max of 0 or
        // less gives a spinner.
        if (max > 0) {
            // Show Progress bar
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(max);
        } else {
            // Show Just ProgressBar
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        // Set Button
        if (button != null) progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, button, listener);

        // Back presses and outside touches cannot close it, so only dismiss, or the button if one
        // was added, does.
        progressDialog.setCancelable(false);
    }

    public UtilProgressDialog(Context context) {
        this.context = context;
    }

    public void dismiss() {
        progressDialog.dismiss();
    }

    public void incrementProgressBy(int value) {
        progressDialog.incrementProgressBy(value);
    }

    public boolean isShow() {
        return progressDialog.isShowing();
    }

    ProgressDialog progressDialog;
}
