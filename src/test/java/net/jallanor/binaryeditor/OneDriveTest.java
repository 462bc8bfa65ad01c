/*
 * Each test starts a fresh OneDriveServer whose root holds a folder docs and a three-byte file
 * a.bin, starts the app once on first need, and then drives the explorer or editor as a user
 * would. tearDown closes the server afterwards. Sign-in goes through signIn and authorize. Tapping
 * the OneDrive row starts an activity for result with request code 200. The test builds that
 * activity itself, feeds the server's redirect to its web view client, and hands the result back
 * to MainActivity. Outcomes are checked against the server's in-memory drive through content and
 * list. Since app requests land after the tap returns, checks poll with AppDriver.waitUntil.
 */
package net.jallanor.binaryeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import net.jallanor.fileexplore.activity.OneDriveAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import loopback.onedrive.OneDriveServer;

/** The explorer's OneDrive root against the loopback stand-in of Microsoft sign-in and Graph. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneDriveTest {
	/**
	 * The bytes of the root's a.bin; editor and server contents are compared against this array.
	 */
	private static final byte[] A_BIN = {1, 2, 3};

	private OneDriveServer server;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// start() routes the three Microsoft hosts to the local server, so it must run before the
		// app makes any request; close() in tearDown removes those routes again.
		server = new OneDriveServer().start();
		server.addFolder("", "docs");
		server.addFile("", "a.bin", A_BIN);
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void signingInListsTheRoot() throws Exception {
		explorer(R.string.menu_file_open);
		signIn();
		// The explorer's four fixed roots come first, then the OneDrive root's children in the
		// order the server made them (folder docs before file a.bin).
		assertEquals(Arrays.asList("Internal storage", "Selected folder", "Google Drive", "OneDrive", "docs", "a.bin"), app.rowTitles());
	}

	@Test
	public void openingAFileShowsItsBytes() throws Exception {
		openABin();
		assertEquals("a.bin", app.editScreen().getCurrentBinaryFileData().getFileName());
	}

	@Test
	public void savingWritesTheEditedBytesBack() throws Exception {
		openABin();
		// The cursor sits on byte 0, value 01, and F overwrites its upper nibble: 01 becomes F1,
		// as the next assertion checks.
		app.pressKeys(KeyEvent.KEYCODE_F);
		byte[] edited = app.editorBytes();
		assertEquals((byte) 0xf1, edited[0]);
		app.fileMenu(R.string.menu_file_save);
		// The menu tap returns before the upload is done, so the server's copy of a.bin is polled
		// until it matches.
		assertTrue(AppDriver.waitUntil(() -> Arrays.equals(edited, server.content("a.bin"))));
	}

	@Test
	public void savingAsMakesANewFileInTheChosenFolder() throws Exception {
		openABin();
		app.fileMenu(R.string.menu_file_save_as_name);
		// Signing in from openABin carries over, so the folder chooser lists the OneDrive root's
		// children without another sign-in.
		tapAndWait("OneDrive", "docs");
		app.tapRow("docs");
		app.tap(R.id.footer_folder_select_screen_done_textView);
		AppDriver.answerName("copy.bin");
		assertTrue(AppDriver.waitUntil(() -> Arrays.equals(A_BIN, server.content("docs/copy.bin"))));
		// This second save-as opens OneDrive but does not enter docs, so done saves into the root.
		// The editor's file name then follows this latest save.
		app.fileMenu(R.string.menu_file_save_as_name);
		tapAndWait("OneDrive", "docs");
		app.tap(R.id.footer_folder_select_screen_done_textView);
		AppDriver.answerName("my data.bin"); // into the root, where the space stays a space too
		assertTrue(AppDriver.waitUntil(() -> Arrays.equals(A_BIN, server.content("my data.bin"))));
		assertEquals("my data.bin", app.editScreen().getCurrentBinaryFileData().getFileName());
	}

	@Test
	public void newFolderAppearsInTheRootAndInAFolder() throws Exception {
		explorer(R.string.menu_file_edit_folder);
		signIn();
		app.tap(R.id.footer_folder_select_screen_new_folder_imageView);
		AppDriver.answerName("new");
		assertTrue(AppDriver.waitUntil(() -> app.rowTitles().contains("new")));
		// list appends "/" to folder names, and new items come last, so the fresh folder follows
		// a.bin.
		assertEquals(Arrays.asList("docs/", "a.bin", "new/"), server.list(""));
		app.tapRow("docs");
		app.tap(R.id.footer_folder_select_screen_new_folder_imageView);
		AppDriver.answerName("inner");
		assertTrue(AppDriver.waitUntil(() -> app.rowTitles().contains("inner")));
		assertEquals(Arrays.asList("inner/"), server.list("docs"));
	}

	@Test
	public void renamingAFileRenamesItOnTheDrive() throws Exception {
		explorer(R.string.menu_file_edit_folder);
		signIn();
		// a.bin is tapped before the rename icon so that the footer action works on it.
		app.tapRow("a.bin");
		app.tap(R.id.footer_folder_select_screen_rename_imageView);
		AppDriver.answerName("b.bin");
		assertTrue(AppDriver.waitUntil(() -> app.rowTitles().contains("b.bin")));
		assertEquals(Arrays.asList("docs/", "b.bin"), server.list(""));
	}

	@Test
	public void deletingAFileRemovesItFromTheDrive() throws Exception {
		explorer(R.string.menu_file_edit_folder);
		signIn();
		app.tapRow("a.bin");
		app.tap(R.id.footer_folder_select_screen_delete_imageView);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.waitUntil(() -> !app.rowTitles().contains("a.bin")));
		assertEquals(Arrays.asList("docs/"), server.list(""));
	}

	@Test
	public void signingOutForgetsTheAccount() throws Exception {
		explorer(R.string.menu_file_open);
		signIn();
		// A long click on the signed-in OneDrive row asks to sign out; the alert text is checked
		// before confirming.
		app.row("OneDrive").performLongClick();
		AppDriver.idle();
		assertEquals(app.activity.getString(R.string.screen_file_explore_sign_out_one_drive_msg), AppDriver.alertMessage());
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.back();
		explorer(R.string.menu_file_open);
		app.tapRow("OneDrive");
		// After signing out, tapping OneDrive again starts the auth activity with request code 200
		// rather than listing files, which shows the account was dropped.
		assertEquals(200, shadowOf(app.activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aRefusedCodeShowsTheSignInError() throws Exception {
		explorer(R.string.menu_file_open);
		app.tapRow("OneDrive");
		Intent started = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		// This code was never issued by the server, so the token exchange is refused with 400. The
		// explorer then shows the auth error and keeps only the four fixed roots.
		authorize(started, "https://login.microsoftonline.com/common/oauth2/nativeclient?code=M.forged");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.latestAlert() != null));
		assertEquals(app.activity.getString(R.string.error_dialog_auth_error_msg), AppDriver.alertMessage());
		assertEquals(Arrays.asList("Internal storage", "Selected folder", "Google Drive", "OneDrive"), app.rowTitles());
	}

	@Test
	public void anExpiredTokenIsRefreshedBeforeTheNextRequest() throws Exception {
		// With a one-second token lifetime, the 1100 ms sleep below outlives the sign-in token.
		// Opening docs then only works, with no alert shown, if the app first trades its refresh
		// token for a new one.
		server.tokenLifetime = 1;
		server.addFile("docs", "inner.bin", A_BIN);
		explorer(R.string.menu_file_open);
		signIn();
		Thread.sleep(1100);
		tapAndWait("docs", "inner.bin");
		assertNull(AppDriver.latestAlert());
	}

	//---- driving the explorer as a user

	/** Starts the app, signs in from the Open explorer and opens a.bin from the OneDrive root. */
	private void openABin() throws Exception {
		explorer(R.string.menu_file_open);
		signIn();
		app.tapRow("a.bin");
		assertTrue(AppDriver.waitUntil(() -> Arrays.equals(A_BIN, app.editorBytes())));
	}

	/** Starts the app (the first time) and opens the explorer from the File menu. */
	private void explorer(int item) {
		if (app == null) {
			// firstRun(null) starts with no file open; later calls in the same test reuse this
			// app.
			app = new AppDriver().firstRun(null);
		}
		app.fileMenu(item);
	}

	private void tapAndWait(String title, String shown) {
		app.tapRow(title);
		assertTrue(AppDriver.waitUntil(() -> app.rowTitles().contains(shown)));
	}

	/** Taps the signed-out OneDrive root and signs in on the page the auth activity loads. */
	private void signIn() throws Exception {
		app.tapRow("OneDrive");
		// The started intent is popped from Robolectric's record, and its request code must be 200
		// for the result to be routed back.
		ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(200, started.requestCode);
		authorize(started.intent, null);
		assertTrue(AppDriver.waitUntil(() -> app.rowTitles().contains("a.bin")));
	}

	/**
	 * Runs the auth activity the explorer started. Its web view loads the authorize page, which
	 * ends in a redirect to the nativeclient URL (or to the given one); the web view reports that
	 * page finished, and the activity's result goes back to MainActivity.
	 */
	private void authorize(Intent started, String redirect) throws Exception {
		Activity auth = Robolectric.buildActivity(OneDriveAuthActivity.class, started).setup().get();
		WebView web = auth.findViewById(net.jallanor.fileexplore.R.id.dialog_onedrive_auth_web);
		if (redirect == null) {
			// With no redirect given, the authorize URL the web view was told to load is fetched
			// without following redirects. This way the 302's Location, the nativeclient URL
			// carrying a fresh code, can be read directly.
			HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
			page.setInstanceFollowRedirects(false);
			assertEquals(302, page.getResponseCode());
			redirect = page.getHeaderField("Location");
		}
		// Robolectric's web view loads no pages, so the test calls onPageFinished with the
		// redirect URL itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
		// The auth activity must finish once it sees the redirect; its result code and intent are
		// then delivered to MainActivity as the answer to the started intent.
		assertTrue(auth.isFinishing());
		shadowOf(app.activity).receiveResult(started, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
	}
}
