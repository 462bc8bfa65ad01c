/*
 * Wraps an AlertDialog built from either a message or a custom view, with up to three buttons. The
 * int overloads turn resource ids into strings and treat 0 as absent. Every overload chain ends in
 * one of the two builder methods that assign the dialog field. A create call must come before
 * show, dismiss or any other method that forwards to the field. Each later create replaces the
 * previous dialog without dismissing it.
 */
package net.jallanor.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.jallanor.util.R;

public class UtilAlertDialog {
    /**
     * Used by the builders and to resolve resource ids; the constructor sets it once.
     */
    Context context;
    /**
     * Null until the first create call, and replaced by each later one.
     */
    AlertDialog dialog;

    /**
     * Adds one OK button. A button is added only when its listener is non-null, which is why a
     * NonOnClickListener is supplied.
     */
    public void create(int title, int message) {
        create(title, message, R.string.util_common_ok, new NonOnClickListener());
    }

    /**
     * Passes 0 and null for the second button, so only the positive button appears.
     */
    public void create(int title, int message, int button1, DialogInterface.OnClickListener listener1) {
        create(title, message, button1, listener1, 0, null);
    }

    public void create(int title, int message, int button1, DialogInterface.OnClickListener listener1, int button2, DialogInterface.OnClickListener listener2) {
        create(title, message, button1, listener1, button2, listener2, 0, null);
    }

    /**
     * Id 0 becomes a null title, which leaves the title unset, and an empty string for the message
     * and button labels. For example, create(0, msg, ok, l) gives no title, the message and one
     * positive button.
     */
    public void create(int title, int message, int button1, DialogInterface.OnClickListener listener1, int button2, DialogInterface.OnClickListener listener2, int button3, DialogInterface.OnClickListener listener3) {
        create(title != 0 ? context.getString(title) : null,
                message != 0 ? context.getString(message) : "",
                button1 != 0 ? context.getString(button1) : "", listener1,
                button2 != 0 ? context.getString(button2) : "", listener2,
                button3 != 0 ? context.getString(button3) : "", listener3);
    }

    public void create(String title, String message) {
        create(title, message, context.getString(R.string.util_common_ok), new NonOnClickListener());
    }

    /**
     * The second listener must be a NonOnClickListener. Each label id of 0 becomes an empty label.
     */
    public void create(String title, String message, int button1, DialogInterface.OnClickListener listener1, int button2, NonOnClickListener listener2) {
        create(title, message,
                button1 != 0 ? context.getString(button1) : "", listener1,
                button2 != 0 ? context.getString(button2) : "", listener2);
    }

    public void create(String title, String message, String button1, DialogInterface.OnClickListener listener1) {
        create(title, message, button1, listener1, "", null);
    }

    /**
     * Passes an empty label and a null listener for the neutral slot, so no neutral button is
     * added.
     */
    public void create(String title, String message, String button1, DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2) {
        create(title, message, button1, listener1, button2, listener2, "", null);
    }

    /**
     * A null title stays unset. The buttons map to positive, negative and neutral in that order,
     * and any button whose listener is null is skipped even when its label is set.
     */
    public void create(String title, String message, String button1, DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2, String button3, DialogInterface.OnClickListener listener3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);

        if (listener1 != null) builder.setPositiveButton(button1, listener1);
        if (listener2 != null) builder.setNegativeButton(button2, listener2);
        if (listener3 != null) builder.setNeutralButton(button3, listener3);

        dialog = builder.create();
    }

    /**
     * Both listeners are null, so the dialog has no buttons and closes only by cancel, such as the
     * back key, or by dismiss.
     */
    public void create(int title, View content) {
        create(title, content, 0, null, 0, null);
    }

    public void create(int title, View content, int button1, DialogInterface.OnClickListener listener1) {
        create(title, content, button1, listener1, 0, null);
    }

    public void create(int title, View content, int button1, DialogInterface.OnClickListener listener1, int button2, DialogInterface.OnClickListener listener2) {
        create(title, content, button1, listener1, button2, listener2, 0, null);
    }

    public void create(int title, View content, int button1, DialogInterface.OnClickListener listener1, int button2, DialogInterface.OnClickListener listener2, int button3, DialogInterface.OnClickListener listener3) {
        // Follows the same id rules as the message overload; content is passed through unchanged.
        create(title != 0 ? context.getString(title) : null,
                content,
                button1 != 0 ? context.getString(button1) : "", listener1,
                button2 != 0 ? context.getString(button2) : "", listener2,
                button3 != 0 ? context.getString(button3) : "", listener3);
    }

    public void create(String title, View content, String button1, DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2) {
        // The neutral label is null here, but it is never used because its listener is null too.
        create(title, content, button1, listener1, button2, listener2, null, null);
    }

    /**
     * Sets a view instead of a message. The view must not already have a parent, or the dialog
     * fails when it attaches the view on show.
     */
    public void create(String title, View content, String button1, DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2, String button3, DialogInterface.OnClickListener listener3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setView(content);

        if (listener1 != null) builder.setPositiveButton(button1, listener1);
        if (listener2 != null) builder.setNegativeButton(button2, listener2);
        if (listener3 != null) builder.setNeutralButton(button3, listener3);

        dialog = builder.create();
    }

    public UtilAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * This and every method below forward to the dialog field, so each throws NullPointerException
     * if no create call has run.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public WindowManager.LayoutParams getAttributes() {
        return dialog.getWindow().getAttributes();
    }

    /**
     * Returns null until the dialog has been shown, because AlertDialog creates its buttons at
     * that point.
     */
    public Button getButton(int whichButton) {
        return dialog.getButton(whichButton);
    }

    /**
     * Must be called before the dialog is shown, because Dialog only accepts window features
     * before its content is set.
     */
    public void requestWindowFeature(int flags) {
        dialog.requestWindowFeature(flags);
    }

    public void setAttributes(WindowManager.LayoutParams layoutParams) {
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void setCustomTitle(TextView customTitle) {
        dialog.setCustomTitle(customTitle);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialog.setOnKeyListener(onKeyListener);
    }

    public void show() {
        dialog.show();
    }
}
