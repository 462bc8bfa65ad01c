/*
 * Consent step of the startup agreement chain: it asks the consent SDK for the user's consent
 * status and reports the outcome through the result interface. Users whose location is known to be
 * outside the EEA, and users who already chose personalized or non-personalized ads, pass with ok
 * at once. Otherwise a consent form is built and loaded, then shown when loading finishes. When it
 * closes, it stores the ad choice and reports ok, or reports ng for any other answer. A failed
 * status lookup or a form error reports ng.
 */
package net.jallanor.binaryeditor.startup;

import android.app.Activity;
import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import net.jallanor.util.startup.BaseAgree;
import net.jallanor.util.startup.BaseAgreeActionInterface;
import net.jallanor.util.startup.BaseAgreeResultInterface;
import net.jallanor.util.startup.PersonalizedManager;

public class GDPRAgree extends BaseAgree {

	/**
	 * フォーム
	 */
	private ConsentForm mConsentForm;

	/**
	 * コンストラクタ
	 * 
	 * @param activity アクティビティ
	 * @param actionInterface アクション
	 * @param resultInterface 結果
	 */
	public GDPRAgree(final Activity activity, BaseAgreeActionInterface actionInterface, BaseAgreeResultInterface resultInterface) {
		super(activity, actionInterface, resultInterface);
	}

	/**
	 * GDPR同意画面を表示します。
	 */
	@Override
	public void show() {

		// 利用可能な ConsentInformation オブジェクトを取得します。
		ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());

		// GDPRのEUユーザー対象設定をチェック
		String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
		// The answer arrives asynchronously, so show returns before ok or ng is reported.
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {

				ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());

				// GDPRのチェック対象ユーザーか
				if (consentInformation.isRequestLocationInEeaOrUnknown()) {
					// A stored personalized or non-personalized choice counts as already agreed
					// and falls through to ok.
					switch (consentStatus) {
						case PERSONALIZED:
							break;

						case NON_PERSONALIZED:
							break;

						default:
							// 同意状態が不明な場合はフォームを表示する
							makeConsentForm(getActivity()).load();
							// Returning here leaves the outcome to the form's listener, so ok is
							// not reported before the user answers.
							return;
					}
				}

				getResultInterface().ok();
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {

				getResultInterface().ng();
			}
		});
	}

	/**
	 * フォームを生成します。
	 * @param context コンテキスト
	 * @return フォーム
	 */
	private ConsentForm makeConsentForm(final Context context) {

		// ポップアップ画面を設定
		URL privacyUrl = null;
		try {
			privacyUrl = new URL("http://www.app-vendor.example/application/privacy.html");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// The form is kept in a field because the load callback needs this same instance to call
		// show on it.
		mConsentForm = new ConsentForm.Builder(context, privacyUrl)
		.withListener(new ConsentFormListener() {
			@Override
			public void onConsentFormLoaded() {
				// Consent form loaded successfully.
				mConsentForm.show();
			}

			@Override
			public void onConsentFormOpened() {
				// Consent form was displayed.
			}

			@Override
			public void onConsentFormClosed(
				ConsentStatus consentStatus, Boolean userPrefersAdFree) {

				PersonalizedManager manager = new PersonalizedManager(getActivity());

				// Both accepted choices save the personalization flag before reporting ok; any
				// other status counts as a refusal and reports ng.
				switch (consentStatus) {
					case PERSONALIZED:
						// ユーザーはパーソナライズされた広告に同意した。
						manager.setPersonalized(true);

						getResultInterface().ok();
						break;

					case NON_PERSONALIZED:
						// ユーザーはパーソナライズされていない広告に同意した。
						manager.setPersonalized(false);

						getResultInterface().ok();
						break;

					default:
						// ユーザーは同意しない選択をした。
						getResultInterface().ng();
						break;
				}

			}
			// A failure to load or display the form ends this step with ng, the same as a refusal.
			@Override
			public void onConsentFormError(String errorDescription) {
				// Consent form error.
				getResultInterface().ng();
			}
		})
		.withPersonalizedAdsOption()
		.withNonPersonalizedAdsOption()
		.build();

		return mConsentForm;
	}

}
