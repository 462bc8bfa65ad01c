/*
 * Stores and reads the editor's settings in the app's default SharedPreferences, and manages the
 * files those settings point to: a background bitmap in private storage, and a save folder on
 * external storage with "File" and "Tool" subfolders. The plain getters read one key and fall back
 * to a resource default, and the setters write one key with a synchronous commit. Color and
 * shortcut settings work differently: the constructor fills two enum-keyed maps with small
 * objects, each of which knows its own key and default, and callers look one up and call get, set
 * or reset on it. setUpDefault creates the folders and copies the bundled tool pages when the
 * stored init version is below 1 or the stored OS level shows an update across Android Q.
 */
package net.jallanor.binaryeditor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import net.jallanor.binaryeditor.MainConfig;
import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.shortcut.SHORT_CUT_KEY_KIND;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.util.Functions;

/**
 * Every instance reads and writes the same default preferences file, so values committed through
 * one instance are visible to another. Each instance keeps its own background bitmap cache and its
 * own pair of setting maps.
 */
@SuppressWarnings("WeakerAccess")
public class PreferenceDataUtil {
    /**
     * Preference keys for the plain getters and setters. Several of these strings are identical to
     * keys used by the ColorSettingData subclasses below, so both paths read and write the same
     * entries.
     */
    public static final String DIALOG_SETTING_COMMON_ENABLE_SOFT_KEY_SHOW_KEY = "dialog_setting_common_enable_soft_key_show_key";
    public static final String DIALOG_SETTING_COMMON_SHOW_CURSOR_LINE_KEY = "dialog_setting_common_show_cursor_line_key";
    public static final String DIALOG_SETTING_COMMON_SHOW_LINE_NUMBER_KEY = "dialog_setting_common_show_line_number_key";
    /**
     * This is the same string as TextEditorBackColorSettingData's key. setBackgroundColor and
     * getColorData(ColorType.TEXT_EDITOR_BACK_COLOR).set therefore write one entry, and
     * getBackgroundColor applies the alpha setting to whichever of them stored last.
     */
    public static final String DIALOG_SETTING_VIEW_BACK_COLOR_KEY = "dialog_setting_view_back_color_key";
    public static final String DIALOG_SETTING_VIEW_CURSOR_COLOR_KEY = "dialog_setting_view_cursor_color_key";
    public static final String DIALOG_SETTING_VIEW_CURSOR_LINE_COLOR_KEY = "dialog_setting_view_cursor_line_color_key";
    public static final String DIALOG_SETTING_VIEW_CURSOR_SIZE_KEY = "dialog_setting_view_cursor_size_key";
    public static final String DIALOG_SETTING_VIEW_DIGIT_SIZE_KEY = "dialog_setting_view_digit_size_key";
    /**
     * Holds the chosen folder Uri as a string, and an empty string means no folder. getUriFolder
     * turns that empty string into null. The boolean switch written alongside it lives under
     * SCREEN_SETTING_VIEW_FOLDER_URI_KEY, which is a different string.
     */
    public static final String DIALOG_SETTING_VIEW_FOLDER_URI_KEY = "dialog_setting_view_folder_uri_key";
    /**
     * The cursor, cursor line, font and line number color keys are likewise shared with the
     * matching ColorSettingData subclasses, whose defaults come from the same color resources.
     */
    public static final String DIALOG_SETTING_VIEW_FONT_COLOR_KEY = "dialog_setting_view_font_color_key";
    public static final String DIALOG_SETTING_VIEW_FONT_SIZE_KEY = "dialog_setting_view_font_size_key";
    public static final String DIALOG_SETTING_VIEW_LINE_NUMBER_COLOR_KEY = "dialog_setting_view_line_number_color_key";
    public static final String DIALOG_SETTING_VIEW_LINE_SIZE_KEY = "dialog_setting_view_line_size_key";
    public static final String ADDRESS_DIGIT_KEY = "screen_address_digit_key";
    public static final String SETTING_MENU_SIZE_KEY = "screen_setting_common_menu_size_key";
    public static final String SCREEN_SETTING_VIEW_FOLDER_URI_KEY = "dialog_setting_view_folder_key";
    /**
     * When no menu position has been saved, each coordinate falls back to 0.
     */
    private static final float MENU_POSITION_X_DEFAULT = 0;
    private static final float MENU_POSITION_Y_DEFAULT = 0;

    /**
     * Records how far first-run setup has gone. setUpDefault reads it, then writes 1 and then 26,
     * or writes 0 at the end in test builds.
     */
    public static final String INIT_VERSION_KEY = "init_version_key";
    public static final String SCREEN_ALPHA_KEY = "screen_alpha_key";
    /**
     * Holds the SDK level stored by the last setUpDefault run, or 0 before the first run, so that
     * an update across Android Q can be detected.
     */
    public static final String SCREEN_SETTING_OS_VERSION_KEY = "screen_setting_os_version_key";
    public static final String MENU_POSITION_X_KEY = "menu_position_key_x";
    public static final String MENU_POSITION_Y_KEY = "menu_position_key_y";
    public static final String DIALOG_SETTING_JS_DEBUG_KEY = "dialog_setting_js_debug_key";
    public static final String SETTING_AUTO_SAVE_KEY = "screen_setting_common_auto_save_time_key";
    public static final String SETTING_VIEW_SHOW_ASCII_KEY = "screen_setting_view_show_ascii_key";
    public static final String SETTING_VIEW_ENCODE_ASCII_KEY = "screen_setting_view_encode_ascii_key";
    /**
     * Prefix for free-form tool data. setToolData and getToolData join it to the caller's key with
     * a slash, so a key "width" is stored as "tool_data_key/width".
     */
    public static final String TOOL_DATA_KEY = "tool_data_key";
    /**
     * Tool window values: X and Y hold the left and top position, while W and H hold whatever
     * setToolWindowSize takes from rect.right and rect.bottom.
     */
    public static final String DIALOG_SETTING_TOOL_WINDOW_X_KEY = "dialog_setting_tool_window_x_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_Y_KEY = "dialog_setting_tool_window_y_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_W_KEY = "dialog_setting_tool_window_w_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_H_KEY = "dialog_setting_tool_window_h_key";
    public static final String BACKGROUND_IMAGE_KEY = "background_image_key";
    public static final String MENU_POSITION_KEY = "menu_position_key";
    public static final String GOOGLE_ACCOUNT_NAME_KEY = "google_account_key";

    /**
     * Key suffixes for shortcuts. _v and _L pick the vertical or horizontal variant of a
     * directional shortcut, and _alt and _ctl are appended to a shortcut key to store its modifier
     * flags next to its key code. For example, page up in horizontal layout uses
     * screen_setting_short_cut_key_move_page_up_key_L plus the same string ending in _L_alt and
     * _L_ctl.
     */
    public static final String SETTING_SHORT_CUT_V = "_v";
    public static final String SETTING_SHORT_CUT_L = "_L";
    public static final String SETTING_SHORT_CUT_ALT = "_alt";
    public static final String SETTING_SHORT_CUT_CTL = "_ctl";
    /**
     * Asset names copied into the Tool folder: tool and help by resetToolFile, and test only by
     * setUpDefault in test builds.
     */
    private static final String ASSET_TOOL_HELP_FILE_NAME = "help.html";
    private static final String ASSET_TOOL_TOOLS_FILE_NAME = "tool.html";
    private static final String ASSET_TOOL_TEST_FILE_NAME = "test.html";
    private static final String ASSET_TOOL_OUTLINE_FILE_NAME = "outline.html";
    private static final String ASSET_CHA_SETTING_FILE_NAME = "char_setting.json";

