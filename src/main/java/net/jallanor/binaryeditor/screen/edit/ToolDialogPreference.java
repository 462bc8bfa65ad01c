/*
 * Persists a floating tool window's position, size and a used flag in the default shared
 * preferences. Every key is prefixed with the string given at construction, so windows with
 * different prefixes keep separate records. getToolWindowSize falls back to a half-screen window
 * centred on the display when nothing is stored. setToolWindowSize writes the rect, setUsed writes
 * the flag, and reset removes all five keys. Each write uses commit, which saves synchronously
 * before returning.
 */
package net.jallanor.binaryeditor.screen.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

public class ToolDialogPreference {
    public static final String DIALOG_SETTING_TOOL_WINDOW_X_KEY = "dialog_setting_tool_window_x_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_Y_KEY = "dialog_setting_tool_window_y_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_W_KEY = "dialog_setting_tool_window_w_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_H_KEY = "dialog_setting_tool_window_h_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_ONE_USE_KEY = "dialog_setting_tool_window_one_use_key";

    private Context mContext;
    private SharedPreferences mPrefs;
    private String mPrefix;

    public ToolDialogPreference(Context context, String prefix) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefix = prefix;

    }

    /**
     * The returned Rect carries width and height in right and bottom, not edge coordinates. For
     * example, on a 1080x1920 display the defaults are w=540, h=960, x=(1080-540)/2=270 and
     * y=(1920-960)/2=480.
     */
    public Rect getToolWindowSize() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int defaultW = (int) (dm.widthPixels * 0.5f);
        int defaultH = (int) (dm.heightPixels * 0.5f);
        int defaultX = (dm.widthPixels - defaultW) / 2;
        int defaultY = (dm.heightPixels - defaultH) / 2;
        // Each of the four values falls back on its own, so a partly stored record mixes stored
        // and default numbers.
        Rect rect = new Rect(mPrefs.getInt(mPrefix + DIALOG_SETTING_TOOL_WINDOW_X_KEY, defaultX), mPrefs.getInt(mPrefix + DIALOG_SETTING_TOOL_WINDOW_Y_KEY, defaultY), mPrefs.getInt(mPrefix + DIALOG_SETTING_TOOL_WINDOW_W_KEY, defaultW), mPrefs.getInt(mPrefix + DIALOG_SETTING_TOOL_WINDOW_H_KEY, defaultH));
        return rect;
    }

    public void reset() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(mPrefix + DIALOG_SETTING_TOOL_WINDOW_X_KEY);
        editor.remove(mPrefix + DIALOG_SETTING_TOOL_WINDOW_Y_KEY);
        editor.remove(mPrefix + DIALOG_SETTING_TOOL_WINDOW_W_KEY);
        editor.remove(mPrefix + DIALOG_SETTING_TOOL_WINDOW_H_KEY);
        editor.remove(mPrefix + DIALOG_SETTING_TOOL_WINDOW_ONE_USE_KEY);
        editor.commit();
    }

    /**
     * Stores rect.right and rect.bottom under the width and height keys, matching how
     * getToolWindowSize reads them back.
     */
    public void setToolWindowSize(Rect rect) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(mPrefix + DIALOG_SETTING_TOOL_WINDOW_X_KEY, rect.left);
        editor.putInt(mPrefix + DIALOG_SETTING_TOOL_WINDOW_Y_KEY, rect.top);
        editor.putInt(mPrefix + DIALOG_SETTING_TOOL_WINDOW_W_KEY, rect.right);
        editor.putInt(mPrefix + DIALOG_SETTING_TOOL_WINDOW_H_KEY, rect.bottom);
        editor.commit();
    }

    public void setUsed(boolean used) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(mPrefix + DIALOG_SETTING_TOOL_WINDOW_ONE_USE_KEY, used);
        editor.commit();
    }

    /**
     * Reads false until setUsed(true) has been called for this prefix, and again after reset.
     */
    public boolean isUsed() {
        return mPrefs.getBoolean(mPrefix + DIALOG_SETTING_TOOL_WINDOW_ONE_USE_KEY, false);
    }
}
