/*
 * Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.rewarded.RewardedAd
 * (not the real SDK): only the members the app calls. A load answers on the main looper; the ad, when
 * shown, is a full-screen placeholder dialog whose Close button earns the reward.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	/** The SDK's "no fill" error code, given to the load that failNextLoad makes fail. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private static String sNextLoadError;

	private final String mAdUnitId;
	private FullScreenContentCallback mFullScreenContentCallback;

	private RewardedAd(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	/**
	 * Test hook (stand-in only; nothing in the app calls it): the next load fails with this message.
	 */
	public static void failNextLoad(String message) {
		sNextLoadError = message;
	}

	public static void load(Context context, final String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
		final String error = sNextLoadError;
		sNextLoadError = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, error));
				} else {
					loadCallback.onAdLoaded(new RewardedAd(adUnitId));
				}
			}
		});
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		mFullScreenContentCallback = callback;
	}

	/**
	 * Shows the placeholder. Close earns the reward and then dismisses; Back dismisses without it.
	 */
	public void show(Activity activity, final OnUserEarnedRewardListener listener) {
		// Each call opens a new dialog and none fails, whereas the SDK shows a rewarded ad only
		// once and reports a second show through onAdFailedToShowFullScreenContent.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView text = new TextView(activity);
		text.setText("Rewarded ad (stand-in)");
		layout.addView(text);
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The reward is always 1 of type "reward", whereas the SDK gives the amount and
				// type set for the ad unit.
				listener.onUserEarnedReward(new RewardItem() {
					@Override
					public int getAmount() {
						return 1;
					}

					@Override
					public String getType() {
						return "reward";
					}
				});
				dialog.dismiss();
			}
		});
		layout.addView(close);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mFullScreenContentCallback != null) {
					mFullScreenContentCallback.onAdDismissedFullScreenContent();
				}
			}
		});
		dialog.show();
		if (mFullScreenContentCallback != null) {
			mFullScreenContentCallback.onAdShowedFullScreenContent();
		}
	}
}
