/*
 * Draws the view's rectangle with the view's paint, each side pulled inward by its own inset; all
 * four insets start at 0.
 */
package net.jallanor.util.uiview;

import android.graphics.Canvas;
import android.graphics.Rect;

public class UiRectangleView extends UiView {
	public UiRectangleView(){
		super(0, 0, 0, 0);
	}
	public UiRectangleView(int x,int y,int width,int height){
		super(x, y, width, height);
	}
	int leftInset 	= 0;
	int rightInset 	= 0;
	int topInset 	= 0;
	int bottomInset = 0;
	@Override
	public void onDrawView(Canvas canvas) {
		Rect rect = getRect();
		// A top and bottom inset of 5 each leaves a 100-high rectangle drawn 90 high.
		rect.top += topInset;
		rect.bottom -= bottomInset;
		rect.left += leftInset;
		rect.right -= rightInset;
		canvas.drawRect(rect, getPaint());
	}
}
