/*
 * Draws one bitmap inside the view's rectangle, scaled to keep its aspect ratio and placed by a
 * vertical and a horizontal alignment, or stretched along an axis set to FILL. Setters that take a
 * resource decode it and hold the result as is. Setters that take a Bitmap hold a mutable
 * ARGB_4444 copy instead. With auto adjust on, the view is resized to the bitmap's pixel size.
 * Drawing, swapping and cleanUp all lock on the instance, and cleanUp recycles the held bitmap and
 * drops it so later draws skip it.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

public class UiImageView extends UiClickableView {
	public enum VERTICAL_ALIGN {TOP,CENTER,BOTTOM,FILL};
	public enum HORIZON_ALIGN 	{LEFT,CENTER,RIGHT,FILL};
	public UiImageView() { super(); }
	private Bitmap mBitmap ;
	VERTICAL_ALIGN verticalAlign 	= VERTICAL_ALIGN.CENTER;
	HORIZON_ALIGN  horizonAlign 	= HORIZON_ALIGN.CENTER;
	public void setBitmap(Context context,int resourceId){
		setBitmapImp(BitmapFactory.decodeResource(context.getResources(),resourceId),true);
	}
	public void setBitmap(Bitmap bitmap){
		if(bitmap != null){
			// Only the copy is held, drawn and later recycled by cleanUp, so the caller's bitmap
			// stays theirs; a null argument leaves the current bitmap unchanged.
			mBitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
			setBitmapImp(mBitmap,true);
		}
	}
	private void setBitmapImp(Bitmap bitmap , boolean isAutoAdjustSize){
		// Same lock as onDrawView and cleanUp, so the bitmap is never swapped while a frame is
		// drawing it.
		synchronized (this) {
			mBitmap = bitmap ;
		}
		// A failed decode passes null here; the bitmap is then cleared and the view size is left
		// as it was.
		if(bitmap != null && isAutoAdjustSize == true){
			setWidth(bitmap.getWidth());
			setHeight(mBitmap.getHeight());
		}
	}
	public void setAlign(VERTICAL_ALIGN verticalAlign , HORIZON_ALIGN horizonAlign){
		this.verticalAlign = verticalAlign;
		this.horizonAlign = horizonAlign;
	}
	@Override
	public void cleanUp() {
		super.cleanUp();
		synchronized (this) {
			// Nulling after recycle makes onDrawView skip drawing instead of touching a recycled
			// bitmap.
			if(mBitmap != null){
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}
	public void setBitmap(Context context,int resourceId , boolean isAutoAdjustSize){
		setBitmapImp(BitmapFactory.decodeResource(context.getResources(),resourceId),isAutoAdjustSize);
	}
	public void setBitmap(Bitmap bitmap , boolean isAutoAdjustSize){
		if(bitmap != null){
			mBitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
			setBitmapImp(mBitmap,isAutoAdjustSize);
		}
	}
	public Bitmap getBitmap(){
		return mBitmap;
	}
	@Override
	public void onDrawView(Canvas canvas) {
		super.onDrawView(canvas);
		synchronized (this) {
			if( mBitmap != null){
				Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				Rect dst = new Rect(getRect());
				int addV = 0, addH = 0;
				// The bitmap side that is longer relative to the view is fitted; the gap on the other axis
				// is split in two. For a 200x100 bitmap in a 100x100 rect, h is 50 and addV is 25.
				if((long)src.bottom * (dst.right - dst.left) < (long)src.right * (dst.bottom - dst.top)){
					// src starts at 0,0, so src.right and src.bottom are the bitmap's width and
					// height.
					int h = (int)( src.bottom * ((double)(dst.right - dst.left) / src.right) );
					addV = (dst.bottom - dst.top - h)/2;
				}else{
					int w = (int)( src.right * ((double)(dst.bottom - dst.top) / src.bottom) );
					addH = (dst.right - dst.left - w)/2;
				}
				int addTop=0,addBottom=0;
				// addV is the gap on each side, so TOP moves the whole gap below the image and
				// BOTTOM above it; with addV 25 in a 100-high rect, TOP draws into the upper 50.
				// FILL takes no inset, so the image stretches to the full height.
				switch (verticalAlign) {
				case TOP:		addBottom = addV*2;		break;
				case CENTER: 	addTop = addV; addBottom = addV; 	break;
				case BOTTOM: 	addTop = addV*2; 		break;
				case FILL:	 break;
				}
				int addLeft=0, addRight = 0;
				// Same scheme as the vertical axis: addH is zero unless height was the fitted
				// side, and RIGHT puts the full gap on the left.
				switch (horizonAlign) {
				case RIGHT: 	addLeft = addH*2;			break;
				case CENTER: 	addLeft = addH; addRight = addH; 	break;
				case LEFT: 		addRight = addH*2; 		break;
				case FILL:	 break;
				}
				dst.left += addLeft;
				dst.top += addTop;
				dst.right -= addRight;
				dst.bottom -= addBottom;
				// The whole bitmap is scaled into dst, so any FILL axis distorts the aspect ratio.
				canvas.drawBitmap(mBitmap, src, dst, null);
			}
		}
	}
}
