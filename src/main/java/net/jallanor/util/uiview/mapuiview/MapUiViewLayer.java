/*
 * Base for map overlays: holds the current zoom level (starting at 17) and tile pixel size (256),
 * and turns tile x/y into a single row-major index. setZoomLevel calls the subclass's
 * onZoomLevelChanged only when the level differs. Subclasses implement onDrawStart, onDrawing,
 * which is given one tile and its rectangle, and onDrawStop. The touch hooks default to not
 * consuming the event.
 */
package net.jallanor.util.uiview.mapuiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import net.jallanor.util.map.tile.MapTile;
import net.jallanor.util.map.util.MapPoint;
import net.jallanor.util.util.DpDx;

public abstract class MapUiViewLayer {
	private Context mContext;
	private DpDx mDpDx;
	protected long getTileKey(MapTile t){
		// Row-major key: at zoom 2 the grid is 4 tiles wide, so tile (x=1, y=3) maps to 3*4+1 =
		// 13.
		final long size = 1 << t.getZoomLevel();
		long key = t.getY()*size + t.getX();
		return key;
	}
	public void setZoomLevel(long zoomLevel) {
		boolean isLevelChanged = mZoomLevel != zoomLevel;
		
		// The field is stored before the callback, so the subclass already sees the new level
		// through getZoomLevel.
		mZoomLevel = zoomLevel;
		
		if( isLevelChanged ){
			onZoomLevelChanged(zoomLevel);
		}
	}

	private long mZoomLevel = 17;
	private int mTilePixelSize = 256;

	public MapUiViewLayer(Context context){
		mContext = context;
		mDpDx = new DpDx(context);
	}
	protected int dpToDx(int dp){
		return mDpDx.dpToDx(dp);
	}
	protected Context getContext(){
		return mContext;
	}
	protected int getTileCount(){
		return 1 << (int)mZoomLevel;
	}
	protected long getTileIndex(long x,long y,long zoomLevel){
		// Same row-major numbering as getTileKey; the shift is done in int, so zoomLevel must stay
		// below 31 for the grid width to be correct.
		return y * ( 1 << (int)zoomLevel ) + x;
	}
	protected abstract void onZoomLevelChanged(long zoomLevel);
	
	public String getCopyRight(){ return null; }
	
	public int getTilePixelSize() {
		return mTilePixelSize;
	}
	public long getZoomLevel() {
		return mZoomLevel;
	}
	public abstract void onCenter(MapPoint center);
	public abstract void onDrawStart(int xstart, int ystart, int zoom, int xsize, int ysize, Canvas canvas);
	public abstract void onDrawing(int xtile, int ytile, int zoom, Canvas canvas, Rect draw_rect);
	public abstract void onDrawStop(int xend, int yend, int zoom, Canvas canvas, Rect draw_rect);
	public void setTilePixelSize(int tilePixelSize) {
		mTilePixelSize = tilePixelSize;
	}
	public boolean onTouchDown(MotionEvent e, MapPoint touchPoint){ return false; }
	public boolean onTouchMove(MotionEvent e, MapPoint touchPoint){ return false; }
	public boolean onTouchUp(MotionEvent e, MapPoint touchPoint){ return false; }
}
