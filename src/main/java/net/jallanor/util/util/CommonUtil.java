/*
 * Static helpers that convert between little-endian byte arrays and 16-bit short arrays, and that
 * recursively strip drawables from a view tree.
 */
package net.jallanor.util.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

public class CommonUtil {
	/**
	 * byteからshortの変換(リトルエンディアン)
	 * @param bytes byte配列
	 * @return short配列
	 */
	public static short[] byteToShort(byte[] bytes) {
		// An odd trailing byte is ignored: 5 bytes give 2 shorts.
		short[] shorts = new short[bytes.length/2];
		for (int i = 0; i < shorts.length; i++) {
			int j = i * 2;
			// The high byte keeps its sign, and the low byte is masked so it does not sign-extend.
			// For example, {0x34, 0x12} gives 0x1234 and {0xFF, 0xFF} gives -1.
			int a = (bytes[j+1] << 8);
			int b = (bytes[j] & 0x00FF);
			shorts[i] = (short)(b | a);
		}
		return shorts;
	}

	/**
	 * shortからbyteの変換(リトルエンディアン)
	 * @param shorts short配列
	 * @return byte配列
	 */
	public static byte[] shortToByte(short[] shorts) {
		byte[] bytes = new byte[shorts.length*2];
		for (int i = 0; i < shorts.length; i++) {
			int j = i * 2;
			{
				// For example, 0x1234 gives bytes[j] = 0x34 and bytes[j+1] = 0x12.
				int a = (shorts[i] & 0xFF00) >> 8;
				bytes[j+1] = (byte)a;
			}
			{
				int b = shorts[i] & 0xFF;
				bytes[j+0] = (byte)b;
			}
		}
		return bytes;
	}
	
	public static final void cleanupView(View view) {
		if (view instanceof ImageButton) {
			ImageButton imageButton = (ImageButton) view;
			imageButton.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			SeekBar seekBar = (SeekBar) view;
			seekBar.setProgressDrawable(null);
			seekBar.setThumb(null);
		}
		// Every view loses its background; a ViewGroup then has each child cleaned recursively,
		// depth first.
		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;

			// 子ビューが存在する場合ループを回す
			int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childView = viewGroup.getChildAt(i);
				cleanupView(childView);
			}
		}
	}
}
