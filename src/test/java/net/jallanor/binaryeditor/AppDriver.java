/*
 * Test helper that drives MainActivity under Robolectric with real intents, taps and keys. Its
 * state is the controller and the activity, set by launch; every other instance method needs
 * launch (or firstRun) to have run first. Almost every action ends with idle, so the looper has
 * run what the action posted before the next check. waitUntil is the shared wait for work on
 * worker threads: it advances the looper and sleeps in real time. Finders such as row and editView
 * read the screen that is on top now.
 */
package net.jallanor.binaryeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import net.jallanor.binaryeditor.screen.BinaryEditScreen;
import net.jallanor.binaryeditor.view.BinaryEditView;
import net.jallanor.util.screen.BaseScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as a user does: MainActivity from its launcher intent, then the first-run
 * steps (consent form, terms dialog, permissions) answered through the real dialogs.
 */
public class AppDriver {
	/**
	 * Granted together, and answered as one result array in grantPermissions, one entry per name.
	 */
	public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};

	public ActivityController<MainActivity> controller;
	public MainActivity activity;

	public static Intent launcherIntent(Uri data) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The explicit class name lets Robolectric start MainActivity; the package must match the
		// application's own.
		intent.setClassName("net.jallanor.binaryeditor", MainActivity.class.getName());
		if (data != null) {
			// A Uri turns the launch into ACTION_VIEW with that data, the way another app hands
			// over a file to open.
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(data);
		}
		return intent;
	}

	public AppDriver launch(Uri data) {
		// setup() moves the activity through create, start, resume and visible; idle then runs
		// what start-up posted.
		controller = Robolectric.buildActivity(MainActivity.class, launcherIntent(data)).setup();
		activity = controller.get();
		idle();
		return this;
	}

	/** Runs what is due on the main looper, and what a delay of the given time makes due. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AlertDialog latestAlert() {
		// The idle comes first, so a dialog posted by the last action is already showing; null
		// when the latest dialog is not an AlertDialog or has closed, and callers that use the
		// result then fail with a NullPointerException.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** Taps a button of the dialog on top. */
	public static void tapDialogButton(int which) {
		AlertDialog dialog = latestAlert();
		dialog.getButton(which).performClick();
		idle();
	}

	/** The first run: consent, terms, permissions, then waits for the editor. */
	public AppDriver firstRun(Uri data) {
		launch(data);
		// Each dialog appears only after the one before it has been answered, so the order of
		// these steps is fixed.
		tapDialogButton(AlertDialog.BUTTON_NEGATIVE); // consent form: non-personalised ads
		tapDialogButton(AlertDialog.BUTTON_POSITIVE); // terms: agree
		grantPermissions(true);
		return waitForEditor();
	}

	/** Answers the permission request the way the system dialog would. */
	public void grantPermissions(boolean grant) {
		if (grant) {
			// Granting in the shadow application makes later permission checks pass; refusing
			// leaves them denied.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		}
		int[] results = new int[PERMISSIONS.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		// Robolectric shows no system dialog, so the result is given straight to the activity's
		// callback.
		activity.onRequestPermissionsResult(0xFF00, PERMISSIONS, results);
		idle();
	}

	/** Lets the start-up screen's minimum time and its background preparation pass. */
	public AppDriver waitForEditor() {
		waitUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return editScreen() != null;
			}
		});
		return this;
	}

	/** Runs the main looper, and lets worker threads go on, until the condition holds (at most 20 s). */
	public static boolean waitUntil(BooleanSupplier condition) {
		// 400 rounds of 100 ms looper time and a 50 ms real sleep: about 20 s of real waiting and
		// 40 s of looper time at most.
		for (int i = 0; i < 400; i++) {
			idleFor(100);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// Looper time alone does not run worker threads; the real sleep lets them make
				// progress.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// The interrupt flag is set again for later code, and the wait goes on.
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	public BinaryEditScreen editScreen() {
		BaseScreen screen = activity.getTopScreen();
		// Null while the start-up screen or any other screen is on top.
		return screen instanceof BinaryEditScreen ? (BinaryEditScreen) screen : null;
	}

	public BinaryEditView editView() {
		// Throws a NullPointerException when the editor is not on top.
		return editScreen().getCurrentBinaryFileData().getBinaryEditView();
	}

	/** The open window's bytes; empty while a load is refilling the view. */
	public byte[] editorBytes() {
		try {
			return editView().getBinaryData(null);
		} catch (NegativeArraySizeException e) {
			return new byte[0];
		}
	}

	/** Presses and releases a key on the activity, with the given meta state. */
	public void pressKey(int keyCode, int meta) {
		long now = SystemClock.uptimeMillis();
		// Both events carry the same times and go through dispatchKeyEvent, so the activity's key
		// shortcuts see them as a real press would.
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
		idle();
	}

	/** Presses and releases each key in turn, with no meta state. */
	public void pressKeys(int... keyCodes) {
		for (int keyCode : keyCodes) {
			pressKey(keyCode, 0);
		}
	}

	/** Back, as the system hands it to the activity. */
	public void back() {
		// Only a down event, handed straight to onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The view of the screen on top (or of the layer over it) with the id. */
	public View find(int id) {
		return activity.findViewById(id);
	}

	/** Taps a view by its id; it must be showing. */
	public void tap(int id) {
		View view = find(id);
		// performClick would fire on a hidden view too; this check makes the test fail where a
		// user could not tap.
		if (view.getVisibility() != View.VISIBLE) {
			throw new AssertionError("not showing: " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
		idle();
	}

	/** The menu list (screen_base_menu's RecyclerView) of the screen on top, or null. */
	private RecyclerView menuList() {
		return activity.getTopScreen().getRootView().findViewById(R.id.screen_base_menu_recycle_view);
	}

	/** The titles of the rows the menu list on top shows now, in order. */
	public List<String> rowTitles() {
		List<String> titles = new ArrayList<>();
		RecyclerView list = menuList();
		// Only the rows laid out now are children, so rows scrolled out of view are missing from
		// the list.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.base_menu_item_title)).getText().toString());
		}
		return titles;
	}

	/** The row of the menu list on top with the title, scrolled to as a user would; waits for it (at most 20 s). */
	public View row(String title) {
		View[] found = new View[1];
		// The array lets the lambda hand back the row it found.
		waitUntil(() -> (found[0] = findRow(title)) != null);
		if (found[0] == null) {
			throw new AssertionError("no row " + title + " in " + rowTitles());
		}
		return found[0];
	}

	/** The row as shown, else scrolls the list to each position in turn until it shows; null if it never does. */
	private View findRow(String title) {
		RecyclerView list = menuList();
		// Scrolls to positions 0, 1, 2 and so on, checking after each; with 10 items, i reaches 10
		// after the scroll to 9 and null is returned.
		for (int i = 0; list != null; i++) {
			int index = rowTitles().indexOf(title);
			if (index >= 0) {
				// rowTitles reads the children in order, so the title's index is also the child's
				// index.
				return list.getChildAt(index);
			}
			if (i == list.getAdapter().getItemCount()) {
				return null;
			}
			list.scrollToPosition(i);
			idle();
		}
		return null;
	}

	/** Taps the row of the menu list on top with the title. */
	public void tapRow(String title) {
		row(title).performClick();
		idle();
	}

	public void tapRow(int titleId) {
		tapRow(activity.getString(titleId));
	}

	/** The File icon of the editor, then the item of the File menu. */
	public void fileMenu(int titleId) {
		tap(R.id.menu_file_image_view);
		tapRow(titleId);
	}

	/** The message the alert on top shows. */
	public static String alertMessage() {
		return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
	}

	/** Types into the dialog on top and taps OK; the box, if given, is set as asked. Returns the text first shown. */
	public static String answerDialog(int textId, String text, int checkBoxId, boolean checked) {
		AlertDialog dialog = latestAlert();
		EditText edit = dialog.findViewById(textId);
		String shown = edit.getText().toString();
		edit.setText(text);
		// A checkBoxId of 0 means the dialog has no box to set.
		if (checkBoxId != 0) {
			((CheckBox) dialog.findViewById(checkBoxId)).setChecked(checked);
		}
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		return shown;
	}

	/** Answers the name dialog on top (new file, folder, save as, rename) with OK; returns the name it showed. */
	public static String answerName(String name) {
		return answerDialog(R.id.dialog_save_as_name_edit_text, name, 0, false);
	}

	/** Waits until the editor is on top and holds this many bytes (at most 20 s); whether it came to. */
	public boolean waitForLength(int length) {
		return waitUntil(() -> {
			try {
				// editorBytes catches only NegativeArraySizeException; other runtime failures
				// during a refill count as not yet here.
				return editScreen() != null && editorBytes().length == length;
			} catch (RuntimeException filling) { // a worker is filling the view
				return false;
			}
		});
	}
}
