/*
 * Robolectric tests that drive the real activity through AppDriver and check the File menu and
 * file explorer jobs against bytes on disk: new, open, save, save as, the window list, close,
 * print, folder editing, a picked document tree and a failed read. Each test must call start
 * first, because it sets the shared app and home fields that every helper reads.
 * QueuingPrintManager and BundleQuery replace platform behaviour for the tests that name them in
 * @Config. FolderProvider serves the temporary folder as documents.
 */
package net.jallanor.binaryeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.view.KeyEvent;
import android.view.View;

import net.jallanor.binaryeditor.screen.fileexplore.FileExploreScreen;
import net.jallanor.binaryeditor.screen.print.TextPrintDocumentAdapter;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/** The file jobs of the File menu and the file explorer, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJobsTest {
	/**
	 * Gives each test a fresh directory, which is deleted afterwards. It holds files kept outside
	 * the program's File folder and is FolderProvider's base.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set only by start; every helper below dereferences it, so calling one before start throws
	 * NullPointerException.
	 */
	private AppDriver app;
	/** The program's File folder, which the explorer's local root lists. */
	private File home;

	/**
	 * Pass null for a plain launch, or a file Uri to launch as if another app sent it. home can be
	 * read only after firstRun has built the activity whose preferences hold the path.
	 */
	private void start(Uri data) {
		app = new AppDriver().firstRun(data);
		home = new File(new PreferenceDataUtil(app.activity).getSaveFileFolderPathName());
	}

	/**
	 * Files.write creates the file or truncates an existing one, so a second call with the same
	 * name replaces its content; no bytes gives an empty file.
	 */
	private File make(File dir, String name, byte... bytes) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/** Opens a file of the program's File folder through File > Open. */
	private void open(String name) {
		// Tapping the inner folder row lists home, and the name row opens the file; the wait
		// follows because the bytes are checked only once the load has finished.
		app.fileMenu(R.string.menu_file_open);
		app.tapRow(R.string.dialog_folder_inner_name);
		app.tapRow(name);
		awaitWindow(name);
	}

	/** Waits until the window of the named file is on top and its bytes are in. */
	private void awaitWindow(String name) {
		// Both conditions are needed: the name can already match while the progress sub-screen is
		// still shown and the bytes are not yet in. The name is the failure message, so a timeout
		// says which file never appeared.
		assertTrue(name, AppDriver.waitUntil(() -> name.equals(fileName()) && !app.editScreen().getBinaryEditProgressSubScreen().isVisible()));
	}

	private String fileName() {
		return app.editScreen().getCurrentBinaryFileData().getFileName();
	}

	private int windows() {
		// The tests expect 1 on a fresh start and 2 after one file is opened, so one window
		// already exists before any file job.
		return app.editScreen().getBinaryFileManager().getBinaryFileDataList().size();
	}

	/** Waits for the dialog with the given title, taps OK and returns its message. */
	private String awaitAlert(int titleId) {
		String title = app.activity.getString(titleId);
		// The title is compared because latestAlert may still be an earlier dialog; contentEquals
		// is used since getTitle gives a CharSequence.
		assertTrue(title, AppDriver.waitUntil(() -> AppDriver.latestAlert() != null
				&& title.contentEquals(shadowOf(AppDriver.latestAlert()).getTitle())));
		// Read before OK is tapped, since tapping the button closes the dialog.
		String message = AppDriver.alertMessage();
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		return message;
	}

	/**
	 * The new window has no folder yet, so its first save opens the explorer instead of writing.
	 */
	@Test
	public void newFileIsAnEmptyWindowWhoseFirstSaveAsksForAFolder() throws Exception {
		start(null);
		app.fileMenu(R.string.menu_file_new);
		AppDriver.answerName("new.bin");
		assertEquals("new.bin", fileName());
		assertEquals(0, app.editorBytes().length);
		assertEquals(2, windows());
		// Two hex digits type one byte: 4 then 1 gives 0x41.
		app.pressKeys(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_1);

		app.fileMenu(R.string.menu_file_save);
		assertTrue(app.activity.getTopScreen() instanceof FileExploreScreen);
		app.tapRow(R.string.dialog_folder_inner_name);
		app.tap(R.id.footer_folder_select_screen_done_textView);
		assertEquals("new.bin", awaitAlert(R.string.common_save_ok_message));
		assertArrayEquals(new byte[]{0x41}, read(new File(home, "new.bin")));
	}

	@Test
	public void openShowsTheBytesOfAFileInTheFileFolder() throws Exception {
		start(null);
		// The bytes span zero, the highest signed byte and 0xff, which Java holds as -1.
		make(home, "open.bin", (byte) 0, (byte) 0x7f, (byte) 0xff);
		open("open.bin");
		assertArrayEquals(new byte[]{0, 0x7f, (byte) 0xff}, app.editorBytes());
		assertEquals(2, windows());
	}

	@Test
	public void aFileFromAnotherAppOpensAtTheFirstLaunchAndThroughANewIntent() throws Exception {
		start(Uri.fromFile(make(folder.getRoot(), "first.bin", (byte) 1, (byte) 2)));
		awaitWindow("first.bin");
		assertArrayEquals(new byte[]{1, 2}, app.editorBytes());

		// A second file sent to the running activity goes through newIntent, not a fresh launch.
		app.controller.newIntent(AppDriver.launcherIntent(Uri.fromFile(make(folder.getRoot(), "next.bin", (byte) 3))));
		awaitWindow("next.bin");
		assertArrayEquals(new byte[]{3}, app.editorBytes());
	}

	@Test
	public void saveWritesTheEditedBytesOverTheOpenFile() throws Exception {
		start(null);
		File file = make(home, "a.bin", (byte) 1, (byte) 2);
		open("a.bin");
		// Overwrites the first byte: {1, 2} becomes {0x41, 2}, and the cursor moves on to the
		// second byte.
		app.pressKeys(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_1);
		assertArrayEquals(new byte[]{0x41, 2}, app.editorBytes());
		app.fileMenu(R.string.menu_file_save);
		assertEquals("a.bin", awaitAlert(R.string.common_save_ok_message));
		assertArrayEquals(new byte[]{0x41, 2}, read(file));
		// One digit replaces the high nibble of the byte under the cursor: 0x02 becomes 0x52.
		app.pressKeys(KeyEvent.KEYCODE_5);
		// Ctrl+S runs the same save as the menu item.
		app.pressKey(KeyEvent.KEYCODE_S, EditorJobsTest.CTRL);
		assertEquals("a.bin", awaitAlert(R.string.common_save_ok_message));
		assertArrayEquals(new byte[]{0x41, 0x52}, read(file));
	}

	@Test
	public void saveAsWritesANewFileInTheChosenFolderAndTheWindowTakesItsName() throws Exception {
		start(null);
		File original = make(home, "a.bin", (byte) 1, (byte) 2);
		assertTrue(new File(home, "sub").mkdir());
		open("a.bin");

		app.fileMenu(R.string.menu_file_save_as_name);
		app.tapRow(R.string.dialog_folder_inner_name);
		app.tapRow("sub");
		app.tap(R.id.footer_folder_select_screen_done_textView);
		// answerName returns the text the prompt held before the answer, and that prefilled name
		// ends in .txt even though the open file is a.bin.
		assertTrue(AppDriver.answerName("copy.bin").endsWith(".txt"));
		assertEquals("copy.bin", awaitAlert(R.string.common_save_ok_message));
		assertArrayEquals(new byte[]{1, 2}, read(new File(home, "sub/copy.bin")));
		assertEquals("copy.bin", fileName());
		// Save as leaves the file it was opened from unchanged.
		assertArrayEquals(new byte[]{1, 2}, read(original));
	}

	@Test
	public void theWindowListSwitchesBetweenOpenFilesAndCloseShowsTheOneBeneath() throws Exception {
		start(null);
		make(home, "a.bin", (byte) 1);
		make(home, "b.bin", (byte) 2, (byte) 2);
		open("a.bin");
		open("b.bin");

		// Opens the list of windows; tapping a name brings that window to the top.
		app.tap(R.id.menu_win_image_view);
		app.tapRow("a.bin");
		assertEquals("a.bin", fileName());
		assertArrayEquals(new byte[]{1}, app.editorBytes());

		// Closing a.bin leaves the start window and b.bin, and b.bin, the one beneath, is shown.
		app.fileMenu(R.string.menu_file_close);
		assertEquals(2, windows());
		assertEquals("b.bin", fileName());
		assertEquals(View.VISIBLE, app.editView().getVisibility());
	}

	/** The print service: takes the job and keeps it queued. */
	@Implements(PrintManager.class)
	public static class QueuingPrintManager {
		/**
		 * Static, so the values live across tests; they hold the last job handed to print.
		 */
		static PrintDocumentAdapter adapter;
		static String jobName;
		/**
		 * One shared info object; print sets it to queued on every call.
		 */
		static final PrintJobInfo QUEUED = new PrintJobInfo();

		@RealObject
		PrintManager real;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			jobName = name;
			adapter = documentAdapter;
			QUEUED.setState(PrintJobInfo.STATE_QUEUED);
			// PrintJob has no public constructor, so reflection builds one from the queued info
			// and the real manager.
			return ReflectionHelpers.callConstructor(PrintJob.class,
					ClassParameter.from(PrintJobInfo.class, QUEUED), ClassParameter.from(PrintManager.class, real));
		}

		/**
		 * Every job lookup reports the same queued info, so a job the app checks always looks
		 * still waiting.
		 */
		@Implementation
		protected PrintJobInfo getPrintJobInfo(PrintJobId id) {
			return QUEUED;
		}
	}

	/**
	 * The print job gets the adapter, whose layout reports pages from the bytes. Robolectric has no
	 * PDF back-end (PdfDocument's natives are absent), so onWrite's drawing is not run here.
	 */
	@Test
	@Config(shadows = QueuingPrintManager.class)
	public void printHandsTheJobADocumentLaidOutFromTheBytesAndAQueuedJobMakesTheUserWait() throws Exception {
		// 4096 zero bytes are more than fit on one page.
		start(Uri.fromFile(make(folder.getRoot(), "p.bin", new byte[4096])));
		awaitWindow("p.bin");
		app.fileMenu(R.string.menu_file_print);
		assertTrue(QueuingPrintManager.jobName.startsWith(app.activity.getString(R.string.app_name) + " Document_"));
		assertTrue(QueuingPrintManager.adapter instanceof TextPrintDocumentAdapter);

		PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
		// A4 at 300 dpi with no margins gives the adapter a full page to lay out.
		PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
		// Old attributes and extras are null. The assertions below assume onLayoutFinished runs
		// before onLayout returns, since the array is read straight after.
		QueuingPrintManager.adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
				laidOut[0] = info;
			}
		}, null);
		assertEquals("p.bin.pdf", laidOut[0].getName());
		assertTrue(laidOut[0].getPageCount() > 1);

		// The first job still reports queued, so a second print shows the wait dialog instead of
		// starting another job.
		app.fileMenu(R.string.menu_file_print);
		assertEquals(app.activity.getString(R.string.dialog_print_wait_msg), awaitAlert(R.string.dialog_print_wait_title));
	}

	@Test
	public void foldersAreMadeRenamedAndDeletedInTheExplorer() {
		start(null);
		app.fileMenu(R.string.menu_file_edit_folder);
		app.tapRow(R.string.dialog_folder_inner_name);
		app.tap(R.id.footer_folder_select_screen_new_folder_imageView);
		AppDriver.answerName("dir");
		app.tapRow("dir");
		assertTrue(new File(home, "dir").isDirectory());

		app.tap(R.id.footer_folder_select_screen_rename_imageView);
		assertEquals("dir", AppDriver.answerName("renamed"));
		app.tapRow("renamed");
		assertTrue(new File(home, "renamed").isDirectory());
		assertFalse(new File(home, "dir").exists());

		app.tap(R.id.footer_folder_select_screen_delete_imageView);
		// Confirms the delete; the folder's removal is polled rather than assumed done when the
		// tap returns.
		AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.waitUntil(() -> !new File(home, "renamed").exists()));
	}

	/** Robolectric's ContentResolver calls the old query form, which a DocumentsProvider refuses; a device passes a Bundle. */
	@Implements(DocumentsProvider.class)
	public static class BundleQuery {
		@RealObject
		DocumentsProvider real;

		/**
		 * Forwards to the Bundle form with no query arguments, so selection, its arguments and the
		 * sort order are dropped.
		 */
		@Implementation
		protected Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return real.query(uri, projection, (Bundle) null, null);
		}
	}

	/** A documents provider over a folder; a document's id is its path under that folder. */
	public static class FolderProvider extends DocumentsProvider {
		/**
		 * Must match the authority given in ProviderInfo and the tree Uri built in the test.
		 */
		static final String AUTHORITY = "test.documents";
		/**
		 * Static and set by the test before the provider is built, since Robolectric creates the
		 * instance itself.
		 */
		static File base;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor queryRoots(String[] projection) {
			// No roots are listed; the app is given a tree Uri directly, so none is needed.
			return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
		}

		@Override
		public Cursor queryDocument(String id, String[] projection) {
			// MatrixCursor's row builder ignores columns not in the projection, so addRow can add
			// every column whatever the caller asks for.
			MatrixCursor cursor = new MatrixCursor(projection);
			addRow(cursor, id);
			return cursor;
		}

		@Override
		public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Child ids are the parent's id plus the name: "tree" gives "tree/t.bin".
			for (String name : new File(base, parentId).list()) {
				addRow(cursor, parentId + "/" + name);
			}
			return cursor;
		}

		private void addRow(MatrixCursor cursor, String id) {
			File file = new File(base, id);
			// Every document is marked writable, and a directory gets the directory MIME type so
			// the explorer can list into it.
			cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
					.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
					.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE).add(Document.COLUMN_SIZE, file.length());
		}

		@Override
		public boolean isChildDocument(String parentId, String id) {
			// A prefix test on ids: "tree/t.bin" is a child of "tree", and the slash keeps "treeX"
			// from counting.
			return id.startsWith(parentId + "/");
		}

		@Override
		public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
			// parseMode turns the mode string, such as "r" or "rw", into the open flags, so a
			// write goes straight to the file under base.
			return ParcelFileDescriptor.open(new File(base, id), ParcelFileDescriptor.parseMode(mode));
		}
	}

	@Test
	@Config(shadows = BundleQuery.class)
	public void aPickedDocumentTreeListsOpensAndSavesItsFilesAndALongPressForgetsIt() throws Exception {
		FolderProvider.base = folder.getRoot();
		File file = make(folder.newFolder("tree"), "t.bin", (byte) 1, (byte) 2, (byte) 3, (byte) 4);
		ProviderInfo info = new ProviderInfo();
		info.authority = FolderProvider.AUTHORITY;
		info.exported = true;
		info.grantUriPermissions = true;
		// The documents-provider permission on both reads and writes, as a DocumentsProvider
		// requires.
		info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
		// The provider is registered before start so the app can resolve the tree Uri.
		Robolectric.buildContentProvider(FolderProvider.class).create(info);
		start(null);

		app.fileMenu(R.string.menu_file_open);
		app.tapRow(R.string.dialog_folder_uri_name);
		// The Uri row asks the system picker for a folder tree.
		Intent picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		Uri tree = DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "tree");
		// The picked tree is stored in preferences and then listed.
		shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
		assertEquals(tree, new PreferenceDataUtil(app.activity).getUriFolder());
		app.tapRow("t.bin");
		awaitWindow("t.bin");
		assertArrayEquals(new byte[]{1, 2, 3, 4}, app.editorBytes());

		// {1, 2, 3, 4} becomes {0x41, 2, 3, 4}, then DEL removes that byte, leaving three bytes;
		// the save must shorten the document.
		app.pressKeys(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_DEL); // overwrite the first byte, then delete it
		app.fileMenu(R.string.menu_file_save);
		assertEquals("t.bin", awaitAlert(R.string.common_save_ok_message));
		assertArrayEquals(new byte[]{2, 3, 4}, read(file));

		app.fileMenu(R.string.menu_file_open);
		// A long press on the Uri row forgets the stored tree after a notice.
		app.row(app.activity.getString(R.string.dialog_folder_uri_name)).performLongClick();
		assertEquals(app.activity.getString(R.string.screen_file_explore_uri_out_msg), awaitAlert(R.string.screen_file_explore_uri_out_title));
		assertNull(new PreferenceDataUtil(app.activity).getUriFolder());
		// With nothing stored, tapping the row opens the picker again.
		app.tapRow(R.string.dialog_folder_uri_name);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(app.activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void anEmptyNameMakesNoFolderAndAnUnnamedWindowIsAskedForANameOnSave() throws Exception {
		start(null);
		app.fileMenu(R.string.menu_file_edit_folder);
		app.tapRow(R.string.dialog_folder_inner_name);
		String[] before = home.list();
		app.tap(R.id.footer_folder_select_screen_new_folder_imageView);
		AppDriver.answerName("");
		// Lets any pending work run before the listing is compared, so a late folder creation
		// would still be caught.
		AppDriver.idleFor(1000);
		assertArrayEquals(before, home.list());
		// Leaves the explorer before the next menu job.
		app.back();

		app.fileMenu(R.string.menu_file_new);
		// An empty name still opens a window; the name is asked for again after the folder is
		// chosen on save.
		AppDriver.answerName("");
		app.pressKeys(KeyEvent.KEYCODE_7);
		app.fileMenu(R.string.menu_file_save);
		app.tapRow(R.string.dialog_folder_inner_name);
		app.tap(R.id.footer_folder_select_screen_done_textView);
		AppDriver.answerName("named.bin");
		assertEquals("named.bin", awaitAlert(R.string.common_save_ok_message));
		assertEquals(1, read(new File(home, "named.bin")).length);
	}

	@Test
	public void saveAsOverANameThatExistsReplacesThatFile() throws Exception {
		start(null);
		File existing = make(home, "exists.bin", (byte) 9, (byte) 9, (byte) 9);
		make(home, "a.bin", (byte) 1, (byte) 2);
		open("a.bin");
		app.fileMenu(R.string.menu_file_save_as_name);
		app.tapRow(R.string.dialog_folder_inner_name);
		app.tap(R.id.footer_folder_select_screen_done_textView);
		AppDriver.answerName("exists.bin");
		assertEquals("exists.bin", awaitAlert(R.string.common_save_ok_message));
		// The three-byte file now holds just {1, 2}, so it is replaced, not merged.
		assertArrayEquals(new byte[]{1, 2}, read(existing));
	}

	@Test
	public void aReadThatFailsShowsAnErrorAndOpensNoWindow() {
		start(null);
		// The file is never created, so reading it fails.
		app.controller.newIntent(AppDriver.launcherIntent(Uri.fromFile(new File(folder.getRoot(), "missing.bin"))));
		assertEquals(app.activity.getString(R.string.error_dialog_read_file_error_msg), awaitAlert(R.string.util_common_dialog_error_title));
		// Only the start window remains, and the progress sub-screen is hidden again.
		assertEquals(1, windows());
		assertFalse(app.editScreen().getBinaryEditProgressSubScreen().isVisible());
	}
}
