/*
 * Stores and checks the time until which ads stay hidden. updateHideTime writes now plus
 * ADS_HIDE_DAYS days, and isAdsHideInTime compares the clock against that value. verifyTime
 * discards an end that lies too far ahead. All of them share the one preference key; with nothing
 * stored getHideTime returns 0, which is always in the past, so ads are not hidden.
 */
package net.jallanor.binaryeditor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.jallanor.binaryeditor.MainConfig;

/**
 * 広告非表示期間。The end of the ad-free period that a rewarded ad earns, as epoch milliseconds
 * in the default SharedPreferences; 0 means none is stored.
 */
public class AdsPreferenceUtil {
    public static final String ADS_HIDE_TIME_KEY = "ads_hide_time_key";

    private SharedPreferences mPrefs;

    public AdsPreferenceUtil(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static long getHideDaysMillis() {
        // For example, an ADS_HIDE_DAYS of 3 gives 259,200,000 ms.
        return TimeUnit.DAYS.toMillis(MainConfig.ADS_HIDE_DAYS);
    }

    /**
     * Starts a new period of ADS_HIDE_DAYS days from now, replacing any stored end.
     */
    public void updateHideTime() {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putLong(ADS_HIDE_TIME_KEY, System.currentTimeMillis() + getHideDaysMillis());
        // commit writes synchronously, so the new end is stored before this method returns.
        edit.commit();
    }

    public long getHideTime() {
        return mPrefs.getLong(ADS_HIDE_TIME_KEY, 0);
    }

    public boolean isAdsHideInTime() {
        // The comparison is strict, so at the exact stored millisecond the period has already
        // ended.
        return System.currentTimeMillis() < getHideTime();
    }

    /**
     * The end of the period as date and time in the device locale, for the settings summary.
     */
    public String getHideTimeText() {
        // With nothing stored, this formats epoch time 0.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(getHideTime()));
    }

    /**
     * An end further ahead than ADS_HIDE_DAYS from now cannot come from updateHideTime (the clock
     * was set back), so it is dropped.
     */
    public void verifyTime() {
        // Example: with ADS_HIDE_DAYS at 3, an end stored 4 days ahead is more than now plus 3
        // days and is removed; an end exactly 3 days ahead is kept.
        if (getHideTime() > System.currentTimeMillis() + getHideDaysMillis()) {
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.remove(ADS_HIDE_TIME_KEY);
            edit.commit();
        }
    }
}
