/*
 * Plain stand-in for com.google.android.gms.auth.GoogleAuthException (play-services-auth-base, which is
 * not on the class path): the base of the sign-in errors GoogleAccountCredential catches. See GoogleAuthUtil.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
