/*
 * Plain stand-in for the Google consent library (com.google.ads.consent, which no registry here serves).
 * Not the real SDK: only the members the app calls.
 */
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
