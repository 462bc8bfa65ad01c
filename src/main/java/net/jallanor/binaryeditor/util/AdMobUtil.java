/*
 * Keeps one process-wide banner inside a FrameLayout that the caller supplies. A caller gets the
 * shared instance and calls init to build the banner and add it to its layout. It then calls
 * startAdMob to request an ad, and forwards the activity's pause and resume to onPause and
 * onResume. destroy removes the banner from its layout and discards the instance, which releases
 * the activity and layout held in its fields. Every instance method checks mAdView first, so calls
 * made before init, or after the banner is gone, do nothing.
 */
package net.jallanor.binaryeditor.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.jallanor.binaryeditor.MainConfig;
import net.jallanor.binaryeditor.R;
import net.jallanor.util.startup.PersonalizedManager;

/**
 * AdMobのバナー表示。getInstance() never returns null, and every call is safe before init and
 * after destroy().
 */
public class AdMobUtil {
    /** The ads SDK's published test banner unit, used when MainConfig.TEST is set. */
    private static final String TEST_BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Created lazily by getInstance and cleared by destroy; both are synchronized on the class, so
     * they don't interleave over this field.
     */
    private static AdMobUtil sInstance;

    /**
     * Kept from init for startAdMob, which needs a Context to read the consent state.
     */
    private Activity mActivity;
    /**
     * The layout the banner was added to; destroyAdView removes the banner from this layout, so it
     * must be the same one init used.
     */
    private FrameLayout mLayout;
    private AdView mAdView;

    public static synchronized AdMobUtil getInstance() {
        if (sInstance == null) {
            sInstance = new AdMobUtil();
        }
        return sInstance;
    }

    /**
     * Removes and destroys the banner and drops the instance; the next getInstance() makes a new one.
     */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.destroyAdView();
            sInstance = null;
        }
    }

    /**
     * Puts a banner into the layout. MainActivity runs this again on every passed check, so a
     * banner from an earlier call is removed first. listener: MainActivity passes null, and
     * nothing here uses it.
     */
    public void init(Activity activity, FrameLayout layout, Object listener) {
        // Runs while mLayout still points at the previous layout, so the old banner is taken out
        // of the layout it is really in, even when this call passes a different one.
        destroyAdView();
        mActivity = activity;
        mLayout = layout;
        mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.BANNER);
        // MainConfig.TEST picks the test unit; otherwise the unit id comes from the string
        // resource.
        mAdView.setAdUnitId(MainConfig.TEST ? TEST_BANNER_AD_UNIT_ID : activity.getString(R.string.banner_ad_unit_id));
        mLayout.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Loads the banner. Without consent to personalised ads the request carries "npa" = "1".
     */
    public void startAdMob() {
        if (mAdView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (!new PersonalizedManager(mActivity).isPersonalized()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(extras);
            }
            mAdView.loadAd(builder.build());
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    private void destroyAdView() {
        if (mAdView != null) {
            // The banner is removed from the layout before it is destroyed, and mAdView is nulled
            // afterwards, so a second call finds nothing to do.
            mLayout.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
}
