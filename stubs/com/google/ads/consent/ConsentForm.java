/*
 * Plain stand-in for the Google consent library (com.google.ads.consent, which no registry here serves).
 * Not the real SDK: the form is a plain dialog offering the options that the builder enabled; the choice
 * is stored in ConsentInformation and reported to the listener.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
	private final Context mContext;
	private final URL mPrivacyUrl;
	private final ConsentFormListener mListener;
	private final boolean mPersonalized;
	private final boolean mNonPersonalized;

	private ConsentForm(Builder builder) {
		mContext = builder.mContext;
		mPrivacyUrl = builder.mPrivacyUrl;
		mListener = builder.mListener != null ? builder.mListener : new ConsentFormListener() {
		};
		mPersonalized = builder.mPersonalized;
		mNonPersonalized = builder.mNonPersonalized;
	}

	/**
	 * Nothing is fetched here; the real SDK loads its form page. This only checks that an option
	 * is enabled and reports on a later main-loop turn.
	 */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mPersonalized || mNonPersonalized) {
					mListener.onConsentFormLoaded();
				} else {
					mListener.onConsentFormError("No ad option was enabled.");
				}
			}
		});
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("Ads and your data")
				.setMessage("Choose how ads in this app may use your data."
						+ (mPrivacyUrl != null ? "\nPrivacy policy: " + mPrivacyUrl : ""))
				.setCancelable(false);
		if (mPersonalized) {
			builder.setPositiveButton("Personalized ads", choice(ConsentStatus.PERSONALIZED));
		}
		if (mNonPersonalized) {
			builder.setNegativeButton("Non-personalized ads", choice(ConsentStatus.NON_PERSONALIZED));
		}
		builder.show();
		mListener.onConsentFormOpened();
	}

	private DialogInterface.OnClickListener choice(final ConsentStatus status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConsentInformation.getInstance(mContext).setConsentStatus(status);
				// userPrefersAdFree is always false here. The real SDK can pass true for its
				// ad-free option, which this builder lacks.
				mListener.onConsentFormClosed(status, false);
			}
		};
	}

	public static class Builder {
		private final Context mContext;
		private final URL mPrivacyUrl;
		private ConsentFormListener mListener;
		private boolean mPersonalized;
		private boolean mNonPersonalized;

		public Builder(Context context, URL privacyUrl) {
			mContext = context;
			mPrivacyUrl = privacyUrl;
		}

		public Builder withListener(ConsentFormListener listener) {
			mListener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			mPersonalized = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			mNonPersonalized = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
