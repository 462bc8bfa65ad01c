/*
 * Starts the app as a user would, with the file named by the app.file system property if one is
 * given, and waits until the editor holds all its bytes. It then draws the whole window into
 * target/app-screen.png and prints the file's name, size and a hex dump of up to eight rows laid
 * out by the editor's own settings.
 */
package net.jallanor.binaryeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import net.jallanor.binaryeditor.screen.BinaryFileData;
import net.jallanor.binaryeditor.view.BinaryEditConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as a user would and shows what it shows (README, "Run the program"):
 * mvn -q test -Dtest=RunApp [-Dapp.file=PATH]. Not one of the tests (surefire's names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		String path = System.getProperty("app.file", "");
		// An empty property means no file; the path is made absolute so the file Uri built from it
		// is complete.
		final File file = path.isEmpty() ? null : new File(path).getAbsoluteFile();
		final AppDriver app = new AppDriver().firstRun(file == null ? null : Uri.fromFile(file));
		if (file != null) {
			// The wait ends once the editor holds as many bytes as the file has on disk; its
			// result is not asserted.
			AppDriver.waitUntil(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return app.editorBytes().length == file.length();
				}
			});
		}
		// Half a second more lets the screen settle before it is drawn.
		AppDriver.idleFor(500);

		View root = app.activity.getWindow().getDecorView();
		// The decor view is drawn into a bitmap of its own size, which relies on the NATIVE
		// graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/app-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		BinaryFileData data = app.editScreen().getCurrentBinaryFileData();
		BinaryEditConfig config = app.editView().getBinaryEditConfig();
		byte[] bytes = app.editorBytes();
		System.out.println("screen: " + png);
		System.out.println("file: " + data.getFileName() + " (" + bytes.length + " bytes)");
		// Rows hold as many bytes as the editor shows per row, at most eight rows; e.g. 16 per row
		// and a 300-byte file print offsets 0 to 0x70, 16 bytes each.
		int perRow = config.getViewDigit();
		for (int offset = 0; offset < Math.min(bytes.length, perRow * 8); offset += perRow) {
			byte[] row = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + perRow));
			// The address is zero-padded to twice getAddressDigit() hex digits; e.g. 4 gives the
			// format %08X.
			StringBuilder line = new StringBuilder(String.format("%0" + config.getAddressDigit() * 2 + "X ", offset));
			for (byte b : row) {
				line.append(String.format(" %02X", b));
			}
			if (config.isASCIIShow()) {
				// Control characters become dots so the text column stays on one line.
				line.append("  ").append(new String(row, config.getASCIICharset()).replaceAll("\\p{Cntrl}", "."));
			}
			System.out.println(line);
		}
	}
}
