/*
 * Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.FullScreenContentCallback
 * (not the real SDK): only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}

	public void onAdShowedFullScreenContent() {
	}

	public void onAdDismissedFullScreenContent() {
	}
}
