/*
 * Reads typed values from an org.json object and turns a missing or unconvertible field into a
 * default instead of an exception. The two-argument forms pass 0 or the empty string as that
 * default to the three-argument forms, which call the strict getter and keep the default when it
 * throws JSONException.
 */
package net.jallanor.util.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	////////////////////////////////////////////////////////////////////////////////////////////////
	// public static method
	////////////////////////////////////////////////////////////////////////////////////////////////
	static public final float getJSONDouble(JSONObject obj, String name) {
		// Goes through the float reader with a default of 0.
		return getJSONFloat(obj, name, 0.0f);
	}
	static public final float getJSONFloat(JSONObject obj, String name) {
		return getJSONFloat(obj, name, 0.0f);
	}
	static public final int getJSONInt(JSONObject obj, String name) {
		return getJSONInt(obj, name, 0);
	}
	static public final String getJSONString(JSONObject obj, String name) {
		return getJSONString(obj, name, "");
	}
	
	static public final double getJSONDouble(JSONObject obj, String name, double defaultValue) {
		try {
			// Only JSONException is caught, so a null obj still throws NullPointerException.
			defaultValue = obj.getDouble(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}
	static public final float getJSONFloat(JSONObject obj, String name, float defaultValue) {
		try {
			// Reads a double and narrows it to float, so any precision beyond float is lost.
			defaultValue = (float) obj.getDouble(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}
	static public final int getJSONInt(JSONObject obj, String name, int defaultValue) {
		try {
			defaultValue = obj.getInt(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}
	static public final String getJSONString(JSONObject obj, String name, String defaultValue) {
		try {
			defaultValue = obj.getString(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}

}
