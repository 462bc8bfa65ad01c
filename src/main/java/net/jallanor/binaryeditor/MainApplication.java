/*
 * Sets up Firebase Analytics once when the process starts and logs a launch event.
 * sendAnalyticsScreen logs each screen name as a select-content event, using the name as both item
 * name and item id.
 */
package net.jallanor.binaryeditor;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.jallanor.util.app.UtilApplication;

public class MainApplication extends UtilApplication {
	private final String TAG = "MainApplication";

	// アナリティクス
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate() {
		super.onCreate();
		// アナリティクス
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		sendAnalyticsScreen("アプリ起動");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void sendAnalyticsScreen(String screen){
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screen);
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screen);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Screen");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
	}
}
