/*
 * Tints a bitmap to a single colour by drawing on the bitmap itself. The caller gets back the same
 * object it passed in, now recoloured.
 */
package net.jallanor.binaryeditor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * ビットマップの色変え
 */
public class ColorFilterUtil {
    /**
     * Paints the colour over every drawn pixel of the bitmap, keeping its alpha (SRC_IN), and
     * returns the same bitmap. The bitmap must be mutable, as BinaryEditConfig decodes it.
     */
    public static Bitmap applyColorFilter(Bitmap bitmap, int color) {
        new Canvas(bitmap).drawColor(color, PorterDuff.Mode.SRC_IN);
        return bitmap;
    }
}
