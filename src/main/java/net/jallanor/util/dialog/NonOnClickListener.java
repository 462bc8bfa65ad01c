/*
 * An empty click listener for dialog buttons whose press should have no effect of its own.
 */
package net.jallanor.util.dialog;

import android.content.DialogInterface;

/**
 * A click listener that does nothing. Passing it makes UtilAlertDialog show the button, which
 * then only closes the dialog.
 */
public class NonOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
