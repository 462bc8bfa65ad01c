/*
 * Plots int values as red points joined by straight lines, each centred in its own equal-width
 * column. Optional centred labels sit in a strip at the bottom. setValue, setMaxMin,
 * setLabelHeight and rect changes all call doLayout, which recomputes pixel positions only when
 * values are set and max differs from min. onDrawView just draws the cached positions. The initial
 * one-element arrays make it draw one point at the origin.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import net.jallanor.util.util.DpDx;

public class PolyGraphUiView extends UiView {
	
	int pointRadiusDp = 5;
	int pointRadius;
	
	// Line width
	int strokeWidthDp = 2;
	int strokeWidth;
	
	// Line and point paints
	Paint linePaint;
	Paint pointPaint;
	
	/**
	 * Pixels, used as-is without dp conversion.
	 */
	int labelHeight = 10;
	int labelFontSize = 16;
	DpDx dpDx;
	
	int[] values;
	UiTextView[] labels;
	int maxValue = 0,
		minValue = 0;
	int[] xPositions = new int[1];
	int[] yPositions = new int[1];
	public PolyGraphUiView(Context context) {
		dpDx = new DpDx(context);
		
		pointRadius = dpDx.dpToDx(pointRadiusDp);
		strokeWidth = dpDx.dpToDx(strokeWidthDp);
		
		linePaint = new Paint();
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(strokeWidth);
		
		pointPaint = new Paint();
		pointPaint.setColor(Color.RED);
	}
	
	private void doLayout() {
		if (values == null || maxValue == minValue) {
			return;
		}
		
		Rect r = getRect();
		
		int width = r.right - r.left;
		// Column width comes from integer division by the number of values, and an empty values
		// array divides by zero.
		int segWidth = width / values.length;
		
		// 各値のXY座標を求める
		xPositions = new int[values.length];
		yPositions = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			xPositions[i] = r.left + segWidth * i + segWidth / 2;
			// Maps maxValue to the top and minValue to the top of the label strip. With top 0,
			// bottom 110, label height 10, range 0–100 and value 25, y = 100*75/100 = 75.
			// Out-of-range values fall outside the plot.
			yPositions[i] = r.top + (r.bottom - labelHeight - r.top) * (maxValue - values[i]) / (maxValue - minValue);
			
		}
		
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				// Label i fills column i's share of the bottom strip. The label count may differ
				// from the value count.
				labels[i].setRect(r.left + segWidth * i, r.bottom - labelHeight, segWidth, labelHeight);
			}
		}
	}

	@Override
	public void onDrawView(Canvas canvas) {
		super.onDrawView(canvas);
		// 線を書く
		for (int i = 0; i < xPositions.length - 1; i++) {
			canvas.drawLine(xPositions[i], yPositions[i], xPositions[i + 1], yPositions[i + 1], linePaint);
		}
		
		// 点を書く
		for (int i = 0; i < xPositions.length; i++) {
			canvas.drawCircle(xPositions[i], yPositions[i], pointRadius, pointPaint);
		}
	}
	
	public void setLabelFontSize(int dx) {
		// Resizes existing labels and is applied to labels created later, but triggers no
		// relayout.
		labelFontSize = dx;
		
		if (labels == null) {
			return;
		}
		
		for (int i = 0; i < labels.length; i++) {
			labels[i].setTextSize(labelFontSize);
		}
	}
	
	public void setLabelHeight(int height) {
		labelHeight = height;
		doLayout();
	}
	
	public void setMaxMin(int max, int min) {
		maxValue = max;
		minValue = min;
		
		doLayout();
	}
	
	public void setValue(int[] values, String[] labels) {
		this.values = values;
		
		if (this.labels != null) {
			for (int i = 0; i < this.labels.length; i++) {
				// Old labels are detached before being replaced, so repeated calls do not
				// accumulate children.
				removeChild(this.labels[i]);
			}
		}
		
		if (labels != null) {
			this.labels = new UiTextView[labels.length];
			
			for (int i = 0; i < labels.length; i++) {
				this.labels[i] = new UiTextView();
				this.labels[i].setText(labels[i]);
				this.labels[i].setTextSize(labelFontSize);
				this.labels[i].setPosition(UiTextView.POSITION.CENTER);
				
				this.addChild(this.labels[i]);
			}
		} else {
			this.labels = null;
		}
		
		doLayout();
	}

	@Override
	protected void onRectChanged(int x, int y, int width, int height) {
		doLayout();
	}

}
