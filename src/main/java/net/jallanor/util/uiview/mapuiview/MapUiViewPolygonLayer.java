/*
 * Keeps a list of polygons and draws all of them once per pass in onDrawStop, using the end tile
 * and rectangle it receives as the reference for placing them. The per-tile and zoom-change
 * callbacks do no work, since each polygon is projected at the zoom passed to its draw call.
 */
package net.jallanor.util.uiview.mapuiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

import net.jallanor.util.map.util.MapPoint;

public class MapUiViewPolygonLayer extends MapUiViewLayer {
	private static final int DUMMY_MAP_SIZE = 256;

	class MarkerData {
		long index;
		MapUiViewMarker marker;
		public MarkerData(long index,MapUiViewMarker markder){
			this.index = index;
			this.marker = markder;
		}
	}

	private ArrayList<MapUiViewPolygon> mPolygonList = new ArrayList<MapUiViewPolygon>();

	public MapUiViewPolygonLayer(Context context) {
		super(context);
	}
	private void removeData(MapUiViewPolygon uvPolygon){
		synchronized (this) {
			for( int i = 0; i < mPolygonList.size() ; i++ ){
				// Matched by identity; only the first occurrence is removed.
				if( mPolygonList.get(i) == uvPolygon ){
					mPolygonList.remove(i);
					break;
				}
			}
		}
	}

	public void clearPolygon(){
		mPolygonList.clear();
	}

	@Override
	protected void onZoomLevelChanged(long zoomLevel) {
		synchronized (this) {
		}
	}

	@Override
	public void onCenter(MapPoint center) {
	}

	@Override
	public void onDrawStart(int xstart, int ystart, int zoom, int xsize, int ysize, Canvas canvas) {
	}

	@Override
	public void onDrawing(int xtile, int ytile, int zoom, Canvas canvas, Rect draw_rect) {
	}

	@Override
	public void onDrawStop(int xend, int yend, int zoom, Canvas canvas, Rect draw_rect) {
		// Drawn in insertion order, so later polygons are painted over earlier ones.
		for( int i = 0 ; i < mPolygonList.size() ; i++){
			mPolygonList.get(i).onDraw(xend, yend, zoom, canvas, draw_rect);
		}
	}
	public void removePolygon(MapUiViewPolygon umarker) {
		removeData(umarker);
	}
	public void setPolygon(MapUiViewPolygon umarker) {
		updatePolygon(umarker);
	}
	public void updatePolygon(MapUiViewPolygon umarker) {
		// Removing first means adding the same polygon again does not put it in the list twice.
		removeData(umarker);

		synchronized (this) {
			mPolygonList.add(umarker);
		}
	}
}
