/*
 * Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdView (not the real SDK):
 * only the members the app calls. The banner is a grey box with the text "Ad", shown once a load has
 * answered on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private final TextView mTextView;
	private AdSize mAdSize;
	private String mAdUnitId;
	private AdRequest mAdRequest;
	private boolean mPaused;
	private boolean mDestroyed;

	public AdView(Context context) {
		super(context);
		mTextView = new TextView(context);
		mTextView.setText("Ad");
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setBackgroundColor(Color.LTGRAY);
		mTextView.setVisibility(GONE);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
		float density = getResources().getDisplayMetrics().density;
		addView(mTextView, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
	}

	public AdSize getAdSize() {
		return mAdSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void loadAd(final AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed) {
					mAdRequest = adRequest;
					mTextView.setVisibility(VISIBLE);
				}
			}
		});
	}

	/**
	 * Stand-in only, for tests: the request of the last load that answered, or null.
	 */
	public AdRequest getAdRequest() {
		return mAdRequest;
	}

	/**
	 * Only sets the flag that isPaused reads, while the SDK's pause also pauses the view's extra
	 * processing.
	 */
	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}

	/**
	 * Stand-in only, for tests: whether pause was the last of pause and resume.
	 */
	public boolean isPaused() {
		return mPaused;
	}

	public void destroy() {
		mDestroyed = true;
		removeAllViews();
	}

	/**
	 * Stand-in only, for tests.
	 */
	public boolean isDestroyed() {
		return mDestroyed;
	}
}
