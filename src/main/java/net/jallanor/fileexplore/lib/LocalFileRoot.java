/*
 * Treats a local path as a drive root: it always reports being a folder, carries a caller-set ID
 * and name, and otherwise acts as LocalFile.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;

public class LocalFileRoot extends LocalFile implements DriveRoot {
	/**
	 * Stays 0 until setRootID is called.
	 */
	private long mRootID;
	private String mDriveName = null;

	@Override
	public String getDriveName() {
		// With no name set, /storage/sdcard gives "Local Drive@sdcard".
		if (mDriveName == null && mDriveName == null) {
			return "Local Drive@" + this.getName();
		}

		return mDriveName;
	}

	public LocalFileRoot(Context context, String filePath) {
		super(context, filePath);
	}

	@Override
	public long getRootID() {
		return mRootID;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public void setDriveName(String driveName) {
		mDriveName = driveName;
	}

	@Override
	public void setRootID(long rootID) {
		mRootID = rootID;
	}

}