    /**
     * File name of the background image in the app's private files directory, shared by the
     * loader, the saver and the delete in setBackGroundImage.
     */
    private final String mBackgroundFileName = "background.png";
    private SharedPreferences mPrefs;
    private Context mContext;
    /**
     * Holds the decoded background after the first successful load or after any setBackGroundImage
     * call. Null means it is not loaded yet or was removed, and getBackGroundImage then tries the
     * file again.
     */
    private Bitmap mBackGroundImage = null;

    /**
     * The two init calls fill the color and shortcut maps. Those maps' field initializers are
     * written at the end of the class, but Java runs field initializers before the constructor
     * body, so both maps exist when they are filled. Construction itself reads and writes no
     * preference value; the registered objects read mPrefs only later, when their methods are
     * called.
     */
    public PreferenceDataUtil(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        onInitColor();
        onInitShortCut();
    }

    /**
     * For each name, passes the text that readTextFileFromAssets returns to writeTextFile,
     * targeting a file of the same name inside the Tool folder. getToolFolderPathName runs once
     * per name and creates the folder again if it has gone missing. An empty array copies nothing.
     */
    private void copyAssetFile(String[] fileNames) {
        for (int i = 0; i < fileNames.length; i++) {
            String uriString = this.getToolFolderPathName() + File.separator + fileNames[i];
            Functions functions = new Functions(mContext);
            String value = functions.readTextFileFromAssets(mContext, fileNames[i]);
            functions.writeTextFile(uriString, value);
        }

    }

