/*
 * Plain stand-in for the Google consent library (com.google.ads.consent, which no registry here serves).
 * Not the real SDK: it asks no server. With no stored answer the status is UNKNOWN and the location
 * is unknown (so the form is due); the answer the user gives in ConsentForm is stored and reported from then on.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private static final String PREFS = "com.google.ads.consent.standin";
	private static final String KEY_STATUS = "consent_status";

	private final SharedPreferences mPrefs;

	private ConsentInformation(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	/**
	 * The publisher IDs are ignored here, while the real SDK sends them to its server. The status
	 * read now reaches the listener on a later main-loop turn.
	 */
	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		final ConsentStatus status = getConsentStatus();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentInfoUpdated(status);
			}
		});
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(mPrefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
	}

	public void setConsentStatus(ConsentStatus status) {
		mPrefs.edit().putString(KEY_STATUS, status.name()).apply();
	}
}
