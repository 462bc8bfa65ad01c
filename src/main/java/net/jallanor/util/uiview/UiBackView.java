/*
 * Draws only a white fill over the whole canvas drawing area.
 */
package net.jallanor.util.uiview;

import android.graphics.Canvas;
import android.graphics.Color;

public class UiBackView extends UiView {

	@Override
	public void onDrawView(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
	}

}
