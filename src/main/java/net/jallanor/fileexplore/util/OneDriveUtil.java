/*
 * Starts the OneDrive authorization activity and passes its result, whatever the result code, to
 * the registered listener, whose answer becomes the return value. Results for other request codes
 * return false.
 */
package net.jallanor.fileexplore.util;

import android.app.Activity;
import android.content.Intent;

import net.jallanor.fileexplore.activity.OneDriveAuthActivity;

public class OneDriveUtil extends DriveUtil {

	private static final int REQUEST_ACCOUNT_CODE = 200;

	public OneDriveUtil(Activity activity) {
		super(activity);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		switch (requestCode) {
		case REQUEST_ACCOUNT_CODE:
			ret = getDriveUtilOnActivityResultListener().onActivityResult(requestCode, resultCode, data);
			break;
		default:
			ret = false;
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		return ret;
	}

	/**
	 * The request code differs from the Google picker's, so both helpers can read results from one
	 * activity.
	 */
	public void signIn() {
		Intent i = new Intent(getActivity(), OneDriveAuthActivity.class);
		getActivity().startActivityForResult(i, REQUEST_ACCOUNT_CODE);
	}

}
