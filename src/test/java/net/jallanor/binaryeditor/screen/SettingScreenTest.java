/*
 * Drives the settings screen end to end under Robolectric. Each test writes a small file of its
 * own bytes and opens it through AppDriver. It then changes a setting through its row or dialog
 * and checks the editor's drawing, key handling or stored files, once at once and again after
 * restart() rebuilds the activity on the same file. Drawing is observed by handing the edit view a
 * recording Canvas in draw(). Taps on labels go through tapText, and long presses that open reset
 * dialogs go through holdAndLift. Native graphics mode is on, so bitmaps, canvases and PNG
 * encoding do real work.
 */
package net.jallanor.binaryeditor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import net.jallanor.binaryeditor.AppDriver;
import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.edit.ToolDialogPreference;
import net.jallanor.binaryeditor.screen.shortcut.SHORT_CUT_KEY_KIND;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.binaryeditor.util.ShortCutKeyData;
import net.jallanor.util.view.PreferenceItemImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings reached from the editor's settings icon, each changed through its row and dialog
 * and seen where the editor uses it, also after the activity is started again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreenTest {
	/**
	 * A fresh folder per test. start() creates data.bin here, and TemporaryFolder.newFile throws
	 * if that name already exists, so start runs only once per test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Replaced by restart(), so helpers read it afresh each time rather than holding an earlier
	 * driver.
	 */
	private AppDriver app;
	/**
	 * Kept so restart() can reopen the same file.
	 */
	private Uri file;

	@Test
	public void upDownRowsSetBytesPerRowAddressDigitsIconSizeAndTransparency() throws Exception {
		// 40 bytes give several rows at 8 bytes per row, which the cursor check in
		// assertUpDownSettingsUsed needs.
		start(new byte[40]);
		openSettings();
		pick(R.id.screen_setting_view_digit_up_down, 8);
		pick(R.id.screen_setting_view_address_digit, 2);
		pick(R.id.screen_setting_common_menu_size, 150);
		pick(R.id.screen_setting_view_alpha, 100);
		assertEquals("8", summary(R.id.screen_setting_view_digit_up_down));
		assertEquals("150%", summary(R.id.screen_setting_common_menu_size));
		// The settings screen's own background takes the new alpha at once, before it is left.
		assertEquals(100, ((ColorDrawable) app.activity.getTopScreen().getRootView().getBackground()).getAlpha());
		app.back();
		assertUpDownSettingsUsed();
		// Restarting shows that the four values were stored, not just held by the running screens.
		restart();
		assertUpDownSettingsUsed();
	}

	@Test
	public void anUpDownPickerKeepsToItsRowsBoundsAndCancelStoresNothing() throws Exception {
		start(new byte[1]);
		PreferenceDataUtil stored = new PreferenceDataUtil(app.activity);
		stored.setDigitSize(40); // out of range, as an older version may have left them
		stored.setAlpha(-5);
		openSettings();
		app.tap(R.id.screen_setting_view_digit_up_down);
		NumberPicker picker = AppDriver.latestAlert().findViewById(R.id.dialog_int_picker_numberPicker);
		assertEquals(1, picker.getMinValue());
		assertEquals(16, picker.getMaxValue()); // the editor draws at most 16 columns
		// The stored 40 is shown clamped to the maximum of 16. Likewise, the stored -5 for alpha
		// shows as the minimum 0 below.
		assertEquals(16, picker.getValue());
		AppDriver.tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
		// Cancel writes nothing, so the out-of-range value stays stored.
		assertEquals(40, stored.getDigitSize());
		app.tap(R.id.screen_setting_view_alpha);
		picker = AppDriver.latestAlert().findViewById(R.id.dialog_int_picker_numberPicker);
		assertEquals(255, picker.getMaxValue());
		assertEquals(0, picker.getValue());
		// OK stores the clamped value, so the row now reads 0.
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", summary(R.id.screen_setting_view_alpha));
	}

	private void assertUpDownSettingsUsed() {
		// With 8 bytes per row, one step down from offset 0 lands on offset 8. Any other row width
		// would give another position.
		app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		assertEquals(8, app.editView().getCursorPosition());
		assertEquals(2, app.editView().getBinaryEditConfig().getAddressDigit());
		// The icon's width follows the 150% size setting.
		assertEquals(144, app.find(R.id.menu_setting_image_view).getLayoutParams().width);
		assertEquals(100, ((ColorDrawable) app.editView().getBackground()).getAlpha());
	}

	@Test
	public void theChosenEncodingDecodesTheTextColumn() throws Exception {
		start(new byte[] {(byte) 0x82, (byte) 0xA0}); // "あ" in Shift_JIS
		// The default decoding does not produce the character, so the later checks show the
		// setting's effect.
		assertFalse(draw().texts.contains("あ"));
		openSettings();
		app.tap(R.id.screen_setting_view_encode_ascii_id);
		tapText(AppDriver.latestAlert().getWindow().getDecorView(), "Shift_JIS");
		// Choosing an encoding closes the dialog at once, with no OK button to press.
		assertNull(AppDriver.latestAlert());
		assertEquals("Shift_JIS", summary(R.id.screen_setting_view_encode_ascii_id));
		app.back();
		// After leaving settings, the editor redraws with the new encoding without a restart.
		assertTrue(draw().texts.contains("あ"));
		restart();
		assertTrue(draw().texts.contains("Shift_JIS")); // the text column's heading
		assertTrue(draw().texts.contains("あ"));
	}

	@Test
	@Config(shadows = DebugFlagWebView.class)
	public void theSwitchesTurnOffTheTextColumnCursorLineAndKeyboardAndTurnOnToolDebugging() throws Exception {
		start(new byte[] {'A'});
		// The keyboard shows on a tap before any switch changes, so its later absence is due to
		// the setting.
		tapEditor();
		assertTrue(keyboardShown());
		openSettings();
		for (int id : new int[] {R.id.screen_setting_view_show_ascii_id, R.id.screen_setting_common_show_cursor_line_id,
				R.id.screen_setting_common_enable_soft_key_show, R.id.screen_setting_js_debug_id}) {
			// One click flips each switch from its default: the text column, cursor line and soft
			// keyboard go off, and tool debugging goes on.
			app.find(id).findViewById(R.id.view_preference_item_switch_switch).performClick();
		}
		app.back();
		assertSwitchesUsed();
		restart();
		assertSwitchesUsed();
	}

	private void assertSwitchesUsed() {
		Drawn drawn = draw();
		assertFalse(drawn.texts.contains("UTF-8")); // the text column's heading
		assertFalse(drawn.texts.contains("A"));
		// The cursor line's paint must be absent from every rectangle drawn.
		assertFalse(drawn.rectPaints.contains(app.editView().getBinaryEditConfig().getCursorLinePaint()));
		tapEditor();
		assertFalse(keyboardShown());
		// The flag is static and outlives a call and the restart, so it is cleared first to tell a
		// new call from an old value.
		DebugFlagWebView.debugging = null;
		app.tap(R.id.menu_tool_image_view);
		// Opening the bundled tool page from the tool menu must pass true to
		// setWebContentsDebuggingEnabled.
		tapText(app.activity.getWindow().getDecorView(), "tool.html");
		assertEquals(Boolean.TRUE, DebugFlagWebView.debugging);
	}

	/** Records whether a tool page turned on WebView debugging. */
	@Implements(WebView.class)
	public static class DebugFlagWebView extends ShadowWebView {
		/**
		 * Stays null until some code calls the shadowed method, and is shared by every instance.
		 */
		static Boolean debugging;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean enabled) {
			// Keeps only the last value passed.
			debugging = enabled;
		}
	}

	@Test
	public void aPickedImageBecomesTheKeptBackgroundAndALongPressRemovesIt() throws Exception {
		start(new byte[1]);
		// The bundled background appears later, hence the wait.
		assertTrue(AppDriver.waitUntil(() -> background() != null)); // the bundled image
		assertFalse(showsGreen());
		openSettings();
		app.tap(R.id.screen_setting_view_background);
		Intent picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		// The picker's result is delivered by hand. RESULT_CANCELED with no data must leave the
		// background as it was.
		shadowOf(app.activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertNotNull(background()); // a cancelled pick leaves the background
		app.tap(R.id.screen_setting_view_background);
		picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// OK with the served content URI as the intent's data. The new background appears later,
		// hence waitUntil.
		shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(servedPng()));
		assertTrue(AppDriver.waitUntil(this::showsGreen));
		app.back();
		restart();
		assertTrue(AppDriver.waitUntil(this::showsGreen));
		openSettings();
		// A long press asks whether to remove the image. OK clears the view's background and
		// deletes the stored copy.
		app.find(R.id.screen_setting_view_background).performLongClick();
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertNull(background());
		assertFalse(app.activity.getFileStreamPath("background.png").exists());
	}

	private BitmapDrawable background() {
		return (BitmapDrawable) app.find(R.id.activity_main_root).getBackground();
	}

	private boolean showsGreen() {
		// Samples pixel (1, 1). The bundled image is expected not to be opaque green there, which
		// is how the picked image is told apart from it.
		return background() != null && background().getBitmap().getPixel(1, 1) == 0xFF00FF00;
	}

	/**
	 * A content URI whose stream the test serves: a small green PNG. It has no file descriptor,
	 * so the image's orientation is not read (Robolectric's Os.dup, which ExifInterface needs,
	 * gives none).
	 */
	private Uri servedPng() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF00FF00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://test.images/picked.png");
		// The supplier builds a new stream on each open, so the same bytes can be read more than
		// once.
		shadowOf(app.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}

	@Test
	public void aPickedColourIsStoredAndDrawnAndALongPressResetsIt() throws Exception {
		start(new byte[] {'A'});
		// The default font colour is opaque black.
		assertEquals(0xFF000000, draw().colourOf("A"));
		openSettings();
		app.tap(R.id.screen_setting_view_common_color);
		app.tap(R.id.screen_setting_view_font_color);
		// all() walks depth first, so the bars come in layout order, taken here as alpha, red,
		// green, blue.
		List<SeekBar> bars = all(AppDriver.latestAlert().getWindow().getDecorView(), SeekBar.class);
		// As A, R, G, B, the values 0xFF, 0x12, 0x34, 0x56 combine to 0xFF123456.
		int[] argb = {0xFF, 0x12, 0x34, 0x56};
		for (int i = 0; i < 4; i++) {
			bars.get(i).setProgress(argb[i]);
		}
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xFF123456, swatch(R.id.screen_setting_view_font_color));
		// The first back leaves the colour page and the second leaves settings.
		app.back();
		app.back();
		assertEquals(0xFF123456, draw().colourOf("A"));
		restart();
		assertEquals(0xFF123456, draw().colourOf("A"));
		openSettings();
		app.tap(R.id.screen_setting_view_common_color);
		// A long press on the row opens the reset dialog, and OK puts black back.
		holdAndLift(R.id.screen_setting_view_font_color);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xFF000000, swatch(R.id.screen_setting_view_font_color));
		app.back();
		app.back();
		assertEquals(0xFF000000, draw().colourOf("A"));
	}

	private int swatch(int rowId) {
		return ((ColorDrawable) ((PreferenceItemImageView) app.find(rowId)).getImageView().getBackground()).getColor();
	}

	@Test
	public void aRecordedKeyCombinationOpensTheSettingsAndALongPressResetsIt() throws Exception {
		start(new byte[1]);
		// Both modifier flags together; the recorded combination must keep both.
		int ctrlAlt = KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON;
		openSettings();
		app.tap(R.id.screen_setting_other_short_cut_show);
		app.tap(R.id.screen_setting_short_cut_key_menu_of_setting);
		// The default before any change.
		assertEquals("Ctrl + 5", summary(R.id.screen_setting_short_cut_key_menu_of_setting));
		AlertDialog dialog = AppDriver.latestAlert();
		long now = SystemClock.uptimeMillis();
		// The recording dialog takes this down and up of K, with Ctrl and Alt held, as the new
		// combination.
		dialog.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K, 0, ctrlAlt));
		dialog.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_K, 0, ctrlAlt));
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ctrl + Alt + K", summary(R.id.screen_setting_short_cut_key_menu_of_setting));
		app.back();
		app.back();
		// Once replaced, Ctrl + 5 no longer opens settings, so the editor stays on top.
		app.pressKey(KeyEvent.KEYCODE_5, KeyEvent.META_CTRL_ON);
		assertTrue(app.activity.getTopScreen() instanceof BinaryEditScreen);
		restart();
		app.pressKey(KeyEvent.KEYCODE_K, ctrlAlt);
		// After the restart, the stored combination opens settings.
		assertTrue(app.activity.getTopScreen() instanceof SettingScreen);
		app.tap(R.id.screen_setting_other_short_cut_show);
		// Resetting brings back Ctrl + 5, which opens settings again below.
		holdAndLift(R.id.screen_setting_short_cut_key_menu_of_setting);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ctrl + 5", summary(R.id.screen_setting_short_cut_key_menu_of_setting));
		app.back();
		app.back();
		app.pressKey(KeyEvent.KEYCODE_5, KeyEvent.META_CTRL_ON);
		assertTrue(app.activity.getTopScreen() instanceof SettingScreen);
	}

	@Test
	public void theResetScreenPutsEachBackToItsDefault() throws Exception {
		start(new byte[] {'A'});
		// Non-default values are written straight into storage, and restart() then makes the app
		// read them.
		PreferenceDataUtil stored = new PreferenceDataUtil(app.activity);
		stored.getColorData(PreferenceDataUtil.ColorType.TEXT_EDITOR_FONT).set(0xFF123456);
		stored.getShortCutSettingData(SHORT_CUT_KEY_KIND.MENU_OF_SETTING).set(new ShortCutKeyData(KeyEvent.KEYCODE_K, true, true));
		// Stores a non-default tool window geometry under the "ToolWindow" prefix.
		new ToolDialogPreference(app.activity, "ToolWindow").setToolWindowSize(new Rect(1, 2, 3, 4));
		File tool = new File(stored.getToolFolderPathName(), "tool.html");
		// Overwrites the tool page so that its reset can be seen.
		Files.write(tool.toPath(), "edited".getBytes());
		Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		green.eraseColor(0xFF00FF00);
		stored.setBackGroundImage(green);
		restart();
		assertEquals(0xFF123456, draw().colourOf("A"));
		assertTrue(AppDriver.waitUntil(this::showsGreen));

		openSettings();
		app.tap(R.id.screen_setting_other_reset);
		// Each reset row asks for confirmation, and OK applies that reset at once.
		for (int id : new int[] {R.id.screen_setting_reset_color, R.id.screen_setting_reset_short_cut, R.id.screen_setting_reset_window,
				R.id.screen_setting_reset_tool, R.id.screen_setting_reset_background}) {
			app.tap(id);
			AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		}
		// With nothing stored under a prefix, a tool window takes the default geometry.
		assertEquals(new ToolDialogPreference(app.activity, "none").getToolWindowSize(),
				new ToolDialogPreference(app.activity, "ToolWindow").getToolWindowSize());
		// The reset tool page must match the bundled asset, compared as strings.
		try (InputStream bundled = app.activity.getAssets().open("tool.html")) {
			assertEquals(new String(bundled.readAllBytes()), new String(Files.readAllBytes(tool.toPath())));
		}
		// The background reverts to the bundled image rather than to none.
		assertTrue(AppDriver.waitUntil(() -> background() != null && !showsGreen()));
		app.back();
		app.back();
		assertEquals(0xFF000000, draw().colourOf("A"));
		// The default shortcut works again.
		app.pressKey(KeyEvent.KEYCODE_5, KeyEvent.META_CTRL_ON);
		assertTrue(app.activity.getTopScreen() instanceof SettingScreen);
		app.back();
		// The background reset still holds after the restart.
		restart();
		assertTrue(AppDriver.waitUntil(() -> background() != null && !showsGreen()));
	}

	@Test
	public void theTermsShowAndTheOpenSourceNoticeHandsItsLinkOn() throws Exception {
		start(new byte[1]);
		openSettings();
		app.tap(R.id.screen_setting_other_term_of_service);
		assertTrue(app.activity.getTopScreen() instanceof TermOfServiceScreen);
		WebView terms = (WebView) app.find(R.id.screen_terms_of_screen_webView);
		// The terms page is loaded from the app's assets.
		assertEquals("file:///android_asset/agree.html", shadowOf(terms).getLastLoadedUrl());
		app.back();
		app.tap(R.id.screen_setting_other_oss);
		assertTrue(app.activity.getTopScreen() instanceof OssScreen);
		// Tapping a library's row hands its licence link to another activity as a VIEW intent.
		tapText(app.activity.getWindow().getDecorView(), "Drive API Client Library for Java");
		Intent link = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://www.apache.org/licenses/LICENSE-2.0"), link.getData());
	}

	// ---------------------------------------------------------------- helpers

	/** What the editor draws: each text with its colour, and the paint of each rectangle. */
	private static class Drawn {
		/**
		 * Parallel to colours: the colour at index i is the paint colour used for the text at
		 * index i.
		 */
		final List<String> texts = new ArrayList<>();
		final List<Integer> colours = new ArrayList<>();
		final List<Paint> rectPaints = new ArrayList<>();

		int colourOf(String text) {
			// The first occurrence wins. A text that was never drawn gives index -1, and get then
			// throws.
			return colours.get(texts.indexOf(text));
		}
	}

	private Drawn draw() {
		final Drawn drawn = new Drawn();
		View view = app.editView();
		// The canvas records instead of painting. Only these two overloads are captured, so draws
		// through any other overload go unrecorded. The view must already have a size, because
		// createBitmap throws on a zero width or height.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.texts.add(text);
				drawn.colours.add(paint.getColor());
			}

			@Override
			public void drawRect(RectF rect, Paint paint) {
				drawn.rectPaints.add(paint);
			}
		});
		return drawn;
	}

	private void tapEditor() {
		View view = app.editView();
		long now = SystemClock.uptimeMillis();
		// Down and up at (40, 60) with the same time make a tap, not a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 60, 0));
		// Lets the posted work run, such as showing the keyboard.
		AppDriver.idle();
	}

	/** Holds a finger on the row past the long-press time, then lifts it: only the reset dialog opens. */
	private void holdAndLift(int rowId) {
		View row = app.find(rowId);
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Idles 100 ms past the long-press timeout, so the long press fires before the finger
		// lifts.
		AppDriver.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		// The up's event time is read after idling, so the gesture lasts as long as the wait.
		row.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(app.activity.getString(R.string.dialog_setting_reset_msg), AppDriver.alertMessage());
	}

	private boolean keyboardShown() {
		return shadowOf((InputMethodManager) app.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	/** Taps the row that shows the text. */
	private static void tapText(View root, String text) {
		// The first match in depth-first order wins.
		for (TextView view : all(root, TextView.class)) {
			if (text.equals(view.getText().toString())) {
				View row = view;
				// A label inside a row has no listener of its own, so climbing to the nearest
				// ancestor that has one clicks the whole row.
				while (!row.hasOnClickListeners()) {
					row = (View) row.getParent();
				}
				row.performClick();
				AppDriver.idle();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Pre-order: the view itself comes before its children, and the children come in index
		// order.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** First run with a small file of the given bytes made in the test. */
	private void start(byte[] bytes) throws Exception {
		File f = folder.newFile("data.bin");
		Files.write(f.toPath(), bytes);
		file = Uri.fromFile(f);
		app = new AppDriver().firstRun(file);
		// Waits until the editor holds all the bytes, so a load that never finishes fails here and
		// not in a later check.
		assertTrue(app.waitForLength(bytes.length));
	}

	/** Starts the activity again on the same file; the preferences stay. */
	private void restart() {
		// The length is read before destroying, so the new activity is awaited until it has loaded
		// the same file.
		int length = app.editorBytes().length;
		app.controller.pause().stop().destroy();
		app = new AppDriver().launch(file);
		assertTrue(app.waitForLength(length));
	}

	private void openSettings() {
		app.tap(R.id.menu_setting_image_view);
		assertTrue(app.activity.getTopScreen() instanceof SettingScreen);
	}

	/** Taps an up-down row and answers its number picker with OK. */
	private void pick(int rowId, int value) {
		app.tap(rowId);
		NumberPicker picker = AppDriver.latestAlert().findViewById(R.id.dialog_int_picker_numberPicker);
		picker.setValue(value);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	private String summary(int rowId) {
		return ((TextView) app.find(rowId).findViewById(R.id.view_preference_item_summary)).getText().toString();
	}
}
