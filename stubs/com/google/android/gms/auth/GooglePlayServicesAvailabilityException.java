/*
 * Plain stand-in for com.google.android.gms.auth.GooglePlayServicesAvailabilityException
 * (play-services-auth-base). GoogleAccountCredential catches it; the GoogleAuthUtil stand-in never throws it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private final int mConnectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		super(message, intent);
		mConnectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return mConnectionStatusCode;
	}
}