    /**
     * Resolves a color resource to an ARGB int. From Android M the overload that takes a Theme is
     * used, with null so no theme attributes apply; earlier levels only offer the one-argument
     * form.
     */
    private int getColor(int resourceId) {
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = mContext.getResources().getColor(resourceId, null);
        } else {
            color = mContext.getResources().getColor(resourceId);
        }
        return color;

    }

    /**
     * Returns the app folder and creates it with mkdir, which makes only the last path segment.
     * That works because getSaveVendorFolderPathName has already created the parent by the time
     * mkdir runs. On Q and later the app folder is the vendor folder itself; before Q it is the
     * vendor folder plus "BinaryEditor". The mkdir result is only logged, so the path is returned
     * even if creation failed.
     */
    private String getSaveAppFolderPathName() {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = getSaveVendorFolderPathName();
        } else {
            path = getSaveVendorFolderPathName() + File.separator + "BinaryEditor";
        }

        File folder = new File(path);
        if (!folder.exists()) {
            boolean result = folder.mkdir();
            Debug.Develop("result=" + result);
        }
        return path;
    }

    /**
     * Returns the vendor folder and creates it if it does not exist. From Q onward this is the
     * per-app external files directory. Before Q it is a "jallanor" folder at the root of external
     * storage.
     */
    private String getSaveVendorFolderPathName() {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = mContext.getExternalFilesDir(null).getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator + "jallanor";
        }
        Debug.Develop("getSaveVendorFolderPathName vender path=" + path);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path;
    }

    /**
     * Registers one ColorSettingData for each of the 18 ColorType values. getColorData returns
     * null for any type missing here, so a new ColorType needs its own put in this method.
     */
    private void onInitColor() {
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_FONT, new TextEditorFontColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_SPECIAL_CODE, new TextEditorSpecialCodeColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_BACK_COLOR, new TextEditorBackColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_CHANGING_BACK, new TextEditorChangingBackColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_CHANGING_SELECT_BACK, new TextEditorChangingSelectBackColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_CURSOR, new TextEditorCursorColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_CURSOR_LINE, new TextEditorCursorLineColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_SELECT, new TextEditorSelectColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_MARK, new TextEditorMarkColorSettingData());
        mColorSettingDataHashMap.put(ColorType.TEXT_EDITOR_LINE_NUMBER, new TextEditorLineNumberCodeColorSettingData());
        mColorSettingDataHashMap.put(ColorType.MENU_BACKGROUND, new MenuBackgroundColorSettingData());
        mColorSettingDataHashMap.put(ColorType.MENU_CATEGORY, new MenuCategoryColorSettingData());
        mColorSettingDataHashMap.put(ColorType.MENU_TITLE, new MenuTitleColorSettingData());
        mColorSettingDataHashMap.put(ColorType.MENU_SUMMARY, new MenuSummaryColorSettingData());
        mColorSettingDataHashMap.put(ColorType.MENU_BAR_BACKGROUND, new MenuBarBackgroundColorSettingData());
        mColorSettingDataHashMap.put(ColorType.MENU_BAR_TITLE, new MenuBarTitleColorSettingData());
        mColorSettingDataHashMap.put(ColorType.WINDOW_TITLE_ACTIVE, new WindowTitleActiveColorSettingData());
        mColorSettingDataHashMap.put(ColorType.WINDOW_TITLE_IN_ACTIVE, new WindowTitleInActiveColorSettingData());
    }

    /**
     * Registers shortcut objects by SHORT_CUT_KEY_KIND, and getShortCutSettingData returns null
     * for any kind not put here. The six movement entries (page up and down, begin and end of
     * line, begin and end of file) keep separate horizontal and vertical keys; the other entries
     * store everything under a single key.
     */
    private void onInitShortCut() {

        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MOVE_PAGE_UP, new PageUpShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MOVE_PAGE_DOWN, new PageDownShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MOVE_BEGIN_OF_LINE, new BeginOfLineShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MOVE_END_OF_LINE, new EndOfLineShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MOVE_BEGIN_OF_FILE, new BeginOfFileShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MOVE_END_OF_FILE, new EndOfFileShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MENU_OF_FILE, new MenuOfFileShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MENU_OF_EDIT, new MenuOfEditShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MENU_OF_TOOL, new MenuOfToolShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MENU_OF_WINDOW, new MenuOfWindowShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MENU_OF_SETTING, new MenuOfSettingShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.MENU_OF_PIN, new MenuOfPinShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_SAVE, new FunctionOfSaveShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_COPY, new FunctionOfCopyShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_COPY_AS_TEXT, new FunctionOfCopyAsTextShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_PASTE, new FunctionOfPasteShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_PASTE_OVERWRITE, new FunctionOfPasteOverWriteShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_CUT, new FunctionOfCutShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_UNDO, new FunctionOfUndoShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_ALL_SELECT, new FunctionOfAllSelectShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_GO_LINE, new FunctionOfGoLineShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_GO_OFFSET, new FunctionOfGoOffsetShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_REPLACE_DIALOG_SHOW, new FunctionOfFindReplaceDialogShowShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_NEXT, new FunctionOfFindNextShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_FORWARD, new FunctionOfFindForwardShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_REPLACE, new FunctionOfReplaceShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.SPECIAL_CODE_OF_CR, new FunctionOfSpecialCodeCRShortCutSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.FUNCTION_OF_SPEECH_RECORD_DIALOG_SHOW, new FunctionOfSpeechRecordSettingData());
        mShortCutSettingDataHashMap.put(SHORT_CUT_KEY_KIND.WINDOW_FOCUS_FORWARD, new WindowOfFocusForwardShortCutSettingData());
    }


    /**
     * Records whether a folder Uri is set, under a key separate from the Uri string. Its only
     * caller is setUriFolder.
     */
    private void setUriFolderSwitch(boolean value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(SCREEN_SETTING_VIEW_FOLDER_URI_KEY, value);
        edit.commit();
    }

    public void SetInitVersion(int value) {
        // commit writes to disk before returning, so the value survives if the process stops right
        // afterwards. Its boolean result is ignored here, as it is in the other setters.
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(INIT_VERSION_KEY, value);
        edit.commit();
    }

    public void enableSoftKeyShow(boolean value) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(DIALOG_SETTING_COMMON_ENABLE_SOFT_KEY_SHOW_KEY, value);
        edit.commit();
    }

    /**
     * Reads through a new default SharedPreferences handle. That handle points to the same file as
     * mPrefs, so the result matches a read through mPrefs; the default is a string resource.
     */
    public String getASCIIEncode() {
        String value = PreferenceManager.getDefaultSharedPreferences(mContext).getString(SETTING_VIEW_ENCODE_ASCII_KEY,
                mContext.getResources().getString(R.string.screen_setting_view_encode_ascii_default));
        return value;
    }

    public int getAddressDigit() {

        int value = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(ADDRESS_DIGIT_KEY,
                mContext.getResources().getInteger(R.integer.setting_view_address_digit_size_default));
        return value;
    }

    /**
     * This alpha replaces the alpha of the stored background color in getBackgroundColor.
     * resetAlpha writes the resource default back.
     */
    public int getAlpha() {
        int value = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(SCREEN_ALPHA_KEY,
                mContext.getResources().getInteger(R.integer.setting_view_alpha_size_default));
        return value;
    }

    public int getAutoSaveTime() {

        int value = mPrefs.getInt(SETTING_AUTO_SAVE_KEY, mContext.getResources().getInteger(R.integer.setting_auto_save_time_default));
        return value;

    }

    /**
     * Returns the cached bitmap if there is one. On a cache miss it decodes background.png from
     * private files as RGB_565, a format with no alpha channel and two bytes per pixel. Any
     * exception, such as the missing file after setBackGroundImage(null), is printed and null is
     * returned. Because the cache then stays null, the next call tries the file again, whereas a
     * successful decode is cached and the file is not read again.
     */
    public Bitmap getBackGroundImage() {

        Bitmap value = mBackGroundImage;
        if (value == null) {
            value = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A full decode rather than a bounds-only one, so a bitmap is actually produced.
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                FileInputStream fis = mContext.openFileInput(mBackgroundFileName);
                value = BitmapFactory.decodeStream(fis, null, options);
                mBackGroundImage = value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Keeps the red, green and blue of the stored background color and replaces its alpha with
     * getAlpha(). Example: a stored 0xFF203040 with alpha 128 gives 0x80203040.
     * getBackgroundRGBColor returns the stored value unchanged.
     */
    public int getBackgroundColor() {

        int color = mPrefs.getInt(DIALOG_SETTING_VIEW_BACK_COLOR_KEY, mContext.getResources().getColor(R.color.colorBackground));
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int value = Color.argb(getAlpha(), red, green, blue);
        return value;
    }

    public int getDigitSize() {
        int value = mPrefs.getInt(DIALOG_SETTING_VIEW_DIGIT_SIZE_KEY, mContext.getResources().getInteger(R.integer.dialog_setting_view_digit_size_default));
        return value;
    }

    public int getFontSize() {
        int value = mPrefs.getInt(DIALOG_SETTING_VIEW_FONT_SIZE_KEY, mContext.getResources().getInteger(R.integer.dialog_setting_view_font_size_default));
        return value;
    }

    /**
     * Returns an empty string when no name is stored. resetGoogleAccountName writes that same
     * empty string instead of removing the key.
     */
    public String getGoogleAccountName() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(GOOGLE_ACCOUNT_NAME_KEY, "");
    }

    public int getLineSize() {
        int value = mPrefs.getInt(DIALOG_SETTING_VIEW_LINE_SIZE_KEY, mContext.getResources().getInteger(R.integer.dialog_setting_view_line_size_default));
        return value;
    }

    /**
     * Each coordinate falls back to 0 on its own, so a stored x with no stored y yields (x, 0).
     * setMenuPosition writes both coordinates in a single commit.
     */
    public PointF getMenuPosition() {
        PointF value = new PointF(MENU_POSITION_X_DEFAULT, MENU_POSITION_Y_DEFAULT);
        value.x = mPrefs.getFloat(MENU_POSITION_X_KEY, MENU_POSITION_X_DEFAULT);
        value.y = mPrefs.getFloat(MENU_POSITION_Y_KEY, MENU_POSITION_Y_DEFAULT);
        return value;
    }

    public int getMenuSize() {
        int value = mPrefs.getInt(SETTING_MENU_SIZE_KEY, mContext.getResources().getInteger(R.integer.setting_menu_size_default));
        return value;
    }

    /**
     * 0 means setUpDefault has not stored an SDK level yet, and setUpDefault treats that 0 as
     * older than Q.
     */
    public int getOsVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int value = mPrefs.getInt(SCREEN_SETTING_OS_VERSION_KEY, 0);
        return value;
    }

    /**
     * Returns the "File" folder under the app folder, and the chained calls create the vendor, app
     * and File folders as needed. Before Q this is external storage
     * root/jallanor/BinaryEditor/File; on Q and later it is the app's external files
     * directory/File.
     */
    public String getSaveFileFolderPathName() {
        String path = getSaveAppFolderPathName() + File.separator + "File";

        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
        return path;

    }

    /**
     * Returns the "Tool" folder under the app folder and creates it when missing, with its parents
     * made by the same chain as getSaveFileFolderPathName. copyAssetFile writes the bundled pages
     * here.
     */
    public String getToolFolderPathName() {
        String path = getSaveAppFolderPathName() + File.separator + "Tool";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
        return path;

    }

    /**
     * Builds a Rect whose left and top are the stored position and whose right and bottom carry
     * the stored W and H values, which is the layout setToolWindowSize writes. Each of the four
     * values falls back to its default separately. The defaults center a half-size window: on a
     * 1080 by 1920 display, width 540, height 960, x (1080 - 540) / 2 = 270 and y (1920 - 960) / 2
     * = 480, giving Rect(270, 480, 540, 960).
     */
    @SuppressWarnings("ConstantConditions")
    public Rect getToolWindowSize() {

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        // The int cast truncates: a width of 1081 gives 540.5, then 540, and defaultX is then
        // (1081 - 540) / 2 = 270 by integer division.
        int defaultWidth = (int) (displayMetrics.widthPixels * 0.5f);
        int defaultHeight = (int) (displayMetrics.heightPixels * 0.5f);
        int defaultX = (displayMetrics.widthPixels - defaultWidth) / 2;
        int defaultY = (displayMetrics.heightPixels - defaultHeight) / 2;

        int x = mPrefs.getInt(DIALOG_SETTING_TOOL_WINDOW_X_KEY, defaultX);
        int y = mPrefs.getInt(DIALOG_SETTING_TOOL_WINDOW_Y_KEY, defaultY);
        int w = mPrefs.getInt(DIALOG_SETTING_TOOL_WINDOW_W_KEY, defaultWidth);
        int h = mPrefs.getInt(DIALOG_SETTING_TOOL_WINDOW_H_KEY, defaultHeight);

        // Rect's constructor takes left, top, right, bottom, so w and h end up in right and
        // bottom. Rect.width() and height() on the result therefore give w - x and h - y, not w
        // and h.
        Rect value = new Rect(x, y, w, h);
        return value;
    }

    /**
     * The empty string, which is how "no folder" is stored, maps to null. Any other value is
     * parsed as stored.
     */
    public Uri getUriFolder() {

        String value = mPrefs.getString(DIALOG_SETTING_VIEW_FOLDER_URI_KEY, "");
        return value.length() > 0 ? Uri.parse(value) : null;
    }

    public boolean isASCIIShow() {
        boolean value = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SETTING_VIEW_SHOW_ASCII_KEY,
                mContext.getResources().getBoolean(R.bool.screen_setting_view_show_ascii_default));

        return value;
    }

    public boolean isDebug() {
        boolean value = mPrefs.getBoolean(DIALOG_SETTING_JS_DEBUG_KEY, mContext.getResources().getBoolean(R.bool.dialog_setting_js_debug_default));
        return value;
    }

    public boolean isEnableSoftKeyShow() {

        boolean value = mPrefs.getBoolean(DIALOG_SETTING_COMMON_ENABLE_SOFT_KEY_SHOW_KEY, mContext.getResources().getBoolean(R.bool.dialog_setting_common_enable_soft_key_show_default));
        return value;
    }

    public boolean isShowCursorLine() {

        boolean value = mPrefs.getBoolean(DIALOG_SETTING_COMMON_SHOW_CURSOR_LINE_KEY, mContext.getResources().getBoolean(R.bool.dialog_setting_common_show_cursor_line_default));
        return value;
    }

    public boolean isShowLineNumber() {

        boolean value = mPrefs.getBoolean(DIALOG_SETTING_COMMON_SHOW_LINE_NUMBER_KEY, mContext.getResources().getBoolean(R.bool.dialog_setting_common_show_line_number_default));
        return value;
    }

    /**
     * Decodes the bundled mipmap background and passes it to setBackGroundImage. The private
     * background.png is rewritten with that image and the cache points at it; if the decode
     * returned null, setBackGroundImage deletes the file instead.
     */
    public void resetBackGroundImage() {
        setBackGroundImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.background));
    }

    /**
     * Each ColorSettingData removes its own key, so every get falls back to its resource default.
     * The removals reach disk asynchronously through apply, but in-memory values change at once.
     */
    public void resetColorSetting() {
        for (ColorSettingData value : mColorSettingDataHashMap.values()) {
            value.reset();
        }
    }

    /**
     * Clears, for every registered shortcut, both the horizontal and vertical key codes together
     * with their _alt and _ctl flags, so get returns the subclass defaults again.
     */
    public void resetShortCutSetting() {
        for (ShortCutSettingData value : mShortCutSettingDataHashMap.values()) {
            value.reset();
        }
    }

    /**
     * Copies tool.html and help.html from the assets into the Tool folder. setUpDefault calls this
     * on first setup and after an update across Android Q.
     */
    public void resetToolFile() {

        this.copyAssetFile(new String[]{ASSET_TOOL_TOOLS_FILE_NAME, ASSET_TOOL_HELP_FILE_NAME});
    }

    public void setASCIIEncode(String value) {
        SharedPreferences.Editor edit = mPrefs.edit();

        edit.putString(SETTING_VIEW_ENCODE_ASCII_KEY, value);

        edit.commit();

        return;
    }

    public void setASCIIShow(boolean value) {
        SharedPreferences.Editor edit = mPrefs.edit();

        edit.putBoolean(SETTING_VIEW_SHOW_ASCII_KEY, value);

        edit.commit();

        return;
    }

    public void setAddressDigit(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(ADDRESS_DIGIT_KEY, value);
        edit.commit();

    }

    public void setAlpha(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(SCREEN_ALPHA_KEY, value);
        edit.commit();

    }

    public void setAutoSaveTime(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(SETTING_AUTO_SAVE_KEY, value);
        edit.commit();

    }

    /**
     * A non-null image is saved as a PNG over the private background.png; PNG is lossless, so the
     * quality argument 100 has no effect. Null deletes the file. The cache is set to the argument
     * in either case, including when writing threw, so this process shows the new image whatever
     * the file holds.
     */
    public void setBackGroundImage(Bitmap image) {
        if (image != null) {
            try {

                FileOutputStream fos = mContext.openFileOutput(mBackgroundFileName, Context.MODE_PRIVATE);
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mContext.deleteFile(mBackgroundFileName);
        }
        mBackGroundImage = image;
    }

    public void setBackgroundColor(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_BACK_COLOR_KEY, value);
        edit.commit();
    }

    public void setCursorColor(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_CURSOR_COLOR_KEY, value);
        edit.commit();
    }

    public void setCursorLineColor(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_CURSOR_LINE_COLOR_KEY, value);
        edit.commit();
    }

    public void setCursorSize(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_CURSOR_SIZE_KEY, value);
        edit.commit();
    }

    public void setDigitSize(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_DIGIT_SIZE_KEY, value);
        edit.commit();
    }

    public void setFontColor(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_FONT_COLOR_KEY, value);
        edit.commit();
    }

    public void setFontSize(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_FONT_SIZE_KEY, value);
        edit.commit();
    }

    public void setGoogleAccountName(String accountName) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(GOOGLE_ACCOUNT_NAME_KEY, accountName);
        edit.commit();
    }

    public void setLineNumberColor(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_LINE_NUMBER_COLOR_KEY, value);
        edit.commit();
    }

    public void setLineSize(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(DIALOG_SETTING_VIEW_LINE_SIZE_KEY, value);
        edit.commit();
    }

    /**
     * Copies the point's coordinates; the PointF object itself is not kept.
     */
    public void setMenuPosition(PointF menuPosition) {

        this.setMenuPosition(menuPosition.x, menuPosition.y);
    }

    public void setMenuSize(int value) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(SETTING_MENU_SIZE_KEY, value);
        edit.commit();
    }

    public void setOsVersion(int value) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(SCREEN_SETTING_OS_VERSION_KEY, value);
        edit.commit();

    }

    /**
     * Stores the value under "tool_data_key/" plus the caller's key. A null key becomes the text
     * "null" through Java string concatenation, and a null value removes the entry, as
     * SharedPreferences.Editor.putString does for null.
     */
    public void setToolData(String key, String value) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(TOOL_DATA_KEY + "/" + key, value);
        edit.commit();
    }

    /**
     * Writes left and top under the X and Y keys and right and bottom under the W and H keys,
     * which is the layout getToolWindowSize reads back, all in one commit.
     */
    public void setToolWindowSize(Rect rect) {
        SharedPreferences.Editor edit = mPrefs.edit();

        edit.putInt(DIALOG_SETTING_TOOL_WINDOW_X_KEY, rect.left);
        edit.putInt(DIALOG_SETTING_TOOL_WINDOW_Y_KEY, rect.top);
        edit.putInt(DIALOG_SETTING_TOOL_WINDOW_W_KEY, rect.right);
        edit.putInt(DIALOG_SETTING_TOOL_WINDOW_H_KEY, rect.bottom);

        edit.commit();

    }

    /**
     * Order matters here. The stored OS level is read before setOsVersion overwrites it, and the
     * folders exist before resetToolFile writes into them. On a first launch on a Q device,
     * initVersion and beforeVersion are both 0, so the tool files are copied, the init version
     * goes to 1 and then 26, and the SDK level is stored. A later launch reads 26 and copies
     * nothing. Updating a device from level 28 to 29 with init version 26 resets initVersion to 0,
     * so the files are copied into the new folder.
     */
    public void setUpDefault() {
        int initVersion = mPrefs.getInt(INIT_VERSION_KEY, 0);
        int beforeVersion = getOsVersion();
        // The save folder moves on Android Q, so tool files are copied again after such an update.
        if (beforeVersion < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On a first run beforeVersion is 0, so on Q or later this branch runs too.
            // initVersion is already 0 then, so the value does not change.
            initVersion = 0;
        }

        // Called only to create the vendor, app, File and Tool folders; the returned paths are
        // discarded.
        getSaveFileFolderPathName();
        getToolFolderPathName();

        // The copy runs only while initVersion is below 1; stored values of 1 and 26 both skip it.
        if (initVersion < 1) {
            resetToolFile();
            SetInitVersion(1);
        }

        // Stored after the comparison above, so the next run compares against this run's SDK
        // level.
        setOsVersion(Build.VERSION.SDK_INT);
        // Written on every run whatever initVersion was, so after setup the stored version reads
        // 26.
        SetInitVersion(26);
        // In test builds the test page is copied as well, and the init version drops back to 0 so
        // the next run copies the tool files again.
        if (MainConfig.TEST) {
            copyAssetFile(new String[]{ASSET_TOOL_TEST_FILE_NAME});
            SetInitVersion(0);
        }
    }


    /**
     * Null clears the folder by storing an empty string and a false switch; a non-null Uri stores
     * its string form and a true switch. Each of the two writes has its own commit.
     */
    public void setUriFolder(Uri value) {
        String paramValue = "";
        if (value != null) {
            paramValue = value.toString();
        }
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(DIALOG_SETTING_VIEW_FOLDER_URI_KEY, paramValue);
        edit.commit();
        setUriFolderSwitch(value != null);
    }

    public void setMenuPosition(float x, float y) {

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putFloat(MENU_POSITION_X_KEY, x);
        edit.putFloat(MENU_POSITION_Y_KEY, y);
        edit.commit();
    }

    public int GetInitVersion() {

        return mPrefs.getInt(INIT_VERSION_KEY, 0);
    }

    /**
     * Returns the stored background color as written, without the alpha replacement that
     * getBackgroundColor applies.
     */
    public int getBackgroundRGBColor() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_BACK_COLOR_KEY, mContext.getResources().getColor(R.color.colorBackground));
    }

    /**
     * Returns the shared object registered in onInitColor. It could be null only for an
     * unregistered type, and onInitColor registers every ColorType value.
     */
    public ColorSettingData getColorData(ColorType colorType) {
        return mColorSettingDataHashMap.get(colorType);
    }

    /**
     * Uses the same key and resource as TextEditorCursorColorSettingData, so this matches
     * getColorData(ColorType.TEXT_EDITOR_CURSOR).get().
     */
    public int getCursorColor() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_CURSOR_COLOR_KEY, mContext.getResources().getColor(R.color.colorCursor));
    }

    public int getCursorLineColor() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_CURSOR_LINE_COLOR_KEY, mContext.getResources().getColor(R.color.colorLineCursor));
    }

    public int getCursorSize() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_CURSOR_SIZE_KEY, mContext.getResources().getInteger(R.integer.setting_view_cursor_size_size_default));
    }

    public int getFontColor() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_FONT_COLOR_KEY, mContext.getResources().getColor(R.color.colorFont));
    }

    public int getLineNumberColor() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_LINE_NUMBER_COLOR_KEY, mContext.getResources().getColor(R.color.colorLineNumber));
    }

    /**
     * Returns the object registered in onInitShortCut, or null for a kind that has no entry there.
     */
    public ShortCutSettingData getShortCutSettingData(SHORT_CUT_KEY_KIND kind) {
        return mShortCutSettingDataHashMap.get(kind);
    }

    /**
     * Reads under the same "tool_data_key/" prefix as setToolData and returns null when nothing is
     * stored for the key.
     */
    public String getToolData(String key) {
        String value = mPrefs.getString(TOOL_DATA_KEY + "/" + key, null);
        return value;
    }

    /**
     * Always false, so each directional shortcut's getKey returns its _L key and getDefaultKeyCode
     * returns its horizontal default. The _v entries are only touched by reset.
     */
    public boolean isVertical() {
        return false;
    }

    public void resetAlpha() {
        setAlpha(mContext.getResources().getInteger(R.integer.setting_view_alpha_size_default));
    }

    public void resetGoogleAccountName() {
        setGoogleAccountName("");
    }

    /**
     * Each map holds one object per registered enum value, created once in the constructor and
     * handed to every caller. The objects hold no values themselves, so every get reads
     * preferences again.
     */
    private HashMap<ColorType, ColorSettingData> mColorSettingDataHashMap = new HashMap<>();
    private HashMap<SHORT_CUT_KEY_KIND, ShortCutSettingData> mShortCutSettingDataHashMap = new HashMap<>();


    /**
     * Keys of the color map; onInitColor registers one ColorSettingData subclass for each value.
     */
    public enum ColorType {
        TEXT_EDITOR_FONT,
        TEXT_EDITOR_SPECIAL_CODE,
        TEXT_EDITOR_BACK_COLOR,
        TEXT_EDITOR_CHANGING_BACK,
        TEXT_EDITOR_CHANGING_SELECT_BACK,
        TEXT_EDITOR_CURSOR,
        TEXT_EDITOR_CURSOR_LINE,
        TEXT_EDITOR_SELECT,
        TEXT_EDITOR_MARK,
        TEXT_EDITOR_LINE_NUMBER,
        MENU_BACKGROUND,
        MENU_CATEGORY,
        MENU_TITLE,
        MENU_SUMMARY,
        MENU_BAR_BACKGROUND,
        MENU_BAR_TITLE,
        WINDOW_TITLE_ACTIVE,
        WINDOW_TITLE_IN_ACTIVE,
    }

    /**
     * A non-static inner class, so each instance reads mPrefs and calls the outer getColor through
     * its PreferenceDataUtil. A subclass supplies only the preference key and a resource default.
     * get returns the stored int or that default, set commits a new value, and reset removes the
     * key so get returns the default again.
     */
    public abstract class ColorSettingData {
        protected abstract String getKey();

        protected abstract int getDefaultColor();

        public int get() {
            return mPrefs.getInt(getKey(), getDefaultColor());
        }

        /**
         * Uses apply, which updates memory at once and writes to disk in the background; set uses
         * commit, which writes before it returns.
         */
        public void reset() {
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.remove(getKey());
            edit.apply();
        }

        public void set(int value) {
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putInt(getKey(), value);
            edit.commit();

        }
    }

    /**
     * Each subclass maps one ColorType to a fixed key and a color resource. The static final
     * String is allowed in a non-static inner class because it is a compile-time constant.
     */
    private class TextEditorChangingBackColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_CHANGING_BACK_COLOR_KEY = "dialog_setting_view_changing_back_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_CHANGING_BACK_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorChangingBackground);
        }
    }


    private class TextEditorChangingSelectBackColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_CHANGING_SELECT_BACK_COLOR_KEY = "dialog_setting_view_changing_select_back_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_CHANGING_SELECT_BACK_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorChangingSelectBackground);
        }
    }

    private class TextEditorBackColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_BACK_COLOR_KEY = "dialog_setting_view_back_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_BACK_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorBackground);
        }
    }

    private class TextEditorFontColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_FONT_COLOR_KEY = "dialog_setting_view_font_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_FONT_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorFont);
        }
    }

    private class TextEditorCursorColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_CURSOR_COLOR_KEY = "dialog_setting_view_cursor_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_CURSOR_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorCursor);
        }
    }

    private class TextEditorCursorLineColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_CURSOR_LINE_COLOR_KEY = "dialog_setting_view_cursor_line_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_CURSOR_LINE_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorLineCursor);
        }
    }

    private class TextEditorSelectColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_SELECT_COLOR_KEY = "dialog_setting_view_select_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_SELECT_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorSelect);
        }
    }

    private class TextEditorLineNumberCodeColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_LINE_NUMBER_COLOR_KEY = "dialog_setting_view_line_number_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_LINE_NUMBER_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorLineNumber);
        }
    }

    private class TextEditorMarkColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_MARK_COLOR_KEY = "dialog_setting_view_mark_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_MARK_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorMark);
        }
    }

    private class TextEditorSpecialCodeColorSettingData extends ColorSettingData {
        public static final String DIALOG_SETTING_VIEW_SPECIAL_CODE_COLOR_KEY = "dialog_setting_view_special_code_color_key";

        @Override
        protected String getKey() {
            return DIALOG_SETTING_VIEW_SPECIAL_CODE_COLOR_KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.colorSpecialCode);
        }
    }

    /**
     * The menu and window title keys use a screen_color_setting_ prefix instead of the
     * dialog_setting_view_ prefix used by the text editor colors, so they are separate entries
     * from any of the outer class's keys.
     */
    private class MenuBackgroundColorSettingData extends ColorSettingData {
        public static final String KEY = "screen_color_setting_menu_title_background_key";

        @Override
        protected String getKey() {
            return KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.menuBackground);
        }
    }

    private class MenuCategoryColorSettingData extends ColorSettingData {
        public static final String KEY = "screen_color_setting_menu_title_category_key";

        @Override
        protected String getKey() {
            return KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.menuCategory);
        }
    }

    private class MenuTitleColorSettingData extends ColorSettingData {
        public static final String KEY = "screen_color_setting_menu_title_title_key";

        @Override
        protected String getKey() {
            return KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.menuTitle);
        }
    }

    private class MenuSummaryColorSettingData extends ColorSettingData {
        public static final String KEY = "screen_color_setting_menu_title_summary_key";

        @Override
        protected String getKey() {
            return KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.menuSummary);
        }
    }

    /**
     * This default and the menu bar title default come from platform color resources rather than
     * app resources.
     */
    private class MenuBarBackgroundColorSettingData extends ColorSettingData {
        public static final String KEY = "screen_color_setting_menu_bar_background_key";

        @Override
        protected String getKey() {
            return KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(android.R.color.holo_blue_dark);
        }
    }

    private class MenuBarTitleColorSettingData extends ColorSettingData {
        public static final String KEY = "screen_color_setting_menu_bar_title_key";

        @Override
        protected String getKey() {
            return KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(android.R.color.black);
        }
    }

    private class WindowTitleActiveColorSettingData extends ColorSettingData {
        public static final String KEY = "screen_color_setting_window_title_active_color_key";

        @Override
        protected String getKey() {
            return KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.windowTitleActive);
        }
    }

    private class WindowTitleInActiveColorSettingData extends ColorSettingData {
        public static final String KEY = "screen_color_setting_window_title_in_active_color_key";

        @Override
        protected String getKey() {
            return KEY;
        }

        @Override
        protected int getDefaultColor() {
            return getColor(R.color.windowTitleInActive);
        }
    }


    /**
     * Describes one shortcut as a key code plus Alt and Ctrl flags, stored as three entries: the
     * base key, base key + "_alt" and base key + "_ctl". Subclasses give the base key and the
     * defaults. Directional ones also give separate horizontal and vertical keys; the others
     * inherit getHorizontalKey and getVerticalKey, which both return getKey. Until set is called
     * nothing is stored, so get returns the subclass defaults.
     */
    public abstract class ShortCutSettingData {
        protected abstract boolean isAltDefault();

        protected abstract boolean isCtrlDefault();

        protected abstract int getDefaultKeyCode();

        /**
         * Default used by getOfHorizontal. It equals getDefaultKeyCode unless a subclass overrides
         * it, as the page up and page down classes do.
         */
        protected int getDefaultHorizontalKeyCode() {
            return getDefaultKeyCode();
        }

        protected abstract String getKey();

        protected String getHorizontalKey() {
            return getKey();
        }

        protected String getVerticalKey() {
            return getKey();
        }

        /**
         * Reads under getKey, which for directional shortcuts follows isVertical.
         */
        public ShortCutKeyData get() {
            ShortCutKeyData data = get(getKey(), getDefaultKeyCode());
            return data;

        }

        /**
         * Reads the horizontal entry whatever isVertical returns. With isVertical false this gives
         * the same result as get for every subclass.
         */
        public ShortCutKeyData getOfHorizontal() {
            ShortCutKeyData data = get(getHorizontalKey(), getDefaultHorizontalKeyCode());
            return data;

        }

        /**
         * Removes the key code and both flags under the horizontal key and under the vertical key.
         * For a non-directional shortcut both keys are the same string, so the same three entries
         * are removed twice, which has no further effect. Written with apply, like the color
         * reset.
         */
        public void reset() {
            SharedPreferences.Editor edit = mPrefs.edit();
            String key = getHorizontalKey();
            edit.remove(key);
            edit.remove(key + SETTING_SHORT_CUT_ALT);
            edit.remove(key + SETTING_SHORT_CUT_CTL);

            key = getVerticalKey();
            edit.remove(key);
            edit.remove(key + SETTING_SHORT_CUT_ALT);
            edit.remove(key + SETTING_SHORT_CUT_CTL);
            edit.apply();

        }

        /**
         * Writes only under getKey, the current orientation, and stores all three values in one
         * commit, so the next get returns exactly this code and these flags. For save, the entries
         * are screen_setting_short_cut_key_function_save_key and the same string with _alt and
         * _ctl appended.
         */
        public void set(ShortCutKeyData data) {
            SharedPreferences.Editor edit = mPrefs.edit();

            String key = getKey();

            edit.putInt(key, data.getKeyCode());

            edit.putBoolean(key + SETTING_SHORT_CUT_ALT, data.isAltPress());

            edit.putBoolean(key + SETTING_SHORT_CUT_CTL, data.isCtrlPress());

            edit.commit();
        }

        /**
         * Each of the three values falls back separately, so a stored key code with no stored
         * flags comes back with the subclass's default Alt and Ctrl.
         */
        private ShortCutKeyData get(String key, int defaultKeyCode) {
            int keycode = mPrefs.getInt(key, defaultKeyCode);

            // The same suffixes as set and reset use, so the stored flags are found.
            boolean isAlt = mPrefs.getBoolean(key + SETTING_SHORT_CUT_ALT, isAltDefault());

            boolean isCtrl = mPrefs.getBoolean(key + SETTING_SHORT_CUT_CTL, isCtrlDefault());
            ShortCutKeyData data = new ShortCutKeyData(keycode, isAlt, isCtrl);
            return data;
        }
    }


    /**
     * Defaults are Ctrl+Up in horizontal layout and Ctrl+Right in vertical. With isVertical false,
     * get reads screen_setting_short_cut_key_move_begin_of_file_key_L and, when nothing is stored,
     * returns KEYCODE_DPAD_UP with Ctrl and without Alt.
     */
    class BeginOfFileShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_BEGIN_OF_FILE_KEY = "screen_setting_short_cut_key_move_begin_of_file_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            if (isVertical()) {
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            return KeyEvent.KEYCODE_DPAD_UP;
        }

        @Override
        protected String getKey() {
            if (isVertical()) {
                return SETTING_SHORT_CUT_BEGIN_OF_FILE_KEY + SETTING_SHORT_CUT_V;
            }
            return SETTING_SHORT_CUT_BEGIN_OF_FILE_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getHorizontalKey() {
            return SETTING_SHORT_CUT_BEGIN_OF_FILE_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getVerticalKey() {
            return SETTING_SHORT_CUT_BEGIN_OF_FILE_KEY + SETTING_SHORT_CUT_V;
        }

    }

    /**
     * Defaults are Alt+Left in horizontal layout and Alt+Up in vertical, under the _L and _v
     * variants of the begin-of-line key.
     */
    class BeginOfLineShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_BEGIN_OF_LINE_KEY = "screen_setting_short_cut_key_move_begin_of_line_key";

        @Override
        protected boolean isAltDefault() {
            return true;
        }

        @Override
        protected boolean isCtrlDefault() {
            return false;
        }

        @Override
        protected int getDefaultKeyCode() {
            if (isVertical()) {
                return KeyEvent.KEYCODE_DPAD_UP;
            }
            return KeyEvent.KEYCODE_DPAD_LEFT;
        }

        @Override
        protected String getKey() {
            if (isVertical()) {
                return SETTING_SHORT_CUT_BEGIN_OF_LINE_KEY + SETTING_SHORT_CUT_V;
            }
            return SETTING_SHORT_CUT_BEGIN_OF_LINE_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getHorizontalKey() {
            return SETTING_SHORT_CUT_BEGIN_OF_LINE_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getVerticalKey() {
            return SETTING_SHORT_CUT_BEGIN_OF_LINE_KEY + SETTING_SHORT_CUT_V;
        }
    }

    /**
     * Defaults are Alt+Right in horizontal layout and Alt+Down in vertical, the mirror of begin of
     * line.
     */
    class EndOfLineShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_END_OF_LINE_KEY = "screen_setting_short_cut_key_move_end_of_line_key";

        @Override
        protected boolean isAltDefault() {
            return true;
        }

        @Override
        protected boolean isCtrlDefault() {
            return false;
        }

        @Override
        protected int getDefaultKeyCode() {
            if (isVertical()) {
                return KeyEvent.KEYCODE_DPAD_DOWN;
            }
            return KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        @Override
        protected String getKey() {
            if (isVertical()) {
                return SETTING_SHORT_CUT_END_OF_LINE_KEY + SETTING_SHORT_CUT_V;
            }
            return SETTING_SHORT_CUT_END_OF_LINE_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getHorizontalKey() {
            return SETTING_SHORT_CUT_END_OF_LINE_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getVerticalKey() {
            return SETTING_SHORT_CUT_END_OF_LINE_KEY + SETTING_SHORT_CUT_V;
        }
    }

    /**
     * Defaults are Ctrl+Down in horizontal layout and Ctrl+Left in vertical, the mirror of begin
     * of file.
     */
    class EndOfFileShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_END_OF_FILE_KEY = "screen_setting_short_cut_key_move_end_of_file_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            if (isVertical()) {
                return KeyEvent.KEYCODE_DPAD_LEFT;
            }
            return KeyEvent.KEYCODE_DPAD_DOWN;
        }

        @Override
        protected String getKey() {
            if (isVertical()) {
                return SETTING_SHORT_CUT_END_OF_FILE_KEY + SETTING_SHORT_CUT_V;
            }
            return SETTING_SHORT_CUT_END_OF_FILE_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getHorizontalKey() {
            return SETTING_SHORT_CUT_END_OF_FILE_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getVerticalKey() {
            return SETTING_SHORT_CUT_END_OF_FILE_KEY + SETTING_SHORT_CUT_V;
        }
    }

    /**
     * The menu shortcuts default to Ctrl plus a digit: file 1, edit 2, tool 3, window 4, setting 5
     * and pin 0. Each uses a single key for both orientations.
     */
    class MenuOfFileShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_MENU_FILE_KEY = "screen_setting_short_cut_key_menu_file_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_1;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_MENU_FILE_KEY;
        }
    }

    class MenuOfEditShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_MENU_EDIT_KEY = "screen_setting_short_cut_key_menu_edit_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_2;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_MENU_EDIT_KEY;
        }
    }

    class MenuOfToolShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_MENU_TOOL_KEY = "screen_setting_short_cut_key_menu_tool_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_3;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_MENU_TOOL_KEY;
        }
    }

    class MenuOfWindowShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_MENU_WINDOW_KEY = "screen_setting_short_cut_key_menu_window_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_4;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_MENU_WINDOW_KEY;
        }
    }

    class MenuOfSettingShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_MENU_SETTING_KEY = "screen_setting_short_cut_key_menu_setting_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_5;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_MENU_SETTING_KEY;
        }
    }

    class MenuOfPinShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_MENU_PIN_KEY = "screen_setting_short_cut_key_menu_pin_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_0;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_MENU_PIN_KEY;
        }
    }

    /**
     * Ctrl+S by default. The remaining shortcuts below default to Ctrl plus a letter, except copy
     * as text and paste overwrite, which use Alt with the same letters as copy and paste.
     */
    class FunctionOfSaveShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_SAVE_KEY = "screen_setting_short_cut_key_function_save_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_S;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_SAVE_KEY;
        }
    }

    class FunctionOfCopyShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_COPY_KEY = "screen_setting_short_cut_key_function_copy_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_C;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_COPY_KEY;
        }
    }

    /**
     * Alt+C shares its key code with copy's Ctrl+C, so only the modifier flags tell the two apart
     * when they are compared.
     */
    class FunctionOfCopyAsTextShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_COPY_AS_TEXT_KEY = "screen_setting_short_cut_key_function_copy_as_text_key";

        @Override
        protected boolean isAltDefault() {
            return true;
        }

        @Override
        protected boolean isCtrlDefault() {
            return false;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_C;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_COPY_AS_TEXT_KEY;
        }
    }

    class FunctionOfPasteShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_PASTE_KEY = "screen_setting_short_cut_key_function_paste_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_V;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_PASTE_KEY;
        }
    }

    /**
     * Alt+V shares its key code with paste's Ctrl+V and differs from it only in the Alt and Ctrl
     * flags.
     */
    class FunctionOfPasteOverWriteShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_PASTE_OVERWRITE_KEY = "screen_setting_short_cut_key_function_paste_overwrite_key";

        @Override
        protected boolean isAltDefault() {
            return true;
        }

        @Override
        protected boolean isCtrlDefault() {
            return false;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_V;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_PASTE_OVERWRITE_KEY;
        }
    }

    class FunctionOfCutShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_CUT_KEY = "screen_setting_short_cut_key_function_cut_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_X;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_CUT_KEY;
        }
    }

    class FunctionOfUndoShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_UNDO_KEY = "screen_setting_short_cut_key_function_undo_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_Z;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_UNDO_KEY;
        }
    }

    class FunctionOfAllSelectShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_ALL_SELECT_KEY = "screen_setting_short_cut_key_function_all_select_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_A;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_ALL_SELECT_KEY;
        }
    }

    class FunctionOfGoLineShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_GO_LINE_KEY = "screen_setting_short_cut_key_function_go_line_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_J;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_GO_LINE_KEY;
        }
    }

    class FunctionOfGoOffsetShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_GO_OFFSET_KEY = "screen_setting_short_cut_key_function_go_offset_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_O;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_GO_OFFSET_KEY;
        }
    }

    class FunctionOfFindReplaceDialogShowShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_FIND_KEY = "screen_setting_short_cut_key_function_find_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_F;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_FIND_KEY;
        }
    }

    class FunctionOfFindNextShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_FIND_NEXT_KEY = "screen_setting_short_cut_key_function_find_next_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_N;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_FIND_NEXT_KEY;
        }
    }

    class FunctionOfFindForwardShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_FIND_FORWARD_KEY = "screen_setting_short_cut_key_function_find_forward_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_B;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_FIND_FORWARD_KEY;
        }
    }

    class FunctionOfReplaceShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_FUNCTION_REPLACE_KEY = "screen_setting_short_cut_key_function_replace_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_M;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_FUNCTION_REPLACE_KEY;
        }
    }

    /**
     * Its key lacks the "short_cut_key" part found in the other shortcut keys, so its entries are
     * screen_setting_speech_record_dialog_show_key and that string with _alt and _ctl appended.
     * The default is Ctrl+D.
     */
    class FunctionOfSpeechRecordSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_SPEECH_RECORD_DIALOG_SHOW_KEY = "screen_setting_speech_record_dialog_show_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_D;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_SPEECH_RECORD_DIALOG_SHOW_KEY;
        }
    }

    /**
     * Registered under SHORT_CUT_KEY_KIND.SPECIAL_CODE_OF_CR, with Ctrl+R as the default.
     */
    class FunctionOfSpecialCodeCRShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_SPECIAL_CODE_CR_KEY = "screen_setting_short_cut_key_special_code_cr_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_R;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_SPECIAL_CODE_CR_KEY;
        }
    }

    class WindowOfFocusForwardShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_WINDOW_OF_FOCUS_FORWARD_KEY = "screen_setting_short_cut_key_window_of_focus_forward_key";

        @Override
        protected boolean isAltDefault() {
            return false;
        }

        @Override
        protected boolean isCtrlDefault() {
            return true;
        }

        @Override
        protected int getDefaultKeyCode() {
            return KeyEvent.KEYCODE_W;
        }

        @Override
        protected String getKey() {
            return SETTING_SHORT_CUT_WINDOW_OF_FOCUS_FORWARD_KEY;
        }
    }

    /**
     * Defaults are Alt+Down in horizontal layout and Alt+Left in vertical.
     * getDefaultHorizontalKeyCode is fixed at Down, so getOfHorizontal defaults to Down even when
     * isVertical returns true.
     */
    class PageDownShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_PAGE_DOWN_KEY = "screen_setting_short_cut_key_move_page_down_key";

        @Override
        protected boolean isAltDefault() {
            return true;
        }

        @Override
        protected boolean isCtrlDefault() {
            return false;
        }

        @Override
        protected int getDefaultKeyCode() {
            if (isVertical()) {
                return KeyEvent.KEYCODE_DPAD_LEFT;
            }
            return KeyEvent.KEYCODE_DPAD_DOWN;
        }

        @Override
        protected int getDefaultHorizontalKeyCode() {
            return KeyEvent.KEYCODE_DPAD_DOWN;
        }

        @Override
        protected String getKey() {
            if (isVertical()) {
                return SETTING_SHORT_CUT_PAGE_DOWN_KEY + SETTING_SHORT_CUT_V;
            }
            return SETTING_SHORT_CUT_PAGE_DOWN_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getHorizontalKey() {
            return SETTING_SHORT_CUT_PAGE_DOWN_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getVerticalKey() {
            return SETTING_SHORT_CUT_PAGE_DOWN_KEY + SETTING_SHORT_CUT_V;
        }
    }

    /**
     * Defaults are Alt+Up in horizontal layout and Alt+Right in vertical. The horizontal default
     * is fixed at Up, so getOfHorizontal defaults to Up whatever the orientation.
     */
    class PageUpShortCutSettingData extends ShortCutSettingData {
        public static final String SETTING_SHORT_CUT_PAGE_UP_KEY = "screen_setting_short_cut_key_move_page_up_key";

        @Override
        protected boolean isAltDefault() {
            return true;
        }

        @Override
        protected boolean isCtrlDefault() {
            return false;
        }

        @Override
        protected int getDefaultKeyCode() {
            if (isVertical()) {
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            return KeyEvent.KEYCODE_DPAD_UP;
        }

        @Override
        protected int getDefaultHorizontalKeyCode() {
            return KeyEvent.KEYCODE_DPAD_UP;
        }


        @Override
        protected String getKey() {
            if (isVertical()) {
                return SETTING_SHORT_CUT_PAGE_UP_KEY + SETTING_SHORT_CUT_V;
            }
            return SETTING_SHORT_CUT_PAGE_UP_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getHorizontalKey() {
            return SETTING_SHORT_CUT_PAGE_UP_KEY + SETTING_SHORT_CUT_L;
        }

        @Override
        protected String getVerticalKey() {
            return SETTING_SHORT_CUT_PAGE_UP_KEY + SETTING_SHORT_CUT_V;
        }
    }

}
