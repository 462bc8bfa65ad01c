/*
 * Plain stand-in for the Google consent library (com.google.ads.consent, which no registry here serves).
 * Not the real SDK: only the members the app calls.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
	public void onConsentFormLoaded() {
	}

	public void onConsentFormOpened() {
	}

	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
	}

	public void onConsentFormError(String reason) {
	}
}
