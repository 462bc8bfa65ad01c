/*
 * Base for cloud-drive sign-in helpers. It holds the Activity that launches sign-in screens and a
 * listener that subclasses call when an activity result belongs to them. The listener starts as a
 * placeholder that returns false, so it stays non-null unless null is passed to the setter.
 */
package net.jallanor.fileexplore.util;

import android.app.Activity;
import android.content.Intent;

public class DriveUtil {

	private DriveUtilOnActivityResultListener mDriveUtilOnActivityResultListener;
	private Activity mActivity = null;

	private class DummyDriveUtilOnActivityResultListener implements DriveUtilOnActivityResultListener {
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			return false;
		}
	}

	public DriveUtil(Activity activity) {
		super();
		mDriveUtilOnActivityResultListener = new DummyDriveUtilOnActivityResultListener();
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public DriveUtilOnActivityResultListener getDriveUtilOnActivityResultListener() {
		return mDriveUtilOnActivityResultListener;
	}

	/**
	 * The base recognizes no request code and always returns false, meaning the result was not
	 * handled.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void setDriveUtilOnActivityResultListener(DriveUtilOnActivityResultListener taskFinishListener) {
		mDriveUtilOnActivityResultListener = taskFinishListener;
	}

	public interface DriveUtilOnActivityResultListener {
		abstract public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	}

}
