/*
 * Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.LoadAdError (not the real SDK):
 * only the members the app calls.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
	public LoadAdError(int code, String message) {
		super(code, message);
	}
}
