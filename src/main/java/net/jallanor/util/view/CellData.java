/*
 * One tile that its owner measures, lays out, draws and feeds touches to. It holds a bitmap
 * stretched into the bounds from onLayout, an optional title strip along the bottom, and a press
 * that reports to CellDataListener. setImageResource must precede onMeasure, whose result is read
 * through getHeight.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class CellData {

	CellDataListener listener;
	private Bitmap mBitmap;

	/* measured */
	private int mMeasureWidth;
	private int mMeasureHeight;
	/**
	 * Empty until onLayout, so drawing before layout shows nothing.
	 */
	private Rect mRect = new Rect();
	
	private Context mContext;
	boolean pressed = false;
	
	public CellData(Context context) {
		mContext = context;
	}
	
	/**
	 * Set together with the title by setTitle, which onDraw's title branch relies on.
	 */
	Paint.FontMetrics fontMetrics;
	Paint textPaint;
	Paint backgroundPaint;
	String title;
	

	
	public void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			
			Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			canvas.drawBitmap(mBitmap, src, mRect, null);
		}
		
		if (title != null) {
			float fontHeight = fontMetrics.descent - fontMetrics.ascent;
			float fontWidth = textPaint.measureText(title);
			
			
			
			float left = mRect.left;
			float bottom = mRect.bottom;
			
			// The strip is 1.5 font heights tall; the baseline sits descent plus a quarter height
			// above the bottom, leaving a quarter height of margin above and below the text.
			canvas.drawRect(left, bottom - fontHeight - fontHeight/2f, mRect.right, mRect.bottom, backgroundPaint);
			
			// Centres the text horizontally in the tile.
			float x = mRect.left + mRect.width()/2 - fontWidth/2f;
			float y = mRect.bottom - fontMetrics.descent - fontHeight/4f;
			canvas.drawText(title, x, y, textPaint);
		}
	}
	
	public void onMeasure(int measureWidth) {

		mMeasureWidth = measureWidth;

		// Keeps the bitmap's aspect; a 200x100 bitmap at width 400 gives ratio 2 and height 200.
		// The bitmap must already be set.
		float ratio = (float) measureWidth / mBitmap.getWidth();
		mMeasureHeight = (int) (mBitmap.getHeight() * ratio);
	}
	/**
	 * DOWN arms the press, UP reports a click only if armed, MOVE keeps it, and any other action,
	 * such as a cancel, disarms it and returns false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			break;

		case MotionEvent.ACTION_UP:
			if (pressed) {
				if (listener != null) {
					listener.OnCellDataClickListener(this);
				}
			}else {
				return false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			
			break;
		default:
			pressed = false;
			return false;
		}

		return true;
	}
	

	public void setTitle(String title){
		this.title = title;
		
		// Each call builds fresh paints: 64 px white text on a half-transparent black strip.
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(64);
		textPaint.setColor(Color.WHITE);
		
		fontMetrics = textPaint.getFontMetrics();
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.argb(127, 0, 0, 0));
	}
	
	public void setTitle(int stringId){
		setTitle(mContext.getString(stringId));
	}
	
	Object tag;
	/* public : attributes */

	public int getHeight() {
		return mMeasureHeight;
	}

	public Rect getRect() {
		return mRect;
	}

	public Object getTag() {
		return tag;
	}

	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bitmap is stretched to fill exactly these bounds.
		mRect = new Rect(l, t, r, b);
	}

	public void setCellDataListener(CellDataListener listener) {
		this.listener = listener;
	}

	public void setImageResource(int resId) {
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/* public : listener */

	public interface CellDataListener {
		void OnCellDataClickListener(CellData item);
	}

}
