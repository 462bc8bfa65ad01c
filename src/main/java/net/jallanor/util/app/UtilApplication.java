/*
 * Base application that records at startup whether the build is debuggable, so Debug logging
 * follows the package's FLAG_DEBUGGABLE without any code change.
 */
package net.jallanor.util.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import net.jallanor.util.develop.Debug;

/**
 * Base application. Screens reach sendAnalyticsScreen by casting getApplication() to this class.
 */
public class UtilApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so Debug calls made from
		// screens already see this value.
		Debug.DEBUGGABLE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Does nothing here; an application that sends analytics overrides it.
	 */
	public void sendAnalyticsScreen(String screen) {
	}
}
