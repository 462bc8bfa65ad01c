/*
 * Shows a single-choice list dialog over entries set beforehand, and reports each tapped position
 * to a CallBack. Call setTitle and setEntries before show. The built dialog is stored so that
 * dismiss can close it.
 */
package net.jallanor.util.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ListPickerDialog {
    AlertDialog dialog;
    CallBack mCallBack;
    Context activity;
    CharSequence[] entries;
    String title = "";

    public ListPickerDialog(Context context) {
        this.activity = context;
    }

    public void setTitle(int titleResID) {
        title = activity.getString(titleResID);
    }

    public void show(int defaultPosition) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        // A tap reports its position without closing the list, so the caller ends the dialog with
        // dismiss. A defaultPosition of -1 leaves no item checked.
        dialogBuilder.setSingleChoiceItems(entries, defaultPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallBack != null) {
                    mCallBack.OnClickListener(which);
                }
            }
        });
        dialog = dialogBuilder.show();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Closes the dialog from the latest show. Before any show the field is null, and this throws
     * NullPointerException.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setOnClickListener(CallBack callBack) {
        mCallBack = callBack;
    }

    public interface CallBack {
        void OnClickListener(int value);
    }

}
