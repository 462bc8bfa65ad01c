/*
 * Draws a polyline: a filled circle at each stored point and a line joining each point to the
 * next, all red by default. Either setter copies the coordinates into the parallel xs and ys
 * arrays, and nothing is drawn until one of them has run.
 */
package net.jallanor.util.uiview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class UiPolyLineView extends UiView {
	/**
	 * 多段折线图
	 */
	Paint linePaint, pointPaint;
	int circleRadius = 10;

	public UiPolyLineView() {
		linePaint = new Paint();
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(5);
		/* point */
		pointPaint = new Paint();
		pointPaint.setColor(Color.RED);
	}

	@Override
	public void onDrawView(Canvas canvas) {
		if (xs != null) {
			for (int i = 0; i < xs.length; i++) {
				// Circles are drawn before the lines, so the lines pass over them.
				canvas.drawCircle(xs[i], ys[i], circleRadius, pointPaint);
			}
			for (int i = 0; i < xs.length - 1; i++) {
				canvas.drawLine(xs[i], ys[i], xs[i + 1], ys[i + 1], linePaint);
			}
		}
	}

	int[] xs;
	int[] ys;

	public void setPolyLines(Point[] points) {
		xs = new int[points.length];
		ys = new int[points.length];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
	}

	public void setPolyLines(int[] x, int[] y) {
		// Arrays of unequal length are ignored and the earlier points are kept.
		if (x.length == y.length) {
			xs = new int[x.length];
			ys = new int[x.length];
			for (int i = 0; i < xs.length; i++) {
				xs[i] = x[i];
				ys[i] = y[i];
			}
		}
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	public void setStrokeWidth(int width) {
		linePaint.setStrokeWidth(width);
	}
}
