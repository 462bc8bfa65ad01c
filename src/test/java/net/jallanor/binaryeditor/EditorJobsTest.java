package net.jallanor.binaryeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import net.jallanor.binaryeditor.screen.EditMenuScreen;
import net.jallanor.binaryeditor.screen.FileMenuScreen;
import net.jallanor.binaryeditor.screen.SettingScreen;
import net.jallanor.binaryeditor.screen.ToolListScreen;
import net.jallanor.binaryeditor.screen.WindowListScreen;
import net.jallanor.binaryeditor.view.BinaryEditConfig;
import net.jallanor.binaryeditor.view.BinaryEditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The editor jobs, each from MainActivity on a small file, driven by keys, touches, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp")
public class EditorJobsTest {
	/** A short screen, on which the 64 bytes do not fit. */
	static final String SHORT = "w640dp-h210dp";
	static final int CTRL = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
	static final int ALT = KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON;
	static final int SHIFT = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	AppDriver app;
	BinaryEditView view;
	byte[] data;

	/** 64 bytes: 00 7F FF, then text. */
	static byte[] fileBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x7f);
		out.write(0xff);
		byte[] text = "Hex editor: the quick brown fox jumps over the lazy dog 0123456789".getBytes(StandardCharsets.US_ASCII);
		out.write(text, 0, 61);
		return out.toByteArray();
	}

	void open() throws Exception {
		data = fileBytes();
		File file = folder.newFile("jobs.bin");
		Files.write(file.toPath(), data);
		app = new AppDriver().firstRun(Uri.fromFile(file));
		// The file opens in a new editor view, filled on a worker thread; the progress shown
		// meanwhile takes every key.
		final View progress = app.activity.findViewById(R.id.screen_text_edit_progress_layout);
		assertTrue(AppDriver.waitUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return app.editorBytes().length == data.length && progress.getVisibility() != View.VISIBLE;
			}
		}));
		view = app.editView();
	}

	byte[] bytes() {
		return view.getBinaryData(null);
	}

	/** Screen x of a byte's upper digit, from the editor's config: address, half a gap, cells. */
	float cellX(int position) {
		BinaryEditConfig config = view.getBinaryEditConfig();
		float w = config.getTextWidth();
		int column = position % config.getViewDigit();
		return config.getAddressDigit() * 2 * w + w / 2 + column * 2.5f * w + w / 2;
	}

	/** Screen y of a byte's cell, when the view is not scrolled. */
	float cellY(int position) {
		BinaryEditConfig config = view.getBinaryEditConfig();
		return config.getTextHeight() * (1.5f + position / config.getViewDigit());
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(int position) {
		touch(MotionEvent.ACTION_DOWN, cellX(position), cellY(position));
		touch(MotionEvent.ACTION_UP, cellX(position), cellY(position));
		AppDriver.idle();
	}

	/** Holds the finger on a byte past the long-press time, then lifts it. */
	void longPress(int position) {
		touch(MotionEvent.ACTION_DOWN, cellX(position), cellY(position));
		AppDriver.idleFor(2100);
		touch(MotionEvent.ACTION_UP, cellX(position), cellY(position));
		AppDriver.idle();
	}

	/** What paste would read back: the bytes of a binary clip, or the text of a text clip. */
	Object clip() {
		ClipData clip = ((ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		if (clip == null) {
			return null;
		}
		ClipData.Item item = clip.getItemAt(0);
		return item.getIntent() != null ? item.getIntent().getByteArrayExtra("binary_data_row") : item.getText().toString();
	}

	/** Waits for a shortcut's worker thread to get there, then lets it end. */
	static void settle(BooleanSupplier done) throws InterruptedException {
		AppDriver.waitUntil(done);
		Thread.sleep(100);
		AppDriver.idle();
	}

	void waitForClip(final Object expected) throws InterruptedException {
		settle(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return Arrays.deepEquals(new Object[] {expected}, new Object[] {clip()});
			}
		});
		if (expected instanceof byte[]) {
			assertArrayEquals((byte[]) expected, (byte[]) clip());
		} else {
			assertEquals(expected, clip());
		}
	}

	void waitForBytes(final byte[] expected) throws InterruptedException {
		settle(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return Arrays.equals(expected, bytes());
			}
		});
		assertArrayEquals(expected, bytes());
	}

	/** Opens the Edit menu by its icon and taps an item. */
	void editMenu(int titleId) {
		app.tap(R.id.menu_edit_image_view);
		app.tapRow(titleId);
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/** Selects count bytes from a byte: a long press on it, then Shift+Right. */
	void select(int from, int count) {
		longPress(from);
		for (int i = 1; i < count; i++) {
			app.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT, SHIFT);
		}
	}

	/** Records the text the view draws, row by row: each row's characters in the order drawn. */
	static class TextCanvas extends Canvas {
		final TreeMap<Integer, StringBuilder> rows = new TreeMap<Integer, StringBuilder>();

		TextCanvas(View view) {
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			view.draw(this);
		}

		@Override
		public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			drawText(new String(text, index, count), x, y, paint);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			int row = Math.round(y);
			if (!rows.containsKey(row)) {
				rows.put(row, new StringBuilder());
			}
			rows.get(row).append(text);
		}

		String[] rows() {
			String[] texts = new String[rows.size()];
			int i = 0;
			for (StringBuilder row : rows.values()) {
				texts[i++] = row.toString();
			}
			return texts;
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02X", b));
		}
		return text.toString();
	}

	static byte[] range(byte[] bytes, int from, int to) {
		return Arrays.copyOfRange(bytes, from, to);
	}

	@Test
	public void typingHexKeysTheSoftKeyboardAndDelOverwriteAndDelete() throws Exception {
		open();
		tap(1);
		app.pressKeys(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_5);
		assertEquals((byte) 0xa5, bytes()[1]);
		assertEquals(2, view.getCursorPosition());

		InputConnection input = view.onCreateInputConnection(new EditorInfo());
		input.commitText("3c", 1);
		AppDriver.idle();
		assertEquals(0x3c, bytes()[2]);
		assertEquals(3, view.getCursorPosition());

		app.pressKeys(KeyEvent.KEYCODE_DEL);
		assertEquals(data.length - 1, bytes().length);
		assertArrayEquals(new byte[] {0x00, (byte) 0xa5, data[3]}, range(bytes(), 0, 3));
	}

	@Test
	@Config(qualifiers = SHORT)
	public void tapArrowsShortcutsAndAFlingMoveTheCursor() throws Exception {
		open();
		tap(17);
		assertEquals(17, view.getCursorPosition());
		app.pressKeys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT); // a nibble each
		assertEquals(18, view.getCursorPosition());
		app.pressKeys(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(34, view.getCursorPosition());
		app.pressKeys(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(18, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT, ALT);
		assertEquals(31, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_DPAD_LEFT, ALT);
		assertEquals(16, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN, CTRL);
		assertEquals(64, view.getCursorPosition()); // the end, where typing appends
		app.pressKey(KeyEvent.KEYCODE_DPAD_UP, CTRL);
		assertEquals(0, view.getCursorPosition());
		float rowHeight = view.getBinaryEditConfig().getTextHeight();
		int page = (int) ((view.getHeight() - rowHeight) / rowHeight) * 16;
		app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN, ALT);
		assertEquals(page, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_DPAD_UP, ALT);
		assertEquals(0, view.getCursorPosition());

		// A flick upwards: the last move is faster than the auto-scroll threshold, so the view goes
		// on scrolling after the finger lifts, down to the end; the first row's place then shows a
		// later row than the 13 px drag alone would.
		float x = cellX(0);
		float y = cellY(0) + rowHeight;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y - 13);
		touch(MotionEvent.ACTION_UP, x, y - 13);
		Thread.sleep(800);
		AppDriver.idle();
		tap(0);
		assertTrue(view.getCursorPosition() >= 32);
	}

	@Test
	@Config(qualifiers = SHORT)
	public void longPressAndMarksShiftArrowsAndCtrlASelect() throws Exception {
		open();
		longPress(2);
		assertTrue(view.isSelectMode());
		// Drags the end mark, which hangs below the selected byte, three bytes on, a pixel at a time.
		BinaryEditConfig config = view.getBinaryEditConfig();
		float x = cellX(2) + config.getTextWidth() * 1.5f;
		float y = cellY(2) + config.getTextHeight() / 2 + config.getSelectEnd().getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		int right = Math.round(6.5f * config.getTextWidth());
		int up = Math.round(config.getTextHeight() / 2);
		for (int i = 1; i <= right; i++) {
			touch(MotionEvent.ACTION_MOVE, x + i, y - Math.min(i, up));
		}
		touch(MotionEvent.ACTION_UP, x, y);
		app.pressKey(KeyEvent.KEYCODE_C, CTRL);
		waitForClip(range(data, 2, 6));

		// With Shift held, Down from the screen's last row starts a selection below the screen
		// (half a row on: the cursor moves by nibbles), Right widens it, Up takes its start a row up.
		tap(40);
		long now = SystemClock.uptimeMillis();
		app.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, SHIFT));
		app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN, SHIFT);
		app.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT, SHIFT);
		app.pressKey(KeyEvent.KEYCODE_DPAD_UP, SHIFT);
		app.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
		app.pressKey(KeyEvent.KEYCODE_C, CTRL);
		waitForClip(range(data, 33, 50));

		app.pressKey(KeyEvent.KEYCODE_A, CTRL);
		settle(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return view.isSelectMode();
			}
		});
		app.pressKey(KeyEvent.KEYCODE_C, CTRL);
		waitForClip(data);
	}

	@Test
	public void copyCopyAsTextAndCutFromTheEditMenu() throws Exception {
		open();
		select(0, 3);
		editMenu(R.string.menu_edit_copy);
		assertArrayEquals(range(data, 0, 3), (byte[]) clip());
		assertFalse(view.isSelectMode());

		select(1, 3);
		editMenu(R.string.menu_edit_copy_as_text);
		assertEquals("7f ff 48", clip());
		assertArrayEquals(data, bytes());

		select(0, 3);
		editMenu(R.string.menu_edit_cut);
		assertArrayEquals(range(data, 0, 3), (byte[]) clip());
		assertArrayEquals(range(data, 3, data.length), bytes());
	}

	@Test
	public void pasteBringsBackWhatCopyAndCopyAsTextPutOnTheClipboard() throws Exception {
		open();
		select(0, 3);
		app.pressKey(KeyEvent.KEYCODE_C, CTRL);
		waitForClip(range(data, 0, 3));
		tap(10);
		app.pressKey(KeyEvent.KEYCODE_V, CTRL); // insert
		byte[] expected = concat(range(data, 0, 10), range(data, 0, 3), range(data, 10, data.length));
		waitForBytes(expected);

		select(4, 2);
		app.pressKey(KeyEvent.KEYCODE_C, ALT); // as text
		waitForClip("65 78"); // "ex"
		tap(20);
		app.pressKey(KeyEvent.KEYCODE_V, ALT); // overwrite
		System.arraycopy(expected, 4, expected, 20, 2);
		waitForBytes(expected);
		tap(0);
		app.pressKey(KeyEvent.KEYCODE_V, CTRL);
		waitForBytes(concat(range(expected, 4, 6), expected));
	}

	@Test
	public void insertPutsTheChosenNumberOfZeroBytesAtTheCursor() throws Exception {
		open();
		tap(3);
		editMenu(R.string.menu_edit_insert);
		AlertDialog dialog = AppDriver.latestAlert();
		dialog.findViewById(R.id.dialog_data_insert_up_button).performClick();
		dialog.findViewById(R.id.dialog_data_insert_up_button).performClick();
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(concat(range(data, 0, 3), new byte[3], range(data, 3, data.length)), bytes());

		// Undo takes them all out again, also at the end, where fewer bytes follow than were added.
		app.pressKey(KeyEvent.KEYCODE_Z, CTRL);
		app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN, CTRL);
		app.pressKeys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
		editMenu(R.string.menu_edit_insert);
		dialog = AppDriver.latestAlert();
		dialog.findViewById(R.id.dialog_data_insert_up_button).performClick();
		dialog.findViewById(R.id.dialog_data_insert_up_button).performClick();
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(concat(data, new byte[3]), bytes());
		app.pressKey(KeyEvent.KEYCODE_Z, CTRL);
		assertArrayEquals(data, bytes());
	}

	@Test
	public void undoFromTheMenuAndByCtrlZGoesBackTenSteps() throws Exception {
		open();
		tap(0);
		for (int i = 0; i < 12; i++) {
			app.pressKeys(KeyEvent.KEYCODE_1); // a nibble each: bytes 0 to 5 become 11
		}
		editMenu(R.string.menu_edit_undo);
		for (int i = 0; i < 10; i++) {
			app.pressKey(KeyEvent.KEYCODE_Z, CTRL); // the last is one too many
		}
		byte[] expected = data.clone();
		expected[0] = 0x11; // the two oldest steps are past the depth
		assertArrayEquals(expected, bytes());
		assertEquals(0, view.undoCount());
	}

	@Test
	public void goToLineAndGoToOffsetFromTheStartOrFromTheCursor() throws Exception {
		open();
		editMenu(R.string.menu_edit_go_line);
		AppDriver.answerDialog(R.id.dialog_line_no_edit_text, "3", 0, false);
		assertEquals(32, view.getCursorPosition());

		app.pressKey(KeyEvent.KEYCODE_O, CTRL);
		CheckBox fromStart = AppDriver.latestAlert().findViewById(R.id.dialog_offset_checkBox);
		assertEquals(app.activity.getString(R.string.dialog_offset_from_start), fromStart.getText().toString());
		AppDriver.answerDialog(R.id.dialog_offset_edit_text, "1a", R.id.dialog_offset_checkBox, true);
		assertEquals(0x1a, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_O, CTRL);
		AppDriver.answerDialog(R.id.dialog_offset_edit_text, "10", R.id.dialog_offset_checkBox, false);
		assertEquals(0x2a, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_O, CTRL);
		AppDriver.answerDialog(R.id.dialog_offset_edit_text, "100000000", R.id.dialog_offset_checkBox, true);
		assertEquals(app.activity.getString(R.string.error_dialog_go_line_input_over), AppDriver.alertMessage());
		assertEquals(0x2a, view.getCursorPosition());
	}

	/** Every way of moving stops at the end of the file, where typing appends. */
	@Test
	public void theCursorStopsAtTheEndOfTheFile() throws Exception {
		open();
		app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN, CTRL);
		app.pressKeys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(64, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT, ALT); // end of the row, which holds only the end
		assertEquals(64, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN, ALT);
		assertEquals(64, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_O, CTRL);
		AppDriver.answerDialog(R.id.dialog_offset_edit_text, "ffff", R.id.dialog_offset_checkBox, true);
		assertEquals(64, view.getCursorPosition());
		app.pressKey(KeyEvent.KEYCODE_J, CTRL);
		AppDriver.answerDialog(R.id.dialog_line_no_edit_text, "99", 0, false);
		assertEquals(64, view.getCursorPosition()); // the last row's start
		app.pressKeys(KeyEvent.KEYCODE_7);
		assertArrayEquals(concat(data, new byte[] {0x70}), bytes());
		// Shift+Right from the last byte's low digit selects that byte, not the end past it.
		app.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT, SHIFT);
		app.pressKey(KeyEvent.KEYCODE_C, CTRL);
		waitForClip(new byte[] {0x70});
	}

	@Test
	public void showsOffsetsHexAndTextAsTheSettingsSay() throws Exception {
		open();
		String[] rows = new TextCanvas(view).rows();
		assertEquals("000102030405060708090A0B0C0D0E0FUTF-8", rows[0]);
		for (int row = 0; row < 4; row++) {
			byte[] bytes = range(data, row * 16, row * 16 + 16);
			assertEquals(String.format("%08X", row * 16) + hex(bytes) + new String(bytes, StandardCharsets.UTF_8), rows[row + 1]);
		}
		assertEquals("00000040", rows[5]); // the end's row, where typing appends

		// Settings: eight bytes a row, the text column off.
		app.pressKey(KeyEvent.KEYCODE_5, CTRL);
		app.activity.findViewById(R.id.screen_setting_view_digit_up_down).performClick();
		AlertDialog picker = AppDriver.latestAlert();
		((NumberPicker) picker.findViewById(net.jallanor.util.R.id.dialog_int_picker_numberPicker)).setValue(8);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.activity.findViewById(R.id.screen_setting_view_show_ascii_id)
				.findViewById(net.jallanor.util.R.id.view_preference_item_switch_switch).performClick();
		app.pressKeys(KeyEvent.KEYCODE_BACK);
		rows = new TextCanvas(view).rows();
		assertEquals("0001020304050607", rows[0]);
		assertEquals("00000008" + hex(range(data, 8, 16)), rows[2]);
	}

	@Test
	public void thePinHidesTheMenuBarAndItsStripOrCtrl0BringsItBack() throws Exception {
		open();
		View pin = app.activity.findViewById(R.id.screen_text_edit_pin_image_view);
		View edit = app.activity.findViewById(R.id.menu_edit_image_view);
		pin.performClick();
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals(View.GONE, pin.getVisibility());
		app.activity.findViewById(R.id.screen_text_edit_pin_layout).performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());
		app.pressKey(KeyEvent.KEYCODE_0, CTRL);
		assertEquals(View.GONE, edit.getVisibility());
		app.pressKey(KeyEvent.KEYCODE_0, CTRL);
		assertEquals(View.VISIBLE, pin.getVisibility());
	}

	@Test
	public void ctrl1To5OpenTheMenus() throws Exception {
		open();
		Class<?>[] menus = {FileMenuScreen.class, EditMenuScreen.class, ToolListScreen.class, WindowListScreen.class, SettingScreen.class};
		for (int i = 0; i < menus.length; i++) {
			app.pressKey(KeyEvent.KEYCODE_1 + i, CTRL);
			assertEquals(menus[i], app.activity.getTopScreen().getClass());
			app.pressKeys(KeyEvent.KEYCODE_BACK);
			assertTrue(app.editScreen() != null);
		}
	}
}
