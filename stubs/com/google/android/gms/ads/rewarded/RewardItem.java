/*
 * Plain stand-in for the Google Mobile Ads SDK interface com.google.android.gms.ads.rewarded.RewardItem
 * (not the real SDK): only the members the app calls.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
	int getAmount();

	String getType();
}
