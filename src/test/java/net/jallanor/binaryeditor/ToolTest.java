/*
 * Exercises the tool pages: the HTML tools copied into the tool folder on the first run, the
 * window that shows one in a WebView over the editor, and the JsBinaryEdit bridge a page calls.
 * start opens the app with an optional file and returns the bridge of tool.html, whose methods the
 * tests call directly. Helpers drag the window, read its position and size, press Ctrl+W, reset
 * settings and count mark-coloured pixels in the editor's drawing. ShadowRealWebView lends the
 * WebView size, focus and key handling for the focus test only.
 */
package net.jallanor.binaryeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.jallanor.binaryeditor.screen.BinaryEditScreen;
import net.jallanor.binaryeditor.screen.ToolListScreen;
import net.jallanor.binaryeditor.util.JsBinaryEdit;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.binaryeditor.view.BinaryEditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Tool pages. Robolectric's WebView runs no JavaScript, so the page's calls are made on the
 * bridge object the tool window's WebView holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by each test before any helper that reads app.activity runs.
	 */
	private AppDriver app;

	/** The first run, with a file of these bytes opened from the intent (null: none). */
	private JsBinaryEdit start(final byte[] bytes) throws Exception {
		Uri uri = null;
		if (bytes != null) {
			// The file is always named data.bin, the name getFileName reports.
			File file = folder.newFile("data.bin");
			Files.write(file.toPath(), bytes);
			uri = Uri.fromFile(file);
		}
		app = new AppDriver().firstRun(uri);
		if (bytes != null) {
			// Waits for the load before the tool opens, so the bridge reads the file's bytes
			// rather than an empty window.
			assertTrue(app.waitForLength(bytes.length));
		}
		return bridge(openTool("tool.html"));
	}

	/** The tool icon, then the tool's row; returns the window's WebView. */
	private WebView openTool(String name) {
		app.tap(R.id.menu_tool_image_view);
		app.tapRow(name);
		// 200 ms lets the tool window and its page settle before the WebView is looked up.
		AppDriver.idleFor(200);
		return (WebView) app.find(R.id.tool_webView);
	}

	private static JsBinaryEdit bridge(WebView webView) {
		// The bridge is found under the name the page calls it by.
		return (JsBinaryEdit) shadowOf(webView).getJavascriptInterface("JsBinaryEditor");
	}

	private File toolFile(String name) {
		// Tool files live in the folder the preferences name, so these paths follow that setting.
		return new File(new PreferenceDataUtil(app.activity).getToolFolderPathName(), name);
	}

	/** Runs the call on its own thread, as the page's calls run on the bridge thread. */
	private static boolean onBridgeThread(Runnable call) {
		Thread thread = new Thread(call);
		// Daemon, so a call that never returns cannot keep the test JVM alive; the result says
		// whether the thread ended within waitUntil's limit.
		thread.setDaemon(true);
		thread.start();
		return AppDriver.waitUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !thread.isAlive();
			}
		});
	}

	private static void drag(View view, float dx, float dy) {
		// A down, move and up at 0, 10 and 20 ms; the move and up carry the offset, so the view
		// sees a drag of dx, dy from 0, 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dx, dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, dx, dy, 0));
		AppDriver.idle();
	}

	private static float[] geometry(View window) {
		// Width and height come from the layout params, where the resize is expected to show.
		return new float[] {window.getX(), window.getY(), window.getLayoutParams().width, window.getLayoutParams().height};
	}

	private void pressCtrlW() {
		app.pressKey(KeyEvent.KEYCODE_W, KeyEvent.META_CTRL_ON);
		AppDriver.idleFor(200);
	}

	private static byte[] asset(String name) throws Exception {
		// Bundled copies are read from the source tree, relative to the directory the tests run
		// in.
		return Files.readAllBytes(Paths.get("src/main/assets", name));
	}

	/** Settings, Reset, then the given entry and OK in its dialog. */
	private void reset(int item) {
		app.tap(R.id.menu_setting_image_view);
		app.tap(R.id.screen_setting_other_reset);
		app.tap(item);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** Pixels in the colour the editor draws marks in. */
	private static int markPixels(View view) {
		AppDriver.idle();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Only exact matches of the mark colour count, so a mark shows as a count above
				// zero.
				count += bitmap.getPixel(x, y) == Color.rgb(19, 219, 96) ? 1 : 0;
			}
		}
		return count;
	}

	/**
	 * Robolectric's WebView has no size, takes no focus and reports keys untaken; a real one gives
	 * size and focus to the View underneath and takes the keys it is sent.
	 */
	@Implements(WebView.class)
	public static class ShadowRealWebView extends ShadowWebView {
		/**
		 * The wrapped WebView, through which the overrides reach View's own code.
		 */
		@RealObject
		private WebView real;

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			// PrivateAccess reaches View's setFrame, so the WebView takes the size layout gives
			// it.
			return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
		}

		@Implementation
		protected boolean requestFocus(int direction, Rect rect) {
			return real.new PrivateAccess().super_requestFocus(direction, rect);
		}

		@Implementation
		protected View findFocus() {
			// The WebView has no focused child, so focus is itself or nothing.
			return real.isFocused() ? real : null;
		}

		@Implementation
		protected boolean dispatchKeyEvent(KeyEvent event) {
			// Every key is taken, as a page would take it, so Ctrl+W has to be caught before the
			// WebView.
			return true;
		}
	}

	@Test
	public void theToolIconListsTheToolsCopiedFromTheAssetsOnTheFirstRun() throws Exception {
		app = new AppDriver().firstRun(null);
		app.tap(R.id.menu_tool_image_view);
		assertTrue(app.activity.getTopScreen() instanceof ToolListScreen);
		List<String> titles = app.rowTitles();
		// The rows are sorted first, as only which tools are listed is tested, not their order.
		Collections.sort(titles);
		assertEquals(Arrays.asList("help.html", "tool.html"), titles);
		// The copied tool.html must match the bundled asset byte for byte.
		assertArrayEquals(asset("tool.html"), Files.readAllBytes(toolFile("tool.html").toPath()));
	}

	@Test
	public void pickingAToolOpensItsPageWithTheEditorBridge() throws Exception {
		app = new AppDriver().firstRun(null);
		WebView webView = openTool("tool.html");
		assertTrue(app.activity.getTopScreen() instanceof BinaryEditScreen);
		// Exactly one tool window sits in the overlay layout.
		assertEquals(1, ((ViewGroup) app.find(R.id.screen_tool_over_layout)).getChildCount());
		assertEquals("tool.html", ((TextView) app.find(R.id.textView)).getText().toString());
		// The page is loaded from the copied file in the tool folder, not from the assets.
		assertEquals("file://" + toolFile("tool.html").getPath(), shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// With no file open, the current window's data is empty hex.
		assertEquals("", bridge(webView).getData(-1));
	}

	@Test
	public void theToolWindowMovesResizesClosesAndOpensAgainWhereItWas() {
		app = new AppDriver().firstRun(null);
		openTool("tool.html");
		View window = app.find(R.id.window_tool_root);
		// Expected geometry: the title-bar drag moves x by 30 and y by 20, the corner drag adds 50
		// to the width and 40 to the height.
		float[] moved = geometry(window);
		moved[0] += 30;
		moved[1] += 20;
		moved[2] += 50;
		moved[3] += 40;
		drag(app.find(R.id.window_tool_title_bar), 30, 20);
		drag(app.find(R.id.drag_button), 50, 40);
		assertArrayEquals(moved, geometry(window), 0);
		app.tap(R.id.close_button);
		// Closing removes the window from the layout.
		assertNull(app.find(R.id.window_tool_root));
		openTool("help.html");
		// Opened again, even for another tool, the window comes back at the moved position and
		// size.
		assertArrayEquals(moved, geometry(app.find(R.id.window_tool_root)), 0);
	}

	@Test
	public void theToolPageReadsFindsAndWritesTheOpenFile() throws Exception {
		// the calls tool.html makes: refresh(), findHex() twice, writeHex(), and its stored search
		JsBinaryEdit ed = start(new byte[] {0x41, 0x0d, 0x0a, 0x42, 0x0d, 0x0a});
		assertEquals("data.bin", ed.getFileName(-1));
		// getData gives lowercase hex, two digits per byte and no spaces.
		assertEquals("410d0a420d0a", ed.getData(-1));
		assertEquals(0, ed.getCursorPosition(-1));
		ed.writeToolData("find", "0d0a");
		// Each search starts one past the cursor: from 1 it finds 0d0a at 1, then from 2 it finds
		// the one at 4.
		ed.setCursorPosition(-1, ed.findData(-1, "0d0a", ed.getCursorPosition(-1) + 1));
		assertEquals(1, ed.getCursorPosition(-1));
		ed.setCursorPosition(-1, ed.findData(-1, "0d0a", ed.getCursorPosition(-1) + 1));
		assertEquals(4, ed.getCursorPosition(-1));
		// writeData overwrites from the cursor at 4: ff00 replaces 0d0a and the length stays six.
		ed.writeData(-1, "ff00");
		assertArrayEquals(new byte[] {0x41, 0x0d, 0x0a, 0x42, (byte) 0xff, 0x00}, app.editorBytes());
		app.tap(R.id.close_button);
		// The stored search survives closing the window and opening the page again.
		assertEquals("0d0a", bridge(openTool("tool.html")).readToolData("find"));
		app.tap(R.id.close_button);
		// Stored data is kept per tool page, so help.html has nothing under find.
		assertNull(bridge(openTool("help.html")).readToolData("find"));
	}

	@Test
	public void theToolPageSelectsCopiesCutsPastesAndMarks() throws Exception {
		JsBinaryEdit ed = start(null);
		BinaryEditView view = app.editView();
		// setData takes spaces between bytes; 01 02 03 04 replaces the window's content.
		ed.setData(-1, "01 02 03 04");
		ed.setCursorPosition(-1, 1);
		ed.startSelect(-1);
		ed.selectNextChar(-1);
		ed.copy(-1);
		assertFalse(view.isSelectMode());
		ed.setCursorPosition(-1, 4);
		// Starting at 1 with one selectNextChar selected bytes 1 and 2, so pasting at 4, the end,
		// appends 02 03.
		ed.paste(-1);
		assertEquals("010203040203", ed.getData(-1));
		ed.setCursorPosition(-1, 3);
		ed.startSelect(-1);
		ed.selectNextChar(-1);
		ed.selectPrevChar(-1);
		// From 3, next then previous leaves byte 3 alone selected, so cut removes 04: 010203040203
		// becomes 0102030203.
		ed.cut(-1);
		assertEquals("0102030203", ed.getData(-1));
		ed.startSelect(-1);
		assertTrue(view.isSelectMode());
		ed.stopSelect(-1);
		assertFalse(view.isSelectMode());
		// Nothing is marked yet, so no pixel has the mark colour.
		assertEquals(0, markPixels(view));
		ed.setMark(-1, 0, 1);
		// After setMark the mark colour appears in the editor's drawing.
		assertTrue(markPixels(view) > 0);
	}

	@Test
	public void theToolPageCountsNamesAndSwitchesWindows() throws Exception {
		// window 0 is the empty one the editor starts with, window 1 the file
		final JsBinaryEdit ed = start(new byte[] {0x7f});
		assertEquals(2, ed.getWindowSize());
		// getIndex("-1") resolves to the current window, the file at index 1.
		assertEquals(1, ed.getIndex("-1"));
		// The id of window 0 maps back to index 0.
		assertEquals(0, ed.getIndex(ed.getWindowID(0)));
		assertEquals("7f", ed.getData(1));
		// Switching to window 0 shows its empty content in the editor.
		assertTrue(onBridgeThread(() -> ed.setActiveWindow(0)));
		assertEquals(0, app.editorBytes().length);
		// -1 is the current window, as in every other call
		assertTrue(onBridgeThread(() -> ed.setActiveWindow(-1)));
		// Activating the current window changes nothing: index 0 stays current.
		assertEquals(0, ed.getIndex("-1"));
	}

	@Test
	public void resetToolsPutsTheBundledPagesBack() throws Exception {
		app = new AppDriver().firstRun(null);
		// tool.html is overwritten and help.html deleted, so the reset has to both replace and
		// recreate files.
		Files.write(toolFile("tool.html").toPath(), "<p>mine</p>".getBytes());
		assertTrue(toolFile("help.html").delete());
		reset(R.id.screen_setting_reset_tool);
		assertArrayEquals(asset("tool.html"), Files.readAllBytes(toolFile("tool.html").toPath()));
		assertArrayEquals(asset("help.html"), Files.readAllBytes(toolFile("help.html").toPath()));
	}

	@Test
	public void resetWindowClosesTheToolWindowAndForgetsWhereItWas() {
		app = new AppDriver().firstRun(null);
		openTool("tool.html");
		// The geometry at first opening, which the reset must bring back.
		float[] first = geometry(app.find(R.id.window_tool_root));
		drag(app.find(R.id.window_tool_title_bar), 30, 20);
		reset(R.id.screen_setting_reset_window);
		// Two backs leave the reset and settings screens for the editor.
		app.back();
		app.back();
		assertTrue(app.activity.getTopScreen() instanceof BinaryEditScreen);
		// The reset itself closed the tool window.
		assertNull(app.find(R.id.window_tool_root));
		openTool("tool.html");
		assertArrayEquals(first, geometry(app.find(R.id.window_tool_root)), 0);
	}

	@Test
	@Config(shadows = ShadowRealWebView.class)
	public void ctrlWMovesTheFocusBetweenEditorAndToolWindow() {
		app = new AppDriver().firstRun(null);
		WebView webView = openTool("tool.html");
		// With ShadowRealWebView the WebView takes focus when the tool opens.
		assertTrue(webView.isFocused());
		pressCtrlW();
		// Ctrl+W alternates focus: to the editor, then back to the page, though the WebView takes
		// every key.
		assertTrue(app.editView().isFocused());
		pressCtrlW();
		assertTrue(webView.isFocused());
	}

	@Test
	public void aWindowIndexPastTheLastWindowIsIgnored() throws Exception {
		final JsBinaryEdit ed = start(new byte[] {0x7f});
		// Index 2 is one past the last window: reads give empty hex, cursor -1 and an empty id.
		assertEquals("", ed.getData(2));
		assertEquals(-1, ed.getCursorPosition(2));
		assertEquals("", ed.getWindowID(2));
		assertEquals(-1, ed.getIndex("JsBinaryEditor:0"));
		ed.setData(2, "00");
		// setData and setActiveWindow on index 2 leave the file's single byte as it was.
		assertTrue(onBridgeThread(() -> ed.setActiveWindow(2)));
		assertArrayEquals(new byte[] {0x7f}, app.editorBytes());
	}

	@Test
	public void hexThatIsNotWholeBytesIsSkippedRefusedOrEmptiesTheWindow() throws Exception {
		JsBinaryEdit ed = start(new byte[] {0x12, 0x34});
		// find wants two digits at least; write skips what is no hex digit; set replaces the
		// file with nothing when the hex is not whole bytes
		assertEquals(-1, ed.findData(-1, "1", 0));
		ed.writeData(-1, "a-b");
		// The dash is skipped and a, b form the byte ab, written over 12 at the cursor; 34 stays.
		assertEquals("ab34", ed.getData(-1));
		ed.setData(-1, "12 3");
		// 12 3 leaves three digits once the space goes, one short of two whole bytes.
		assertEquals("", ed.getData(-1));
	}

	@Test
	public void findStopsAtTheEndOfTheFile() throws Exception {
		JsBinaryEdit ed = start(new byte[] {0x41, 0x0a});
		// a match that would run past the last byte is none (the end marker is no 00 byte)
		assertEquals(1, ed.findData(-1, "0a", 0));
		// 0a is the last byte, at index 1; 0a00 and 0a0000 need one and two bytes past the end of
		// the two-byte file.
		assertEquals(-1, ed.findData(-1, "0a00", 0));
		assertEquals(-1, ed.findData(-1, "0a0000", 0));
	}
}
