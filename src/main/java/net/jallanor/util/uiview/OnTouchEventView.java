/*
 * One callback receiving a MotionEvent and returning a boolean result.
 */
package net.jallanor.util.uiview;

import android.view.MotionEvent;

public interface OnTouchEventView {
	public boolean onTouchEventView(MotionEvent event);
}
