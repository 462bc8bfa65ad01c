/*
 * Fills the part of its inset rect given by count/max. The fill grows from one edge, chosen by the
 * orientation, with Vertical_Up as the default.
 */
package net.jallanor.util.uiview;

import android.graphics.Canvas;
import android.graphics.Rect;

public class LineUiView extends UiView {
	/**
	 * 描画方向
	 *
	 */
	public enum Type {
		Vertical_Up,
		Vertical_Down,
		Horizontal_Right,
		Horizontal_Left
	};
	int max = 100;
	int count = 100;
	int leftInset = 0;
	int rightInset = 0;
	int topInset = 0;
	int bottomInset = 0;
	Type orientation = Type.Vertical_Up;

	public LineUiView() {
		super(0, 0, 0, 0);
	}
	public LineUiView(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	@Override
	public void onDrawView(Canvas canvas) {
		Rect r = getRect();
		int top = r.top + topInset,
				bottom = r.bottom - bottomInset,
				left = r.left + leftInset,
				right = r.right - rightInset;
		r.top = top;
		r.bottom = bottom;
		r.left = left;
		r.right = right;
		// Counts above max are clamped to a full fill. With max 100, a count of 150 gives 1.0 and
		// a count of 30 gives 0.3. Values below zero are not clamped.
		float ratio = (float)(count > max ? max : count) / max;
		if (orientation == Type.Vertical_Up) {
			// With a rect 200 high and ratio 0.3, the fill starts 60 above the bottom.
			r.top = bottom - (int)((bottom - top) * ratio);
		} else if (orientation == Type.Vertical_Down) {
			r.bottom = top + (int)((bottom - top) * ratio);
		} else if (orientation == Type.Horizontal_Right) {
			r.right = left + (int)((right - left) * ratio);
		} else if (orientation == Type.Horizontal_Left) {
			r.left = right - (int)((right - left) * ratio);
		}
		canvas.drawRect(r, this.getPaint());
	}

	public int getCount() {
		return count;
	}
	public int getMax() {
		return max;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setMax(int max) {
		this.max = max;
	}
}
