/*
 * Wraps android.util.Log behind a single switch that is checked on every call, so changing
 * FORCE_ENABLE or DEBUGGABLE takes effect at once. Messages pass through String.valueOf, so a null
 * message is logged as "null" instead of failing.
 */
package net.jallanor.util.develop;

import android.util.Log;

/**
 * Logging through android.util.Log. Nothing is written unless the app is debuggable (set by
 * UtilApplication) or FORCE_ENABLE is set.
 */
public class Debug {
	private static final String TAG = "Debug";

	public static boolean FORCE_ENABLE = false;
	public static boolean PRINT_FILE = false;
	/** Set from the application's FLAG_DEBUGGABLE when the application starts. */
	public static boolean DEBUGGABLE = false;

	private static boolean isEnable() {
		return FORCE_ENABLE || DEBUGGABLE;
	}

	/**
	 * The one-argument methods all use the fixed tag "Debug"; only this overload of Develop lets
	 * the caller pick a tag.
	 */
	public static void Develop(String msg) {
		Develop(TAG, msg);
	}

	public static void Develop(String tag, String msg) {
		if (isEnable()) Log.d(tag, String.valueOf(msg));
	}

	public static void Trace(String msg) {
		if (isEnable()) Log.v(TAG, String.valueOf(msg));
	}

	public static void Info(String msg) {
		if (isEnable()) Log.i(TAG, String.valueOf(msg));
	}

	public static void Error(String msg) {
		if (isEnable()) Log.e(TAG, String.valueOf(msg));
	}

	public static void Exception(Throwable e) {
		// Passes the Throwable as well as its text, so the stack trace is logged too.
		if (isEnable()) Log.e(TAG, String.valueOf(e), e);
	}
}
