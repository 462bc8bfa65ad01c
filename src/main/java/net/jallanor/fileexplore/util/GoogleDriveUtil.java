/*
 * Signs in to Google Drive by launching the account chooser, then stores the picked account in an
 * OAuth2 credential for the Drive scope when the result comes back through onActivityResult. The
 * activity must forward its results here. Only the picker request code is taken; any other code
 * returns false. After a valid pick, the registered listener decides the return value.
 */
package net.jallanor.fileexplore.util;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.Arrays;

import net.jallanor.util.R;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;

@SuppressWarnings("deprecation")
public class GoogleDriveUtil extends DriveUtil {

	private static final int REQUEST_ACCOUNT_PICKER = 100;
	private GoogleAccountCredential mCredential;

	public GoogleDriveUtil(Activity activity) {
		super(activity);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Starts true, so a picker result counts as handled even when it is canceled or empty. For
		// example, RESULT_CANCELED skips the inner block and the listener, and true is returned.
		boolean ret = true;
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			if ((resultCode == Activity.RESULT_OK) && (data != null)) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if ((accountName != null) && !accountName.isEmpty()) {
					// mCredential is set by signIn; an instance recreated while the picker was
					// open builds it here before use.
					if (mCredential == null) {
						mCredential = GoogleAccountCredential.usingOAuth2(this.getActivity(), Arrays.asList("https://www.googleapis.com/auth/drive"));
					}
					mCredential.setSelectedAccountName(accountName);
					ret = getDriveUtilOnActivityResultListener().onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
		default:
			ret = false;
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		return ret;
	}

	/**
	 * Reads mCredential, which only signIn or a successful pick assigns.
	 */
	public String getAccountName() {
		return mCredential.getSelectedAccountName();
	}

	/**
	 * Each call replaces the credential. If starting the chooser throws, an error dialog is shown
	 * instead.
	 */
	public void signIn() {
		mCredential = GoogleAccountCredential.usingOAuth2(this.getActivity(), Arrays.asList("https://www.googleapis.com/auth/drive"));
		try {
			getActivity().startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
		} catch (Exception e) {
			UtilAlertDialog d = new UtilAlertDialog(getActivity());
			d.create(R.string.util_common_dialog_error_title, net.jallanor.fileexplore.R.string.error_dialog_account_pick_msg, R.string.util_common_ok, new NonOnClickListener());
			d.show();
		}
	}

	public GoogleAccountCredential getGoogleAccountCredential() {
		return mCredential;
	}
}
