/*
 * Drives the editor through its Google Drive root in the file explorer, against a local Drive v2
 * server started fresh for each test and stopped after it. setUp seeds the root with b.bin, the
 * folder dir holding inner.bin, and an empty a.bin, registers one device account and runs the
 * app's first start. Each test then signs in through signIn, which opens the explorer from the
 * File menu and answers the account chooser, and waits with waitForRows until the listing shows.
 * Assertions check both what the explorer lists and what the server holds afterwards, looked up by
 * title through find and content.
 */
package net.jallanor.binaryeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.services.drive.model.File;

import net.jallanor.binaryeditor.screen.BaseMenuScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.drive.DriveServer;

/** The explorer's Google Drive root (File menu, Open) against the local Drive v2 server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleDriveTest {
	/**
	 * Registered with the AccountManager in setUp and returned as the chooser's answer in signIn,
	 * so the chosen account is one the device holds.
	 */
	private static final String ACCOUNT = "user@example.com";
	/**
	 * Title of the explorer's Google Drive root row; waitForRows anchors on it, as the Drive
	 * listing is shown in the rows right after it.
	 */
	private static final String DRIVE = "Google Drive";
	private DriveServer drive;
	private AppDriver app;
	/**
	 * Id the server gave the folder dir; tests compare it with a parent or a renamed entry to show
	 * the same Drive object was used.
	 */
	private String dirId;

	@Before
	public void setUp() throws Exception {
		drive = DriveServer.start();
		// The listing tests then fail if only the first list page is read.
		drive.setPageSize(2); // the root's three entries come on two pages
		drive.add("root", "b.bin", new byte[] {1, 2});
		// Null content makes dir a folder, and its returned id serves as the parent of inner.bin
		// next.
		dirId = drive.add("root", "dir", null);
		drive.add(dirId, "inner.bin", new byte[] {3});
		// The rows the tests expect later (dir, a.bin, b.bin) are not in the order the entries are
		// added here.
		drive.add("root", "a.bin", new byte[0]);
		// The device's Google account, the one the chooser offers.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
		// Starts the app with no file to open.
		app = new AppDriver().firstRun(null);
	}

	@After
	public void tearDown() {
		// aFailedListShowsItsErrorDialog stops the server itself, so there stop runs a second
		// time.
		drive.stop();
	}

	@Test
	public void signingInListsTheDriveRootPageByPage() {
		signIn();
		// OneDrive, the next root, must follow b.bin directly, so both pages were read and no
		// entry shows twice.
		assertTrue(waitForRows(DRIVE, "dir", "a.bin", "b.bin", "OneDrive"));
	}

	@Test
	public void aFileOnTheDriveOpensInTheEditor() {
		signIn();
		waitForRows(DRIVE, "dir", "a.bin", "b.bin");
		app.tapRow("b.bin");
		// Waits for b.bin's two bytes to reach the editor before they are compared.
		assertTrue(app.waitForLength(2));
		assertArrayEquals(new byte[] {1, 2}, app.editorBytes());
		assertEquals("b.bin", app.editScreen().getCurrentBinaryFileData().getFileName());
	}

	@Test
	public void anEmptyFileOpensWithoutADownload() {
		signIn();
		waitForRows(DRIVE, "dir", "a.bin");
		app.tapRow("a.bin");
		// An empty file gives no byte count to wait for, so the wait is on the editor naming a.bin
		// instead.
		assertTrue(AppDriver.waitUntil(() -> app.editScreen() != null && "a.bin".equals(app.editScreen().getCurrentBinaryFileData().getFileName())));
		// No alert may be shown for the zero-byte file.
		assertNull(AppDriver.latestAlert());
	}

	@Test
	public void saveUploadsTheEditedBytesToTheSameFile() {
		openB();
		// Typing F twice edits the opened bytes; the next assertion only needs them to differ from
		// the downloaded {1, 2}.
		app.pressKeys(KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_F);
		byte[] edited = app.editorBytes();
		assertFalse(Arrays.equals(new byte[] {1, 2}, edited));
		app.fileMenu(R.string.menu_file_save);
		// The file is looked up by title; saving in place keeps it, so the content under this id
		// is what the upload changed.
		String id = drive.find("b.bin").getId();
		assertTrue(AppDriver.waitUntil(() -> Arrays.equals(edited, drive.content(id))));
		// The server's recorded size must follow the upload's length as well as its content.
		assertEquals(Long.valueOf(edited.length), drive.find("b.bin").getFileSize());
	}

	@Test
	public void saveAsWritesANewFileIntoTheChosenFolder() {
		openB();
		app.fileMenu(R.string.menu_file_save_as_name);
		// Save As opens a folder chooser: the Drive root row, then dir, then Done pick dir as the
		// target before the name is asked.
		app.tapRow(DRIVE);
		waitForRows(DRIVE, "dir");
		app.tapRow("dir");
		app.tap(R.id.footer_folder_select_screen_done_textView);
		AppDriver.answerName("copy.bin");
		// find returns null until copy.bin exists, and the short circuit keeps content from being
		// read before then.
		assertTrue(AppDriver.waitUntil(() -> drive.find("copy.bin") != null && drive.content(drive.find("copy.bin").getId()).length == 2));
		File copy = drive.find("copy.bin");
		// The first parent must be dir, the folder tapped in the chooser.
		assertEquals(dirId, copy.getParents().get(0).getId());
		assertArrayEquals(new byte[] {1, 2}, drive.content(copy.getId()));
		// After Save As the editor's file is the new copy, not b.bin.
		assertEquals("copy.bin", app.editScreen().getCurrentBinaryFileData().getFileName());
	}

	@Test
	public void newFolderIsMadeInTheSelectedFolder() {
		signIn();
		waitForRows(DRIVE, "dir");
		// No row is tapped before New folder, so the selection is still the Drive root and the
		// folder is made there.
		app.tap(R.id.footer_folder_select_screen_new_folder_imageView);
		AppDriver.answerName("made");
		// The expected rows put made after the folder dir and before the file a.bin.
		assertTrue(waitForRows(DRIVE, "dir", "made", "a.bin"));
		assertEquals(DriveServer.FOLDER, drive.find("made").getMimeType());
		// The parent's isRoot flag confirms the folder was created at the Drive root.
		assertTrue(drive.find("made").getParents().get(0).getIsRoot());
	}

	@Test
	public void renameChangesTheTitleOnTheDrive() {
		signIn();
		waitForRows(DRIVE, "dir");
		// Tapping dir selects it, and the footer's Rename acts on the selected row.
		app.tapRow("dir");
		app.tap(R.id.footer_folder_select_screen_rename_imageView);
		AppDriver.answerName("renamed");
		assertTrue(waitForRows(DRIVE, "renamed", "a.bin"));
		// The same id under the new title shows the folder was renamed in place, not replaced.
		assertEquals(dirId, drive.find("renamed").getId());
		assertNull(drive.find("dir"));
	}

	@Test
	public void deleteRemovesTheFolderAndWhatIsInIt() {
		signIn();
		waitForRows(DRIVE, "dir");
		app.tapRow("dir");
		app.tap(R.id.footer_folder_select_screen_delete_imageView);
		// The positive button confirms the delete dialog.
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitForRows(DRIVE, "a.bin", "b.bin"));
		assertNull(drive.find("dir"));
		// inner.bin gone too shows the folder's content was removed with it.
		assertNull(drive.find("inner.bin"));
	}

	@Test
	public void longPressOnTheRootSignsOut() {
		signIn();
		waitForRows(DRIVE, "dir");
		// A long click on the Drive root brings up the sign-out dialog, whose message is checked
		// below.
		app.row(DRIVE).performLongClick();
		AlertDialog dialog = AppDriver.latestAlert();
		assertEquals(app.activity.getString(R.string.screen_file_explore_sign_out_msg), shadowOf(dialog).getMessage().toString());
		// Without any tap on the dialog, the rows under the root are expected to be gone, the root
		// row followed directly by OneDrive.
		assertTrue(waitForRows(DRIVE, "OneDrive"));
		app.tapRow(DRIVE);
		// Tapping the root again starts the account chooser with request code 100, as in signIn,
		// so no account is remembered.
		assertEquals(100, shadowOf(app.activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aFailedListShowsItsErrorDialog() {
		// With the server down the list request fails, so the explorer's list error dialog is the
		// expected result.
		drive.stop(); // as with no network
		signIn();
		assertTrue(AppDriver.waitUntil(() -> AppDriver.latestAlert() != null));
		assertEquals(app.activity.getString(R.string.error_dialog_get_file_list_error_msg), shadowOf(AppDriver.latestAlert()).getMessage().toString());
	}

	@Test
	public void grantingAccessWhenAskedOpensTheRootAgain() {
		// With consent required for this account, the sign-in ends in the consent screen checked
		// below instead of a listing.
		GoogleAuthUtil.requireConsent(ACCOUNT);
		signIn();
		// The consent screen is started with request code 101.
		assertTrue(AppDriver.waitUntil(() -> {
			// peek leaves the intent queued, so the get below takes the same one once the wait
			// succeeds.
			ShadowActivity.IntentForResult next = shadowOf(app.activity).peekNextStartedActivityForResult();
			return next != null && next.requestCode == 101;
		}));
		ShadowActivity.IntentForResult consent = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.intent.getAction());
		// Returning RESULT_OK from the consent screen must lead to the full root listing.
		shadowOf(app.activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
		assertTrue(waitForRows(DRIVE, "dir", "a.bin", "b.bin"));
	}

	/** File menu, Open, the Google Drive root, and the account chooser answered. */
	private void signIn() {
		app.fileMenu(R.string.menu_file_open);
		app.tapRow(DRIVE);
		// The chooser is the next activity started for a result; tapping the root starts it with
		// request code 100.
		ShadowActivity.IntentForResult chooser = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(100, chooser.requestCode);
		// Answers with the same intent the chooser got, carrying the account name as an account
		// chooser returns it.
		shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
	}

	private void openB() {
		signIn();
		waitForRows(DRIVE, "dir", "a.bin", "b.bin");
		app.tapRow("b.bin");
		// Waits for b.bin's two bytes to load, so later edits and saves act on the downloaded
		// content.
		app.waitForLength(2);
	}

	private BaseMenuScreen menu() {
		// Every wait here runs while an explorer or folder chooser is on top; any other top screen
		// would fail this cast.
		return (BaseMenuScreen) app.activity.getTopScreen();
	}

	/** Waits until the rows from the first title on are these. */
	private boolean waitForRows(String... titles) {
		return AppDriver.waitUntil(() -> {
			List<String> rows = new ArrayList<>();
			for (BaseMenuScreen.MenuItemData item : menu().getItemDataList()) {
				rows.add(item.getTitle());
			}
			// The match starts at the first row titled titles[0] and needs the titles as one run;
			// e.g. rows [Internal storage, Selected folder, Google Drive, dir, a.bin, b.bin,
			// OneDrive] with titles (Google Drive, dir) give from = 2 and compare rows 2 and 3.
			int from = rows.indexOf(titles[0]);
			// The size check comes first so subList never runs past the end while the listing is
			// still shorter than expected.
			return from >= 0 && rows.size() >= from + titles.length && rows.subList(from, from + titles.length).equals(Arrays.asList(titles));
		});
	}
}
