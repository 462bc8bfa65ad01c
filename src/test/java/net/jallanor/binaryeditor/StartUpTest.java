/*
 * Checks how the app starts: the first run through the consent, terms and permission steps into
 * the editor with a given file, the dialogs that end the app when the terms or a permission are
 * refused, a later launch that goes straight to the editor, and the question asked before back
 * leaves the last screen. Sample files are written into a temporary folder and opened through a
 * file Uri.
 */
package net.jallanor.binaryeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpTest {
	/**
	 * Six bytes with a zero, 0x7f, 0xff and printable ASCII; their count is what the load waits
	 * for.
	 */
	private static final byte[] BYTES = {0x00, 0x7f, (byte) 0xff, 'h', 'e', 'x'};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File sample() throws Exception {
		File file = new File(folder.getRoot(), "given.bin");
		Files.write(file.toPath(), BYTES);
		return file;
	}

	@Test
	public void firstRunGoesThroughConsentTermsAndPermissionsToTheEditorWithTheGivenFile() throws Exception {
		AppDriver app = new AppDriver().firstRun(Uri.fromFile(sample()));
		assertNotNull(app.editScreen());
		assertTrue(app.waitForLength(BYTES.length));
		boolean launchLogged = false;
		// Analytics events appear in Robolectric's log under this tag; the launch is found by its
		// event type and the launch label in its text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			launchLogged |= item.msg.startsWith("select_content") && item.msg.contains("アプリ起動");
		}
		assertTrue(launchLogged);
	}

	@Test
	public void decliningTheTermsEndsInTheDialogThatClosesTheApp() {
		AppDriver app = new AppDriver().launch(null);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE); // consent: personalised ads
		AppDriver.tapDialogButton(AlertDialog.BUTTON_NEGATIVE); // terms: decline
		assertClosesOnOk(app);
	}

	@Test
	public void refusingAPermissionEndsInTheDialogThatClosesTheApp() {
		AppDriver app = new AppDriver().launch(null);
		// Here consent is answered with the negative button and the terms accepted, so it is the
		// refused permissions that end the run.
		AppDriver.tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Refuses the permission request.
		app.grantPermissions(false);
		assertClosesOnOk(app);
	}

	private void assertClosesOnOk(AppDriver app) {
		assertNull(app.editScreen());
		// The app keeps running while the closing dialog shows; only its OK finishes the activity.
		assertFalse(app.activity.isFinishing());
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void aSecondLaunchOpensTheEditorAtOnceWithTheFileItIsGiven() throws Exception {
		// A complete first run and its destroyed activity come first, so the next launch starts
		// with the first-run steps already done.
		new AppDriver().firstRun(null).controller.pause().stop().destroy();
		AppDriver app = new AppDriver().launch(Uri.fromFile(sample()));
		assertNotNull(app.editScreen());
		// No dialog shows on the second launch.
		assertNull(AppDriver.latestAlert());
		assertTrue(app.waitForLength(BYTES.length));
		assertArrayEquals(BYTES, app.editorBytes());
		assertEquals("given.bin", app.editScreen().getCurrentBinaryFileData().getFileName());
	}

	@Test
	public void backOnTheLastScreenAsksBeforeTheAppEnds() {
		AppDriver app = new AppDriver().firstRun(null);
		// Back on the only screen asks first instead of finishing at once.
		app.back();
		assertFalse(app.activity.isFinishing());
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.activity.isFinishing());
	}
}
