/*
 * Draws a bar chart with a fixed number of slots, horizontal grid lines with labels, and a
 * polyline through the running total of the bar counts. The constructor builds the slots through
 * setGraphCount. After that, onRectChanged calls doLayout whenever the rect has a positive size.
 * doLayout first rebuilds the grid lines and their labels, then uses the widest label to shift the
 * bar area right, and finally places the bars and slot captions and passes their points to the
 * polyline. The polyline's points are computed only inside doLayout, so it reflects new counts
 * only after the next layout.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import net.jallanor.util.util.DpDx;

public class LineGraphUiView extends UiView {
	/**
	 * Divisor for the slot width in layoutGraphLine; it stays equal to the slot array length
	 * because setGraphCount sets both.
	 */
	int graphCount = 24;
	int textSizeDp = 10;
	int textSize;
	int labelGapDp = 2;
	int labelGap;
	int rightPadding = 2;
	int leftPadding = 2;
	int lineThickness = 2;
	int defaultGraphCount = 24;
	private LineUiView[] mGraphLine;
	private UiPolyLineView polyLine;
	private UiTextView[] mGraphText;
	private int mMax;
	private int mVerticalLineColor;
	private int mBarColor;
	String[] verticalTexts;
	DpDx dpDx;
	UiTextView[] verticalTextViews;
	LineUiView[] gridLines;

	public LineGraphUiView(Context context) {
		super();
		
		dpDx = new DpDx(context);

		textSize = dpDx.dpToDx(textSizeDp);
		// These fields are converted from dp to pixels in place, so they hold pixels from here on.
		lineThickness = dpDx.dpToDx(lineThickness);
		labelGap = dpDx.dpToDx(labelGapDp);
		rightPadding = dpDx.dpToDx(rightPadding);
		leftPadding = dpDx.dpToDx(leftPadding);
		
		mVerticalLineColor = Color.rgb(179, 205, 255);
		mBarColor = Color.rgb(39, 93, 144);
		// Must run before setGraphText and setGraphTextSize, which index and loop over mGraphText
		// and would otherwise hit a null array.
		this.setGraphCount(defaultGraphCount);
		this.setBackGroundColor(0);
		this.setVerticalTexts(new String[]{
				"100",
				"50",
				""
		});
		// One label per slot made by the setGraphCount call above.
		for (int i = 0; i < defaultGraphCount; i++) {
			this.setGraphText(i, "");
			this.setGraphTextSize(textSize);
		}
	}

	private void layoutGraphLine(int x, int y, int maxWidth, int maxHeight,
			Point[] points) {
		// Integer slot width. For example, maxWidth 240 with 24 slots gives 10, and each bar is
		// drawn 6 wide.
		int width = maxWidth / this.graphCount;
		int sum = 0;
		for (int i = 0; i < mGraphLine.length; i++) {
			LineUiView line = mGraphLine[i];
			int x0 = x + width * i, y0 = y;
			int width0 = width - 4;
			line.setRect(x0, y0, width0, maxHeight);
			// sum is never reset, so each point plots the total of this bar and all bars before
			// it, not the bar's own count.
			sum += line.getCount();
			int max0 = line.getMax();
			// Each point is centred on its bar and measured down from the top. With maxHeight 100,
			// a running sum of 30 and max0 100, the point lies at y0 + 70. max0 must be non-zero.
			points[i] = new Point(x0 + width0 / 2, y0 + maxHeight - (maxHeight * sum / max0));
		}
		for (int i = 0; i < mGraphText.length; i++) {
			UiView text = mGraphText[i];
			// Each caption box is twice the slot width and starts half a slot to the left, which
			// centres it on slot i's own range.
			int x0 = x + width * i - width / 2, y0 = y + maxHeight;
			int height = (int) mGraphText[i].getTextHeight();
			text.setRect(x0, y0, width * 2, height);
		}
	}

	/**
	 * Discards the previous grid lines and labels, then builds count new pairs and returns the
	 * width of the widest label in pixels. count must not exceed verticalTexts.length.
	 */
	private float layoutHorizontalLine(int count, int x, int y, int maxWidth, int maxHeight) {
		if (verticalTextViews != null) {
			for (int i = 0; i < verticalTextViews.length; i++) {
				removeChild(verticalTextViews[i]);
				verticalTextViews[i] = null;
			}
		}
		if (gridLines != null) {
			for (int i = 0; i < gridLines.length; i++) {
				removeChild(gridLines[i]);
				gridLines[i] = null;
			}
		}

		verticalTextViews = new UiTextView[count];
		gridLines = new LineUiView[count];
		
		float width = 0;
		for (int i = 0; i < verticalTextViews.length; i++) {
			gridLines[i] = new LineUiView();
			gridLines[i].setColor(mVerticalLineColor);
			verticalTextViews[i] = new UiTextView();
			verticalTextViews[i].setTextSize(textSize);
			verticalTextViews[i].setText(verticalTexts[i]);
			float width0 = verticalTextViews[i].measureText(verticalTexts[i]);
			if (width < width0) {
				width = width0;
			}
			verticalTextViews[i].setPosition(UiTextView.POSITION.RIGHT);
		}
		
		for (int i = 0; i < count; i++) {
			// Spaces the lines evenly from the top edge to the bottom edge. With count 3 and
			// maxHeight 200, they sit at y, y+100 and y+200. count 1 divides by zero.
			int y0 = y + i * maxHeight / (count - 1);
			gridLines[i].setRect(x, y0, maxWidth, lineThickness);
			addChild(0, gridLines[i]);
			int h = (int) verticalTextViews[i].getTextHeight();
			// Each label sits above its grid line, raised by the text size plus the gap.
			verticalTextViews[i].setRect(x, y0 - textSize - labelGap, (int) width, h);
			addChild(1, verticalTextViews[i]);
		}
		return width;
	}

	@Override
	protected void onRectChanged(int x, int y, int width, int height) {
		super.onRectChanged(x, y, width, height);
		// Skips layout while the view has no area.
		if (width > 0 && height > 0) {
			doLayout(x, y, width, height);
		}
	}
	
	public void doLayout(int x, int y, int width, int height) {
		int topSize = this.getTopPaddingSize();
		int bottomSize = this.getBottomPaddingSize();

		// Vertical top bottom Text
		int xpad = rightPadding,
			xpad1 = leftPadding;
		int ytextHeight = getUnderTextHeight();
		float width0 = 0;
		if (this.verticalTexts != null) {
			// The grid spans the full inner width. Its return value is the width of the label
			// column used below.
			width0 = layoutHorizontalLine(verticalTexts.length, x + xpad1, y + topSize, width - xpad - xpad1, height - topSize - bottomSize - ytextHeight);
		}
		
		
		if (mGraphLine == null || mGraphText == null) {
			return;
		}
		
		// Graph Line
		Point[] points = new Point[mGraphLine.length];
		int width1 = (int) width0;
		int xgap = labelGap;
		// The bar area is the inner width minus both paddings, the label column and one gap.
		int w = width - xpad - xpad1 - width1 - xgap,
			h = height - topSize - bottomSize - ytextHeight;
		int x0 = x + xpad1 + width1 + xgap, y0 = y + topSize;
		layoutGraphLine(x0, y0, w, h, points);
		
		// polyline
		if (polyLine != null) {
			// The polyline covers the whole view because the points are already in absolute
			// coordinates.
			polyLine.setRect(x, y, width, height);
			polyLine.setPolyLines(points);
		}
	}

	public void setCount(int index, int count) {
		// Only the upper bound is checked, so a negative index throws
		// ArrayIndexOutOfBoundsException.
		if (index < mGraphLine.length) {
			this.mGraphLine[index].setCount(count);
		}
	}

	/**
	 * Rebuilds every bar, caption and the polyline from scratch. Counts reset to 0, bars take the
	 * current mBarColor, and caption text and layout must be set again.
	 */
	public void setGraphCount(int count) {
		graphCount = count;
		if (mGraphLine != null) {
			for (int i = 0; i < mGraphLine.length; i++) {
				this.removeChild(this.mGraphLine[i]);
			}
		}
		if (mGraphText != null) {
			for (int i = 0; i < this.mGraphText.length; i++) {
				this.removeChild(mGraphText[i]);
			}
		}
		if (polyLine != null) {
			removeChild(polyLine);
		}
		
		mGraphLine = new LineUiView[count];
		for (int i = 0; i < this.mGraphLine.length; i++) {
			this.mGraphLine[i] = new LineUiView();
			this.mGraphLine[i].setColor(mBarColor);
			this.mGraphLine[i].setCount(0);
			// An mMax of 0 means none has been set, so each bar keeps the LineUiView default of
			// 100.
			if (mMax != 0) {
				this.mGraphLine[i].setMax(mMax);
			}
			this.addChild(this.mGraphLine[i]);
		}
		this.mGraphText = new UiTextView[count];
		for (int i = 0; i < mGraphText.length; i++) {
			this.mGraphText[i] = new UiTextView();
			this.mGraphText[i].setTextColor(Color.BLACK);
			this.mGraphText[i].setPosition(UiTextView.POSITION.CENTER);
			this.addChild(this.mGraphText[i]);
		}
		setGraphTextSize(textSize);
		
		polyLine = new UiPolyLineView();
		addChild(polyLine);
	}

	public void setGraphText(int index, String text) {
		if (index < this.mGraphText.length) {
			this.mGraphText[index].setText(text);
		}
	}

	public void setGraphTextSize(int sizeDx) {
		for (int i = 0; i < this.mGraphText.length; i++) {
			this.mGraphText[i].setTextSize(sizeDx);
		}
	}

	public void setMaxCount(int max) {
		this.mMax = max;
		for (int i = 0; i < this.mGraphLine.length; i++) {
			this.mGraphLine[i].setMax(this.mMax);
		}
	}
	
	public int getBottomPaddingSize() {
		// One tenth of the current height, for example 30 for a height of 300.
		return (this.getHeight() / 10);
	}
	
	public int getGraphLineCount() {
		return mGraphLine.length;
	}

	public int getTopPaddingSize() {
		return (this.getHeight() / 10);
	}
	
	public int getUnderTextHeight() {
		// Reads the first caption, so this throws when the graph count is 0.
		return (int) (this.mGraphText[0].getTextHeight());
	}
	
	@Override
	public void onDrawView(Canvas canvas) {
		super.onDrawView(canvas);
	}

	public void setBackGroundColor(int v) {
		this.setColor(v);
	}

	public void setBarColor(int v) {
		// Applies only to bars created by a later setGraphCount call.
		mBarColor = v;
	}
	
	public void setVerticalLineColor(int v) {
		// Read on every layout, so it takes effect at the next doLayout.
		this.mVerticalLineColor = v;
	}

	public void setVerticalTexts(String[] texts) {
		this.verticalTexts = texts;
	}
}
