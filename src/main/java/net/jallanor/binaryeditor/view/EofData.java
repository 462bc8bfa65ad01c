/*
 * Stands in for the slot after the last real byte. It holds 0 and takes a normal two-character
 * cell for layout, but draws nothing; SelectMarkUiView tells it apart with instanceof.
 */
package net.jallanor.binaryeditor.view;

import android.graphics.Canvas;
import android.graphics.PointF;

public class EofData extends ByteData{

	public EofData(BinaryEditConfig editConfig) {
		super(editConfig, (byte) 0);
	}

	@Override
	public void draw(Canvas canvas, PointF drawPoint) {
		//EOFは何も描画しないためオーバーライド
		return;
	}
}
