/*
 * Draws one bitmap at the width it is offered, deriving its height from the picture's shape.
 * Bitmaps wider than tall fill the whole view; others, squares included, are drawn in the central
 * half of the width with the height scaled to match. Every setter replaces the bitmap and calls
 * doMeasure, so onMeasure, calcImageMeasure, onLayout and onDraw run again for the new shape. In
 * XML, the image comes from android:src.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class FitImageView extends View { 
	/* resources */
	private Bitmap mBitmap;

	/* measured */
	private int mMeasureWidth;
	private int mMeasureHeight;
	private int mImageWidth;
	private int mImageHeight;
	private Rect mRect = new Rect();

	private final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

	public FitImageView(Context context) {
		super(context);
		onInit(context, null, 0);
	}


	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context, attrs, 0);
	}

	public FitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInit(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FitImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		onInit(context, attrs, defStyleAttr);
	}

	/**
	 * Toggles the visibility to force a new measure and layout pass
	 */
	private void doMeasure(){
		// Hiding and showing again asks for a new measure and layout; an invisible or gone view
		// asks for one directly, so it has the new size when shown.
		if (getVisibility() == View.VISIBLE){
			setVisibility(GONE);
			setVisibility(VISIBLE);
		} else {
			requestLayout();
		}
	}

	private void onInit(Context context, AttributeSet attrs, int defStyle) {
		if (attrs == null) {
			return;
		}
		// Resolves to 0 when android:src is absent, and setImageResource ignores 0.
		int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		setImageResource(resId);
	}

	/**
	 * Landscape 800x400 at width 1000 gives ratio 1.25 and height 500; portrait 400x800 gives
	 * ratio 2.5 halved to 1.25, image width 500 and height 1000; with no bitmap the height is 48
	 * px.
	 */
	public int calcImageMeasure(int measureWidth) {

		mMeasureWidth = measureWidth;

		if (mBitmap != null) {
			float ratio = (float) measureWidth / mBitmap.getWidth();
			if (mBitmap.getWidth() > mBitmap.getHeight()) {
				mImageWidth = measureWidth;
			}else {
				mImageWidth = measureWidth / 2;
				ratio /= 2;
			}
			mMeasureHeight = (int) (mBitmap.getHeight() * ratio);
		}else {
			mMeasureHeight = 48;
		}

		mImageHeight = mMeasureHeight;
		return mMeasureHeight;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (mBitmap != null) {
			if (mBitmap.getWidth()>mBitmap.getHeight()){
				Rect src = new Rect(0, 0, mBitmap.getWidth(),
						mBitmap.getHeight());
				canvas.drawBitmap(mBitmap, src, mRect, null);
			}else {
				// A quarter of the width is left empty on each side, leaving the central half that
				// calcImageMeasure sized the height for; mRect.left is 0, so sliceWidth is the
				// left edge.
				int sliceWidth = (mRect.right - mRect.left)/4;
				Rect rect = new Rect(sliceWidth, mRect.top, mRect.right-sliceWidth, mRect.bottom);
				canvas.drawBitmap(mBitmap, null, rect, null);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Bounds are in the view's own coordinates, so they always start at 0,0.
		mRect = new Rect(0, 0, right - left, bottom - top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The measure mode and height spec are not consulted: the width is taken as given, and the
		// height comes only from the bitmap.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int measureWidth = widthSize;

		int measureHeight = calcImageMeasure(measureWidth);

		setMeasuredDimension(measureWidth, measureHeight);
	}

	/* public : attributes */

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		doMeasure();
	}

	public void setImageFile(String filename){
		// decodeFile returns null for a file it cannot read, which leads to the 48 px height with
		// nothing drawn.
		mBitmap = BitmapFactory.decodeFile(filename);
		doMeasure();
	}

	public void setImageResource(int resId) {
		// 0 means no resource, and the current bitmap is kept.
		if (resId != 0) {
			Resources r = getContext().getResources();
			mBitmap = BitmapFactory.decodeResource(r, resId);
			doMeasure();
		}
	}

}
