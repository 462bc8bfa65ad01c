package net.jallanor.binaryeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;


import net.jallanor.binaryeditor.screen.BinaryEditScreen;
import net.jallanor.binaryeditor.view.BinaryEditView;
import net.jallanor.util.screen.BaseScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as a user does: MainActivity from its launcher intent, then the first-run
 * steps (consent form, terms dialog, permissions) answered through the real dialogs.
 */
public class AppDriver {
	public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};

	public ActivityController<MainActivity> controller;
	public MainActivity activity;

	public static Intent launcherIntent(Uri data) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName("net.jallanor.binaryeditor", MainActivity.class.getName());
		if (data != null) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(data);
		}
		return intent;
	}

	public AppDriver launch(Uri data) {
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
		tapDialogButton(AlertDialog.BUTTON_NEGATIVE); // consent form: non-personalised ads
		tapDialogButton(AlertDialog.BUTTON_POSITIVE); // terms: agree
		grantPermissions(true);
		return waitForEditor();
	}

	/** Answers the permission request the way the system dialog would. */
	public void grantPermissions(boolean grant) {
		if (grant) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		}
		int[] results = new int[PERMISSIONS.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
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
		for (int i = 0; i < 400; i++) {
			idleFor(100);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	public BinaryEditScreen editScreen() {
		BaseScreen screen = activity.getTopScreen();
		return screen instanceof BinaryEditScreen ? (BinaryEditScreen) screen : null;
	}

	public BinaryEditView editView() {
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
}
