/*
 * Plain stand-in for com.google.android.gms.auth.UserRecoverableAuthException (play-services-auth-base):
 * a sign-in error the user can mend through the screen its intent starts. See GoogleAuthUtil.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent == null ? null : new Intent(mIntent);
	}
}
