/*
 * Converts between dp and device pixels using display metrics captured at construction.
 */
package net.jallanor.util.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DpDx {
	Context context;
	Resources resources;
	DisplayMetrics displayMetrics;
	
	public DpDx(Context context) {
		this.context = context;
		resources = context.getResources();
		displayMetrics = resources.getDisplayMetrics();
	}
	/**
	 * DP to Device X
	 */
	public int dpToDx(int dp) {
		// The result is truncated: 10 dp at density 1.5 gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}
	
	
	public float dpToDx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}
	
	/**
	 * Device X to DP
	 */
	public int dxToDp(int dx) {
		// Integer truncation applies: at density 1.5, both 15 px and 16 px give 10 dp.
		return (int) (dx / displayMetrics.density);
	}
}
