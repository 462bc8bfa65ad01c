/*
 * Startup splash screen that registers the GDPR consent, terms of service and permission
 * agreements with the agreement result interface, while a background thread resets the background
 * image. Once all are agreed, it keeps the screen up until at least TIME_OUT milliseconds after
 * onCreate. It then checks once a second until the background work is done, resets preferences to
 * their defaults if needed, and calls setupOK on the activity. A refusal calls setupNG instead.
 */
package net.jallanor.binaryeditor.startup;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Calendar;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.startup.StartUpScreen;
import net.jallanor.util.startup.TermsOfServiceAgree;

public class CustomStartUpScreen extends StartUpScreen {

	private PreferenceDataUtil mPreferenceDataUtil;

	/**
	 * ルートレイアウト
	 */
	private View mRootLayout;

	/**
	 * 開始時刻
	 */
	private long mStartTime = 0;
	/**
	 * Shortest time, in milliseconds, that the splash stays visible, counted from the start time
	 * recorded in onCreate.
	 */
	private long TIME_OUT = 2000;

	/**
	 * Set by the setUpPreset thread and read by the goNextActivity polling loop.
	 */
	private boolean mPresetOK = false;

	@Override
	public void onCreate(Object savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 環境設定管理ユーティリティ
		mPreferenceDataUtil = new PreferenceDataUtil(getActivity());

		// 開始時刻を設定
		mStartTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {

		mRootLayout = inflater.inflate(R.layout.activity_startup, null);

		// Started before the agreements are registered, so the image reset runs while the user
		// works through the agreement screens.
		setUpPreset();

		CustomBaseAgreeResultInterface resultInterface = getAgreeResultInterface();

		resultInterface.addAgree(new GDPRAgree(getActivity(), this, resultInterface));
		resultInterface.addAgree(new TermsOfServiceAgree(getActivity(), this, resultInterface, "file:///android_asset/agree.html"));
		resultInterface.addAgree(new CustomPermissionAgree(getActivity(), this, resultInterface));
		resultInterface.ok();

		return mRootLayout;
	}

	@Override
	public View onChangeOrientation(LayoutInflater inflater) {

		getAgreeResultInterface().hide();
		getAgreeResultInterface().show();

		return super.onChangeOrientation(inflater);
	}

	@Override
	protected void onAllAgreed() {

		// Example: agreeing 500 ms after onCreate gives diff 500, so goNextActivity is posted 1500
		// ms later; at 2000 ms or more it runs at once.
		long diff = Calendar.getInstance().getTimeInMillis() - mStartTime;

		if (diff < TIME_OUT) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					goNextActivity();
				}
			}, TIME_OUT - diff);
		} else {
			goNextActivity();
		}
	}

	@Override
	protected void onAgreeRefused() {

		getActivity().setupNG();
	}

	private void goNextActivity() {
		// If the preset thread has not finished, this re-posts itself every 1000 ms, with no
		// limit, until mPresetOK becomes true.
		if (mPresetOK) {
			endStartUp();
		}
		else
		{
			// 事前準備が終了していなければ再度確認
			new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						goNextActivity();
					}
				}, 1000
			);
		}
	}
	
	/**
	 * 開始処理終了
	 */
	private void endStartUp() {
		
		// プレファレンスの初期バージョンが古い場合、デフォルト設定に戻す
		if ((mPreferenceDataUtil = new PreferenceDataUtil(getActivity())).GetInitVersion() < 26) mPreferenceDataUtil.setUpDefault();
		
		// 完了メソッドを実行
		getActivity().setupOK();
	}
	
	private void setUpPreset() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mPreferenceDataUtil.resetBackGroundImage();

				mPresetOK = true;
			}
		}).start();
	}
}
