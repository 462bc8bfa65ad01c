/*
 * Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest (not the real SDK):
 * only the members the app calls.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
	private final Bundle mNetworkExtras;

	private AdRequest(Builder builder) {
		mNetworkExtras = builder.mNetworkExtras;
	}

	/**
	 * Stand-in only: the extras given to Builder.addNetworkExtrasBundle, or null when none were given.
	 */
	public Bundle getNetworkExtrasBundle() {
		return mNetworkExtras;
	}

	public static class Builder {
		private Bundle mNetworkExtras;

		/**
		 * Stand-in only. The real SDK takes addNetworkExtrasBundle(AdMobAdapter.class, extras), the adapter
		 * class coming from the mediation adapter package, which this stand-in does not hold; the extras
		 * (for example "npa" = "1" for a non-personalised request) are kept as given.
		 */
		public Builder addNetworkExtrasBundle(Bundle networkExtras) {
			mNetworkExtras = networkExtras;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
