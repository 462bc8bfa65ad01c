/*
 * Draws a marker as a bitmap instead of the base class's circles, optionally using a rotated copy,
 * and centred on its map location or shifted one full bitmap width or height to one side.
 * setBitmap stores the image, drops any rotated copy and resizes the marker's touch box to the
 * bitmap; setRotation builds the rotated copy from the stored bitmap. Bitmap fields are read and
 * replaced under this object's lock, so drawing does not interleave with these updates.
 */
package net.jallanor.util.uiview.mapuiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import net.jallanor.util.map.util.MapPixelPoint;
import net.jallanor.util.map.util.MapPoint;

public class MapUiViewImageMarker extends MapUiViewMarker {
	public enum POSITION{
		CENTER,TOP,RIGHT,LEFT,BOTTOM
	}
	
	private Bitmap mBitmap;
	/**
	 * Rotation last applied, in degrees; setRotation compares against it and skips rebuilding the
	 * copy when the angle is unchanged.
	 */
	private int mDegree = 0;
	private Bitmap mRotatedBitmap = null;
	private POSITION mPosition = POSITION.CENTER;
	
	@Override
	public void cleanUp() {
		super.cleanUp();
		
		synchronized (this) {
			if(mBitmap!=null){
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}
	

	@Override
	public void onDraw(int xtile, int ytile, int zoom, Canvas canvas, Rect draw_rect) {
		synchronized (this) {
			Bitmap drawBitmap = mBitmap;
			// A rotated copy, when present, is drawn in place of the original bitmap.
			if(mRotatedBitmap!=null){
				drawBitmap = mRotatedBitmap;
			}
			if( drawBitmap != null){
				MapPoint location = getLocation();
				MapPixelPoint p = location.getMapPixelPoint(zoom, draw_rect.right - draw_rect.left);
				int bw = drawBitmap.getWidth();
				int bh = drawBitmap.getHeight();
				int halfBw = bw/2;
				int halfBh = bh/2;
				int absX = draw_rect.left+p.getOffsetXY().x;
				int absY = draw_rect.top+p.getOffsetXY().y;
				
				Rect source = new Rect(0,0,bw,bh);
				Rect target;
				// Example: a 20x10 bitmap at (100,50) is centred in (90,45)-(110,55); with RIGHT
				// it moves one full width over to (110,45)-(130,55).
				switch (mPosition) {
				case RIGHT:
					target = new Rect(absX-halfBw+bw,absY-halfBh,absX+halfBw+bw,absY+halfBh);
					break;
				case LEFT:
					target = new Rect(absX-halfBw-bw,absY-halfBh,absX+halfBw-bw,absY+halfBh);
					break;
				case TOP:
					target = new Rect(absX-halfBw,absY-halfBh-bh,absX+halfBw,absY+halfBh-bh);
					break;
				case BOTTOM:
					target = new Rect(absX-halfBw,absY-halfBh+bh,absX+halfBw,absY+halfBh+bh);
					break;
				case CENTER:
				default:
					target = new Rect(absX-halfBw,absY-halfBh,absX+halfBw,absY+halfBh);
					break;
				}
				
				canvas.drawBitmap(drawBitmap, source, target, null);
			}
		}
	}
	
	public void setBitmap(Context context,int resourceId) {
		setBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId));
	}
	public void setRotation(int degree){
		synchronized (this) {
			if( mDegree != degree ){
				Matrix m = new Matrix();
				m.postRotate(degree);
				// With a matrix, createBitmap sizes the copy to the rotated bounds, so the copy
				// can be larger than the original; onDraw then uses the copy's own size for the
				// target box.
				mRotatedBitmap = Bitmap.createBitmap(mBitmap,0,0,mBitmap.getWidth(),mBitmap.getHeight(),m,true);
			}
			mDegree = degree;
		}
	}
	public void setBitmap(Bitmap bitmap) {
		synchronized (this) {
			mBitmap = bitmap;			
			// The previous rotated copy is discarded and its pixels released, so the new image is
			// drawn unrotated until setRotation is called with a different angle.
			if( mRotatedBitmap != null ){
				mRotatedBitmap.recycle();
				mRotatedBitmap = null;
			}
			// The marker layer hit-tests touches against this width and height.
			setSize(mBitmap.getWidth(),mBitmap.getHeight());
		}
	}
	public void setPosition(POSITION p){
		mPosition = p;
	}
}
