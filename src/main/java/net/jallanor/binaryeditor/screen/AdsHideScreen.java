/*
 * Shows a screen that offers to hide ads for some days in exchange for watching a rewarded video
 * ad. onCreate builds the preference helper, and onCreateView inflates the layout, tints it from
 * stored colors and wires the agree button to startAds. startAds shows a progress overlay and
 * loads the ad; on success setupAds attaches the full-screen callbacks and shows the ad at once.
 * When the user earns the reward, the hide time is stored and MainActivity is told to stop its
 * ads. mRewardedAd carries the loaded ad from the load callback to the show step.
 */
package net.jallanor.binaryeditor.screen;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import net.jallanor.binaryeditor.MainActivity;
import net.jallanor.binaryeditor.MainConfig;
import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.AdsPreferenceUtil;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.binaryeditor.util.PreferenceDataUtil.ColorType;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.screen.BaseScreen;

/**
 * Colors are read in onCreateView through mPreferenceDataUtil, so onCreate must have run before
 * the view is built.
 */
public class AdsHideScreen extends BaseScreen {
	/**
	 * Created in onCreate; every color read on this screen goes through it.
	 */
	private PreferenceDataUtil mPreferenceDataUtil;
	
	/**
	 * Set in onCreateView; showProgress, hideProgress and setUpBackColor look up views in it, so
	 * they only work after inflation.
	 */
	private View mRootLayout;
	
	private int mTitleColor;
	private int mSummaryColor;
	private int mBarBackgroundColor;
	private int mBarTitleColor;
	
	/**
	 * Makes the progress overlay visible; startAds calls it before sending the ad request.
	 */
	private void showProgress() {
		LinearLayout layout = mRootLayout.findViewById(R.id.screen_setting_other_ads_hide_progress_root);
		layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the overlay keeps its layout space; both load outcomes
	 * call this.
	 */
	private void hideProgress() {
		LinearLayout layout = mRootLayout.findViewById(R.id.screen_setting_other_ads_hide_progress_root);
		layout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Assigned in onAdLoaded and cleared on a load failure or once the ad is on screen, so a
	 * non-null value means an ad that has loaded but not yet been displayed.
	 */
	private RewardedAd mRewardedAd;
	
	/**
	 * Precondition: mRewardedAd is non-null, which holds because only onAdLoaded calls this, right
	 * after assigning it. The callback is attached before show so that a failure to display is
	 * reported through it.
	 */
	private void setupAds() {
		mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			   @Override
			   public void onAdFailedToShowFullScreenContent(AdError adError) {
			       // Code to be invoked when the ad failed to show.
				   Debug.Develop("Ad failed to show.");
				   // The reference is left set in this case; only the load-failure path and the
				   // shown path clear it.
				   showErrorDialog2(R.string.error_dialog_ads_show);
			   }

			   @Override
			   public void onAdShowedFullScreenContent() {
			       // Code to be invoked when the ad is showing.
				   Debug.Develop("Ad was shown.");
				   // Drops the shown ad; a later press of the agree button loads a fresh one
				   // through startAds.
				   mRewardedAd = null;
			   }

			   @Override
			   public void onAdDismissedFullScreenContent() {
			       // Code to be invoked when ad dismissed full screen content.
				   Debug.Develop("Ad was dismissed.");
			   }
		});
		// The hide time changes only inside this listener, so closing the ad without earning the
		// reward leaves it untouched.
		mRewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
				// Handle the reward.
				Debug.Develop("The user earned the reward.");
				rewardItem.getAmount();
				rewardItem.getType();
				// The cast assumes the hosting activity is MainActivity.
				AdsPreferenceUtil preferenceUtil = new AdsPreferenceUtil(getActivity());
				preferenceUtil.updateHideTime();
				((MainActivity)getActivity()).stopAdMob();
			}
		});
	}
	
	/**
	 * Each press of the agree button runs a new load; the overlay shown here is hidden again in
	 * both load callbacks.
	 */
	private void startAds() {
		showProgress();
		AdRequest adRequest = new AdRequest.Builder().build();
		// Uses the fixed literal unit id when MainConfig.TEST is true, otherwise the id from the
		// reward_ads_hide_ad_unit_id string resource.
		String ad_unit_id = MainConfig.TEST ? "ca-app-pub-3940256099942544/5224354917" : getString(R.string.reward_ads_hide_ad_unit_id);
		RewardedAd.load(getActivity(), ad_unit_id, adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// Handle the error.
				Debug.Develop(loadAdError.getMessage());
				// On failure the user sees an error dialog, the reference is cleared and the
				// overlay is hidden.
				showErrorDialog2(R.string.error_dialog_ads_failed_to_load);
				mRewardedAd = null;
				hideProgress();
			}

			@Override
			public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
				// Stored before setupAds, which dereferences mRewardedAd.
				mRewardedAd = rewardedAd;
				Debug.Develop("onAdLoaded");
				setupAds();
				hideProgress();
			}
		});
	}
	
	/**
	 * Caches the four menu colors; onCreateView calls it before tinting the bar and the message.
	 */
	protected void loadScreenColors() {
		mTitleColor = mPreferenceDataUtil.getColorData(ColorType.MENU_TITLE).get();
		mSummaryColor = mPreferenceDataUtil.getColorData(ColorType.MENU_SUMMARY).get();
		mBarBackgroundColor = mPreferenceDataUtil.getColorData(ColorType.MENU_BAR_BACKGROUND).get();
		mBarTitleColor = mPreferenceDataUtil.getColorData(ColorType.MENU_BAR_TITLE).get();
	}
	
	@Override
    public void onCreate(Object param) {
        super.onCreate(param);
        mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater) {
		super.onCreateView(inflater);
		
		// Must be assigned before setUpBackColor, which sets this view's background.
		mRootLayout = inflater.inflate(R.layout.screen_ads_hide, null);
		
		setUpBackColor();
		
		loadScreenColors();
		
		TextView title = mRootLayout.findViewById(R.id.screen_setting_other_ads_hide_bar);
		title.setBackgroundColor(mBarBackgroundColor);
		title.setTextColor(mBarTitleColor);
		
		TextView message = mRootLayout.findViewById(R.id.screen_setting_other_ads_hide_message);
		message.setTextColor(mTitleColor);
		// ADS_HIDE_DAYS fills the format placeholder in the message string.
		message.setText(String.format(getString(R.string.screen_setting_other_ads_hide_message), MainConfig.ADS_HIDE_DAYS));
		
		// Agree listener
		Button okButton = mRootLayout.findViewById(R.id.screen_setting_other_ads_hide_agree);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startAds();
			}
		});
		
		return mRootLayout;
	}
	
	/**
	 * Keeps only the RGB of the stored menu background and replaces its alpha with the stored
	 * alpha; for example, alpha 128 with color 0xFF336699 gives 0x80336699.
	 */
	protected void setUpBackColor() {
		int alpha = mPreferenceDataUtil.getAlpha();
		int back_color = mPreferenceDataUtil.getColorData(ColorType.MENU_BACKGROUND).get();
		mRootLayout.setBackgroundColor(Color.argb(alpha, Color.red(back_color), Color.green(back_color), Color.blue(back_color)));
	}
}
