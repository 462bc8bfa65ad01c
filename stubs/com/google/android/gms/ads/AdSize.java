/*
 * Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdSize (not the real SDK):
 * only the members the app calls. Sizes are in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
