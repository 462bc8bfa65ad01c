/*
 * Plain stand-in for the Google Mobile Ads SDK interface com.google.android.gms.ads.OnUserEarnedRewardListener
 * (not the real SDK): only the members the app calls.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
	void onUserEarnedReward(RewardItem rewardItem);
}
