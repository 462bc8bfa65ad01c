/*
 * Plain stand-in for Google sign-in's token source, com.google.android.gms.auth.GoogleAuthUtil
 * (play-services-auth-base, which is not on the class path). Not the real SDK: only the two calls the
 * served GoogleAccountCredential makes (getToken, clearToken), plus what the local Drive server
 * (loopback.drive.DriveServer) asks to check a token. This is the smaller choice: the served
 * GoogleAccountCredential is kept and only its missing token source is supplied. The account chooser
 * is the real AccountPicker intent of play-services-basement; whoever answers it hands back the
 * account name, which setSelectedAccountName finds among the device's com.google accounts.
 *
 * getToken issues a token for the account and keeps it until clearToken; the local Drive server
 * accepts exactly the tokens kept here. An account marked with requireConsent has not yet granted
 * access: its next getToken throws UserRecoverableAuthException whose intent stands for the consent
 * screen, and access counts as granted from then on.
 */
package com.google.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

	private static final Map<String, String> sTokens = new HashMap<>();
	private static final Set<String> sNeedConsent = new HashSet<>();

	private GoogleAuthUtil() {
	}

	/**
	 * Works on any thread and never uses the context, whereas the real getToken throws
	 * IllegalStateException when called on the main thread.
	 */
	public static synchronized String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		if (sNeedConsent.remove(accountName)) {
			Intent intent = new Intent(ACTION_CONSENT);
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
			intent.putExtra("scope", scope);
			throw new UserRecoverableAuthException("NeedPermission", intent);
		}
		// Tokens are kept per account only and the scope is not part of the key, so every scope
		// gets the same token, whereas the real call gets a token for the scope asked for.
		String token = sTokens.get(accountName);
		if (token == null) {
			token = "ya29.local-" + UUID.randomUUID();
			sTokens.put(accountName, token);
		}
		return token;
	}

	public static synchronized void clearToken(Context context, String token) {
		sTokens.values().remove(token);
	}

	/** Whether the token is one getToken issued and clearToken has not dropped. */
	public static synchronized boolean isIssued(String token) {
		return sTokens.containsValue(token);
	}

	/** Marks the account as not having granted access yet (see the file header). */
	public static synchronized void requireConsent(String accountName) {
		sNeedConsent.add(accountName);
	}
}
