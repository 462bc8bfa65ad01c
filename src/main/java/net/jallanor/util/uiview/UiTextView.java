/*
 * Draws a list of text lines inside the view's rectangle, inset by its padding and clipped to it,
 * with an optional outline under each fill. Incoming text is split on newlines into the lines
 * list, which getText joins back. The shared paint and its cached font metrics set the row height
 * and baseline. Left-aligned lines wrap to the inner width, while right and centred lines stay on
 * one row each. measureTextHeight repeats the left-wrap walk to predict the height at a given
 * width.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public class UiTextView extends UiView{
	public enum POSITION {
		LEFT, CENTER, RIGHT
	}

	private static final int TEXT_PADDING = 4;

	/**
	 * One entry per newline-separated piece of text; addText appends and setText replaces.
	 */
	ArrayList<String> lines = new ArrayList<String>();
	Paint paint = new Paint();
	/**
	 * Cached from paint; setTextSize and setTextColor refresh it, and drawing and height methods
	 * read only this cache.
	 */
	Paint.FontMetrics fontMetrics = paint.getFontMetrics();
	int textColor = 0xFF000000; // 黒

	int betweenLineSize = 2;

	private int mStrokeWidth = 0;
	private int mStrokeColor = 0;
	POSITION position = POSITION.LEFT;

	@Override
	public void onDrawView(Canvas canvas) {
		super.onDrawView(canvas);
		getRect();
		Rect padding = getPaddingRect();

		/* clip */
		canvas.save();
		canvas.clipRect(getRect());

		/* TextView描画 */
		Paint.FontMetrics fontMetrics = this.fontMetrics;

		int lineHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
		int startX = getX() + padding.left;
		// startY is a baseline: ascent is negative, so top minus ascent moves down. With ascent
		// -20, descent 5, y 100 and top padding 4, rows are 25 tall, the first baseline is 124 and
		// the next is 151 with the default 2-pixel gap.
		int startY = (int) (getY() - fontMetrics.ascent + padding.top);
		int width = getWidth() - (padding.left + padding.right);

		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (position == POSITION.LEFT) {
				int number = Integer.MAX_VALUE;
				int lineOffset = 0;
				// breakText gives how many characters from lineOffset fit in width; each slice is
				// drawn, then the walk resumes after it until nothing fits. An empty line, or a
				// width too small for one character, gives 0 at once and draws no row.
				while (number != 0) {
					String subString = line.substring(lineOffset);
					number = paint.breakText(subString, true, width, null);
					int lastIndex = lineOffset + number;
					if (number != 0) {
						String printString;
						if (number == subString.length()) {
							printString = subString;
						} else {
							printString = line.substring(lineOffset,
									lastIndex);
						}
						/* Draw Edge */
						if (mStrokeWidth != 0) {
							paint.setStrokeWidth(mStrokeWidth);
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(mStrokeColor);
							canvas.drawText(printString, startX, startY, paint);
						}
						/* Draw */
						paint.setStrokeWidth(0);
						// Paint is shared, so style and colour are reset to fill and text colour
						// after every outline pass.
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(textColor);
						canvas.drawText(printString, startX, startY, paint);
						startY += lineHeight + betweenLineSize;
						lineOffset = lastIndex;
					}
				}
			} else if (position == POSITION.RIGHT) {
				// Right and centre modes do not wrap: the whole line is placed so its measured
				// width ends at, or is centred in, the inner width.
				float measure = paint.measureText(line);

				/* Draw Edge */
				if (mStrokeWidth != 0) {
					paint.setStrokeWidth(mStrokeWidth);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(mStrokeColor);
					canvas.drawText(line, startX + width - measure, startY,
							paint);
				}

				/* Draw */
				paint.setStrokeWidth(0);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(textColor);
				canvas.drawText(line, startX + width - measure, startY, paint);
				startY += lineHeight + betweenLineSize;
			} else { // CENTER
				float measure = paint.measureText(line);
				// An inner width of 200 and a 120-pixel line place the text 40 pixels right of
				// startX; the int cast drops any fraction.
				float tmpPosX = startX + (width - measure) / 2.f;
				int posX = (int) tmpPosX;

				/* Draw Edge */
				if (mStrokeWidth != 0) {
					paint.setStrokeWidth(mStrokeWidth);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(mStrokeColor);
					canvas.drawText(line, posX, startY, paint);
				}

				/* Draw */
				paint.setStrokeWidth(0);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(textColor);
				canvas.drawText(line, posX, startY, paint);
				startY += lineHeight + betweenLineSize;
			}
		}
		canvas.restore();
	}

	public void addText(String text) {
		// String.split drops trailing empty pieces, so "a\n\n" adds only "a", while blank lines in
		// the middle are kept.
		String[] tmpLine = text.split("\n");
		for (int i = 0; i < tmpLine.length; i++) {
			lines.add(tmpLine[i]);
		}
	}

	public String getText(){
		String text="";
		for(int i = 0 ; i < lines.size() ; i++){
			text += lines.get(i);
			if(i+1 < lines.size()){
				text += "\n";
			}
			
		}
		return text;
	}
	public void setText(String text) {
		lines.clear();
		addText(text);
	}
	
	public void setText(Context context, int resourceId) {
		setText(context.getString(resourceId));
	}

	public void setTextColor(int color) {
		this.textColor = color;
		paint.setColor(color);
		fontMetrics = paint.getFontMetrics();
	}

	public void setTextSize(int textSize) {
		paint.setTextSize(textSize);
		fontMetrics = paint.getFontMetrics();
	}

	public float getTextHeight() {
		Paint.FontMetrics fontMetrics = this.fontMetrics;
		return fontMetrics.bottom - fontMetrics.top;
	}

	/**
	 * 一行の高さを返す。
	 */
	public float getTextHeightDescentAscent() {
		Paint.FontMetrics fontMetrics = this.fontMetrics;
		return fontMetrics.descent - fontMetrics.ascent;
	}

	/**
	 * 縦何行で文字列が表されているかを取得する。
	 * */
	public int getTextLineSize() {
		return lines.size();
	}

	public float measureText(String string) {
		return paint.measureText(string);
	}

	/**
	 * 行と行の合間のサイズを設定する。
	 */
	public void setBetweenLineSize(int betweenLineSize) {
		this.betweenLineSize = betweenLineSize;
	}

	public void setPosition(POSITION position) {
		this.position = position;
	}

	public void setStrokeCap(Paint.Cap value) {
		paint.setStrokeCap(value);
	}

	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}

	public void setStrokeJoin(Paint.Join value) {
		paint.setStrokeJoin(value);
	}

	public void setStrokeWidth(int width) {
		mStrokeWidth = width;
	}

	public void setStyle(Paint.Style value) {
		paint.setStyle(value);
	}

	public void setTypeface(Typeface value) {
		paint.setTypeface(value);
	}

	/**
	 * 指定した幅だとどのくらいの高さになるか測る。
	 */
	public int measureTextHeight(int width) {
		/* 全部の行を折り返して、高さを合計する。 */
		Paint.FontMetrics fontMetrics = this.fontMetrics;
		
		// Each wrapped row counts the bottom-to-top box height plus betweenLineSize, so three rows
		// of 27 with gap 2 give 87.
		int lineHeight = (int) (fontMetrics.bottom - fontMetrics.top);
		int totalHeight = 0;
		for (int line = 0; line < lines.size(); line++) {
			String line_string = lines.get(line);
			int number = Integer.MAX_VALUE;
			int lineOffset = 0;
			while (number != 0) {

				/* １行に収まる文字数を求める */
				String subString = line_string.substring(lineOffset);
				number = paint.breakText(subString, true, width, null);
				int lastIndex = lineOffset + number;
				if (number != 0) {
					totalHeight += (lineHeight + betweenLineSize);

					lineOffset = lastIndex;
				}
			}
		}
		return totalHeight;
	}
}
