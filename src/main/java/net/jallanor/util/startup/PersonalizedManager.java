/*
 * Stores two consent flags as booleans in the default shared preferences and reads them back on
 * each call. When never written, the personalization flag defaults to true and the
 * terms-of-service flag to false.
 */
package net.jallanor.util.startup;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PersonalizedManager {
    /**
     * Preference keys; changing them leaves choices stored under the old keys unread.
     */
    public static final String GDPR_KEY = "gdpr_key";
    public static final String AGREE_TERMS_OF_SERVICE_KEY = "agree_terms_of_service_key";
    private SharedPreferences mPrefs;
    private Context mContext;

    public PersonalizedManager(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isPersonalized() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(GDPR_KEY, true);
    }

    public boolean isTermsOfServiceAgree() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(AGREE_TERMS_OF_SERVICE_KEY, false);
    }

    public void setPersonalized(boolean b) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        prefs.putBoolean(GDPR_KEY, b);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after sees the new value.
        prefs.apply();
    }

    public void setTermsOfServiceAgree(boolean b) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        prefs.putBoolean(AGREE_TERMS_OF_SERVICE_KEY, b);
        prefs.apply();
    }
}
