/*
 * Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdError (not the real SDK):
 * only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdError {
	private final int mCode;
	private final String mMessage;

	public AdError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
