/*
 * Represents the top of a user's Google Drive as a folder with no File metadata. It is addressed
 * through the "root" ID alias and always reports itself as a folder. It also carries a display
 * name and numeric root ID for the DriveRoot contract.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;

/**
 * Google Drive Root
 */
public class GoogleDriveRoot extends GoogleDriveFile implements DriveRoot {

	private String mDriveName;
	private long mRootID;

	public GoogleDriveRoot(Context context,
			GoogleDriveClient googleDriveClient) {
		// Passes no File, so identity comes only from the overridden getID, and doGetParentFolder
		// reports failure for this object.
		super(context, googleDriveClient, null);
	}

	@Override
	protected String getID() {
		return "root";
	}

	@Override
	public String getDriveName() {
		// If no name has been set, the name is built from the client's account name. For example,
		// account "x" gives "Google Drive@x", and a null account gives "Google Drive".
		String driveName = mDriveName;

		if (driveName == null) {

			driveName = "Google Drive";

			GoogleDriveClient client = getClient();
			String accountName = client.getAccountName();

			if (accountName != null) {
				driveName += "@" + accountName;
			}
		}

		return driveName;
	}

	@Override
	public long getRootID() {
		// Stays 0 until setRootID is called.
		return mRootID;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public void setDriveName(String name) {
		mDriveName = name;
	}

	@Override
	public void setRootID(long rootID) {
		mRootID = rootID;
	}

}
