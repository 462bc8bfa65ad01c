/*
 * Checks the stored end of the ad-hiding period. With nothing stored the end reads 0 and hiding is
 * off, an end still ahead keeps hiding on, and updateHideTime starts a fresh period of
 * MainConfig.ADS_HIDE_DAYS from now. The second test launches and closes the main activity to see
 * which stored ends survive.
 */
package net.jallanor.binaryeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import net.jallanor.binaryeditor.AppDriver;
import net.jallanor.binaryeditor.MainConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsPreferenceUtilTest {
	private static final long HIDE_MILLIS = TimeUnit.DAYS.toMillis(MainConfig.ADS_HIDE_DAYS);

	private final AdsPreferenceUtil util = new AdsPreferenceUtil(RuntimeEnvironment.getApplication());

	/** Robolectric does not move the wall clock the class reads, so ends are stored relative to it. */
	private static void storeEnd(long end) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong(AdsPreferenceUtil.ADS_HIDE_TIME_KEY, end).commit();
	}

	@Test
	public void thePeriodRunsUntilItsEndAndARewardStartsAFreshOneOfAdsHideDays() {
		// With nothing stored, the end reads 0 and hiding is off.
		assertEquals(0, util.getHideTime());
		assertFalse(util.isAdsHideInTime());
		storeEnd(System.currentTimeMillis() + 60000);
		assertTrue(util.isAdsHideInTime());
		storeEnd(System.currentTimeMillis() - 1);
		assertFalse(util.isAdsHideInTime());

		storeEnd(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
		long before = System.currentTimeMillis();
		util.updateHideTime();
		long after = System.currentTimeMillis();
		// The new end must lie between before and after plus the period, so it replaces the stored
		// one-day end rather than extending it.
		assertTrue(util.getHideTime() >= before + HIDE_MILLIS && util.getHideTime() <= after + HIDE_MILLIS);
		assertTrue(util.isAdsHideInTime());
	}

	@Test
	public void closingTheAppKeepsAnEarnedEndAndDropsOneFurtherAheadThanThePeriod() {
		util.updateHideTime();
		long end = util.getHideTime();
		// An end no further ahead than the period survives a launch and close.
		new AppDriver().launch(null).controller.pause().stop().destroy();
		assertEquals(end, util.getHideTime());

		// An end a minute beyond the period is cleared to 0 by the same launch and close.
		storeEnd(System.currentTimeMillis() + HIDE_MILLIS + 60000);
		new AppDriver().launch(null).controller.pause().stop().destroy();
		assertEquals(0, util.getHideTime());
		assertFalse(util.isAdsHideInTime());
	}
}
