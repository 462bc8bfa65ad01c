/*
 * Robolectric tests of the ads, driven through AppDriver as a user would: the banner after the
 * first run, the npa extra set by the consent answer, the rewarded ad that hides the banner for a
 * stored time, and the error dialog when that ad fails to load. banner() checks in every test
 * whether a banner is showing: it lets the looper run, then looks for a child in the over layout.
 * The hide period is checked against AdsPreferenceUtil, the class the app stores it with.
 */
package net.jallanor.binaryeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import net.jallanor.binaryeditor.util.AdsPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
	/**
	 * ADS_HIDE_DAYS in milliseconds; one day would give 86,400,000.
	 */
	private static final long HIDE_MILLIS = TimeUnit.DAYS.toMillis(MainConfig.ADS_HIDE_DAYS);

	/** The banner in the layout under the screens, once its load has answered; else null. */
	private static AdView banner(AppDriver app) {
		AppDriver.idleFor(200); // MainActivity's check and the banner's load
		FrameLayout over = app.activity.findViewById(R.id.activity_main_over_layout);
		// An empty over layout means no banner is shown now, for example during the hide period.
		if (over.getChildCount() == 0) {
			return null;
		}
		AdView adView = (AdView) over.getChildAt(0);
		// Every banner that is found must already have had a request made, so the tests can read
		// its extras.
		assertNotNull(adView.getAdRequest());
		return adView;
	}

	/** Settings from the editor's menu bar, then its "Hide ads" row: AdsHideScreen. */
	private static void openAdsHide(AppDriver app) {
		app.tap(R.id.menu_setting_image_view);
		app.tap(R.id.screen_setting_other_ads_hide);
	}

	private static Button findButton(View view, String text) {
		// getText gives a CharSequence, so contentEquals compares the text; the search is
		// depth-first and returns the first match.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = findButton(((ViewGroup) view).getChildAt(i), text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	@Test
	public void afterTheFirstRunTheBannerShowsNonPersonalisedAndFollowsPauseAndResume() {
		AppDriver app = new AppDriver().firstRun(null); // consent: non-personalised
		AdView adView = banner(app);
		assertNotNull(adView);
		// An "npa" extra of "1" asks for non-personalised ads, which the negative consent answer
		// in firstRun chose.
		assertEquals("1", adView.getAdRequest().getNetworkExtrasBundle().getString("npa"));
		app.controller.pause();
		assertTrue(adView.isPaused());
		app.controller.resume();
		assertFalse(adView.isPaused());
	}

	@Test
	public void choosingPersonalisedAdsInTheConsentFormLeavesTheBannerRequestWithoutNpa() {
		AppDriver app = new AppDriver().launch(null);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE); // consent: personalised
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE); // terms: agree
		app.grantPermissions(true);
		app.waitForEditor();
		// With personalised ads no network extras are added at all, so the bundle is null rather
		// than without npa.
		assertNull(banner(app).getAdRequest().getNetworkExtrasBundle());
	}

	@Test
	public void watchingTheRewardedAdHidesTheBannerForTheAdsHideDays() {
		AppDriver app = new AppDriver().firstRun(null);
		AdView adView = banner(app);
		openAdsHide(app);
		app.tap(R.id.screen_setting_other_ads_hide_agree);
		// The rewarded ad shows as the latest dialog; its Close button ends the ad, and that earns
		// the reward.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// before and after bracket the close, so the stored end, the time of the reward plus
		// HIDE_MILLIS, must fall between them.
		long before = System.currentTimeMillis();
		findButton(ad.getWindow().getDecorView(), "Close").performClick();
		AppDriver.idle();
		long after = System.currentTimeMillis();

		AdsPreferenceUtil util = new AdsPreferenceUtil(app.activity);
		assertTrue(util.getHideTime() >= before + HIDE_MILLIS && util.getHideTime() <= after + HIDE_MILLIS);
		// The reward destroys the shown banner and takes it out of the over layout.
		assertTrue(adView.isDestroyed());
		assertNull(banner(app));

		app.back();
		View row = app.activity.findViewById(R.id.screen_setting_other_ads_hide);
		TextView summary = row.findViewById(net.jallanor.util.R.id.view_preference_item_summary);
		// Back in the settings, the row's summary shows the end of the hide period as the same
		// util formats it.
		assertEquals(util.getHideTimeText(), summary.getText().toString());

		// Robolectric moves the looper's clock but not the wall clock the app reads, so the test
		// lets the period's days pass on the looper and then puts the stored end in the past.
		AppDriver.idleFor(HIDE_MILLIS - 60000);
		assertNull(banner(app));
		PreferenceManager.getDefaultSharedPreferences(app.activity).edit()
				.putLong(AdsPreferenceUtil.ADS_HIDE_TIME_KEY, System.currentTimeMillis() - 1).commit();
		AppDriver.idleFor(60000);
		// Within the next minute of looper time the app notices that the period is over and loads
		// a new banner.
		assertNotNull(banner(app));
	}

	@Test
	public void aFailedLoadOfTheRewardedAdShowsTheErrorDialog() {
		AppDriver app = new AppDriver().firstRun(null);
		AdView adView = banner(app);
		openAdsHide(app);
		// The next rewarded load fails with this message, so agreeing leads to the error dialog,
		// not to an ad.
		RewardedAd.failNextLoad("No fill.");
		app.tap(R.id.screen_setting_other_ads_hide_agree);
		AlertDialog dialog = AppDriver.latestAlert();
		assertEquals(app.activity.getString(R.string.error_dialog_ads_failed_to_load),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// 0 means that no hide time was stored.
		assertEquals(0, new AdsPreferenceUtil(app.activity).getHideTime());
		// The same banner instance stays: a failed rewarded load neither removes nor reloads it.
		assertSame(adView, banner(app));
	}
}
