/*
 * Dims the whole view with translucent black except a centred square, which stays clear.
 * onSizeChanged stores the size, getClipRect derives the square from it, and onDraw paints four
 * bands around that square; callers can read the same square from getClipRect.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CameraOverlayView extends View {

	/**
	 * Both stay 0 until the first onSizeChanged, so getClipRect then gives an empty rect at the
	 * origin.
	 */
	private int mWidth;
	private int mHeight;

	public CameraOverlayView(Context context) {
		this(context, null, 0);
	}

	public CameraOverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFocus();
	}
	
	public Rect getClipRect(){
		// The side is three quarters of the shorter edge; for 1080x1920 it is 810, giving left
		// 135, top 555, right 945, bottom 1365.
		int minVal = (mHeight < mWidth ? mHeight : mWidth) * 3 / 4;
		int top = mHeight / 2 - minVal / 2;
		int left = mWidth / 2 - minVal / 2;
		int right = mWidth / 2 + minVal / 2;
		int bottom = mHeight / 2 + minVal / 2;

		return new Rect(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// Alpha 100 of 255 leaves the preview behind partly visible.
		paint.setARGB(100, 0, 0, 0);
		
		Rect clipRect = this.getClipRect();

		int top = clipRect.top;
		int left = clipRect.left;
		int right = clipRect.right;
		int bottom = clipRect.bottom;
		
		// The top and bottom bands span the full width, and the side bands cover only top to
		// bottom, so no area is painted twice.
		canvas.drawRect(0, 0, mWidth, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, mWidth, bottom, paint);
		canvas.drawRect(0, bottom, mWidth, mHeight, paint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
	}

	void initFocus() {
		this.setFocusable(true);
	}

}
