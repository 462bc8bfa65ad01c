/*
 * Checks BinaryUtil's hex text in both directions, the rejection of bad input, and how paste reads
 * the clipboard.
 */
package net.jallanor.binaryeditor.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BinaryUtilTest {

	@Test
	public void hexTextGoesBothWaysAndAnythingElseIsRefused() {
		byte[] bytes = {0x00, 0x7f, (byte) 0xff};
		assertEquals("00 7f ff", BinaryUtil.convertFromByteToString(bytes, true));
		// The flag chooses whether a space separates the byte pairs.
		assertEquals("007fff", BinaryUtil.convertFromByteToString(bytes, false));
		// Parsing accepts either letter case and the spaces between pairs.
		assertArrayEquals(bytes, BinaryUtil.convertFromStringToByte("00 7F ff"));
		assertNull(BinaryUtil.convertFromStringToByte("00 7")); // half a byte
		assertNull(BinaryUtil.convertFromStringToByte("0g"));
	}

	@Test
	public void pasteReadsNothingFromAnEmptyClipboardAndOtherAppsTextAsItsBytes() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(BinaryUtil.getClipboardBinary(context));
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("note", "0a"));
		// Clipboard text comes back as its UTF-8 bytes, not decoded as hex, so "0a" gives two
		// bytes and not the single byte 0x0a.
		assertArrayEquals("0a".getBytes(StandardCharsets.UTF_8), BinaryUtil.getClipboardBinary(context));
	}
}
