/*
 * Builds and holds a Google Drive API service for one Android account. It authorises with an
 * OAuth2 account credential scoped to full Drive access. The constructor calls refresh() straight
 * away, so getDrive() returns a ready service once the object exists. GoogleDriveFile objects
 * reach the service through this client for every request.
 */
package net.jallanor.fileexplore.lib;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Arrays;

/**
 * Google Drive Client
 */
public class GoogleDriveClient {

	private Context mContext;
	private String mAccountName;
	private String mPackageName;
	private Drive mDrive;

	public GoogleDriveClient(Context context, String accountName, String packageName) {
		mContext = context;
		mAccountName = accountName;
		mPackageName = packageName;

		// Called here so mDrive is never null after construction.
		refresh();
	}

	public String getAccountName() {
		return mAccountName;
	}

	public Drive getDrive() {
		return mDrive;
	}

	/**
	 * Builds a new credential, transport and Drive service on every call. Code that kept the old
	 * Drive from getDrive() goes on using the old one.
	 */
	public void refresh() {
		GoogleAccountCredential credential = GoogleAccountCredential
				.usingOAuth2(mContext, Arrays.asList("https://www.googleapis.com/auth/drive"));
		// Android's Account takes a name and an account type; the packageName given to the
		// constructor is what is passed as the type.
		credential.setSelectedAccount(new Account(mAccountName, mPackageName));
		HttpTransport transport = new NetHttpTransport();
		JsonFactory jsonFactory = new GsonFactory();
		mDrive = new Drive.Builder(transport, jsonFactory, credential).build();
	}

}
