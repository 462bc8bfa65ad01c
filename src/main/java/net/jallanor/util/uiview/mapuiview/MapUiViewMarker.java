/*
 * Base map marker: holds a map location and draws it as a filled circle over a darker, slightly
 * larger ring, centred on the location's pixel offset inside the tile's drawing rectangle. Width
 * and height form the box the marker layer hit-tests touches against; setRadius derives them from
 * the ring, and subclasses may replace them with setSize. Touch calls are passed on to an optional
 * listener.
 */
package net.jallanor.util.uiview.mapuiview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import net.jallanor.util.map.util.MapPixelPoint;
import net.jallanor.util.map.util.MapPoint;

public class MapUiViewMarker {
	private MapPoint mMapPoint;
	private Paint mInDrawPaint;
	private Paint mOutDrawPaint;
	/**
	 * Package-visible radius of the inner circle; setRadius recomputes outlineRadius from it.
	 */
	int radius = 10;
	int outlineRadius = radius;
	private int mWidth = 0;
	private int mHeight = 0;
	private OnMapUiViewMarkerTouchListener mOnMapUiViewMarkerTouchListener;
	
	public MapUiViewMarker(){
		mInDrawPaint = new Paint();
		mOutDrawPaint = new Paint();
		setLocation(new MapPoint());
		setColor(Color.RED);
		setRadius(radius);
	}
	
	public void cleanUp(){
		//do nothing here;
	}
	public int getHeight() {
		return mHeight;
	}
	public MapPoint getLocation() {
		return mMapPoint;
	}
	public int getRadius(){
		return radius;
	}
	public int getWidth() {
		return mWidth;
	}
	public void onDraw(int xtile, int ytile, int zoom, Canvas canvas, Rect draw_rect) {
		int width = (draw_rect.right - draw_rect.left);
		MapPoint location = mMapPoint;
		MapPixelPoint p = location.getMapPixelPoint(zoom, width);
		int absX = draw_rect.left+p.getOffsetXY().x;
		int absY = draw_rect.top+p.getOffsetXY().y;
		// The ring is drawn first so the inner circle covers all of it but the outer band.
		canvas.drawCircle(absX, absY, outlineRadius, mOutDrawPaint);
		canvas.drawCircle(absX, absY, radius, mInDrawPaint);
	}
	
	public void onTouchDown(){
		if( mOnMapUiViewMarkerTouchListener != null ){
			mOnMapUiViewMarkerTouchListener.onTouchDown(this);
		}
	}
	public void onTouchMove(){
		if( mOnMapUiViewMarkerTouchListener != null ){
			mOnMapUiViewMarkerTouchListener.onTouchMove(this);
		}
	}
	public void onTouchUp(){
		if( mOnMapUiViewMarkerTouchListener != null ){
			mOnMapUiViewMarkerTouchListener.onTouchUp(this);
		}
	}
	
	public void setColor(int color) {
		mInDrawPaint.setColor(color);

		int r = color;
		//calculate outline as 30% of the color blended with black
		int or = (int)(0 * 0.7 + Color.red(r) * 0.3);
		int og = (int)(0 * 0.7 + Color.green(r) * 0.3);
		int ob = (int)(0 * 0.7 + Color.blue(r) * 0.3);
		r = Color.argb(255, or, og, ob);
		mOutDrawPaint.setColor(r);
	}
	public void setLocation(MapPoint location) {
		mMapPoint = location;
	}
	public void setOnMapUiViewMarkerTouchListener(
			OnMapUiViewMarkerTouchListener onMapUiViewMarkerTouchListener) {
		mOnMapUiViewMarkerTouchListener = onMapUiViewMarkerTouchListener;
	}

	public void setRadius(int radius){
		this.radius = radius;
		// Example: radius 10 gives a ring of 12 and a 24x24 box; radius 1 gives 1.2, truncated to
		// 1 and raised to the floor of 2, so the box is 4x4.
		outlineRadius = (int)(radius*1.2);
		if( outlineRadius < 2 ){ outlineRadius = 2; }
		mHeight = mWidth = outlineRadius*2;
	}
	/**
	 * Replaces the box set by setRadius without changing how the circles are drawn.
	 */
	public void setSize(int w,int h){
		mWidth = w;
		mHeight = h;
	}
}
