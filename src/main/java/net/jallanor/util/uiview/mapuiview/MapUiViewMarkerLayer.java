/*
 * Keeps markers in buckets by the tile that holds them at the current zoom, so each onDrawing call
 * draws only that tile's markers and a touch is checked only against the touched tile's markers.
 * Two maps stay in step: tile index to the list of markers filed there, and marker hashCode to a
 * MarkerData holding the marker and its tile index. updateMarker takes a marker out of its old
 * bucket before filing it again, and a zoom change rebuilds every bucket. Both maps are changed
 * under this object's lock.
 */
package net.jallanor.util.uiview.mapuiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.jallanor.util.map.util.MapPixelPoint;
import net.jallanor.util.map.util.MapPoint;

public class MapUiViewMarkerLayer extends MapUiViewLayer {
	/**
	 * Pixel size passed when filing markers into tiles; only the tile part of the result is used.
	 */
	private static final int DUMMY_MAP_SIZE = 256;
	/**
	 * Last marker that onTouchDown reported as hit.
	 */
	private MapUiViewMarker mDownMapUiViewMarker;
	
	/**
	 * Tile index to the markers filed under it; lists can become empty but their keys are not
	 * removed.
	 */
	private HashMap<Long,ArrayList<MapUiViewMarker>> mMarkerDataMappingDataList = new HashMap<Long, ArrayList<MapUiViewMarker>>();
	/**
	 * Keyed by hashCode, so two markers with equal hash codes share one entry and the later one
	 * replaces the earlier.
	 */
	private HashMap<Integer,MarkerData> mMarkerDataList = new HashMap<Integer, MarkerData>();

	class MarkerData {
		long index;
		MapUiViewMarker marker;
		public MarkerData(long index,MapUiViewMarker markder){
			this.index = index;
			this.marker = markder;
		}
	}

	public MapUiViewMarkerLayer(Context context) {
		super(context);
	}
	private long getIndex(MapUiViewMarker umarker){
		MapPoint location = umarker.getLocation();
		int zoom = (int) getZoomLevel();
		MapPixelPoint p = location.getMapPixelPoint(zoom,DUMMY_MAP_SIZE);
		// Same row-major index that onDrawing computes from the tile coordinates it is given.
		return getTileIndex(p.getTileXY().x, p.getTileXY().y, zoom);
	}
	private void removeMarkerDataList(MapUiViewMarker marker){
		synchronized (this) {
			// A marker that was never filed has no entry, so only the map removal below runs.
			MarkerData preData = mMarkerDataList.get(marker.hashCode());
			if( preData != null ){
				ArrayList<MapUiViewMarker> preIndexMarkers = mMarkerDataMappingDataList.get(preData.index);
				for( int i = 0; i < preIndexMarkers.size() ; i++ ){
					if( preIndexMarkers.get(i) == marker ){
						// Matched by identity, and only the first occurrence is removed.
						preIndexMarkers.remove(i);
						break;
					}
				}
			}
			mMarkerDataList.remove(marker.hashCode());
		}
	}
	
	public void clearMarker(){
		synchronized (this) {
			Iterator<MarkerData> iterator = mMarkerDataList.values().iterator();
			while(iterator.hasNext()){
				MarkerData a = iterator.next();
				// cleanUp runs on the markers of each entry's bucket before both maps are emptied.
				ArrayList<MapUiViewMarker> preIndexMarkers = mMarkerDataMappingDataList.get(a.index); 
				for( int i = 0; i < preIndexMarkers.size() ; i++ ){
					preIndexMarkers.get(i).cleanUp();
				}
			}
			mMarkerDataMappingDataList.clear();
			mMarkerDataList.clear();
		}
	}
	
	@Override
	protected void onZoomLevelChanged(long zoomLevel) {
		//regen all data
		synchronized (this) {
			// Builds a whole new bucket map and swaps it in at the end, so the old buckets stay
			// unchanged while every marker is filed again at the new zoom.
			HashMap<Long,ArrayList<MapUiViewMarker>> markerDataMappingDataList = new HashMap<Long, ArrayList<MapUiViewMarker>>();
			Iterator<ArrayList<MapUiViewMarker>> iter = mMarkerDataMappingDataList.values().iterator();
			while (iter.hasNext()) {
				ArrayList<MapUiViewMarker> markers = iter.next();
				for( int i = 0; i < markers.size() ; i++ ){
					MapUiViewMarker marker = markers.get(i);
					
					MapPixelPoint p = marker.getLocation().getMapPixelPoint((int)zoomLevel,DUMMY_MAP_SIZE);
					long index = getTileIndex(p.getTileXY().x, p.getTileXY().y, zoomLevel);
					ArrayList<MapUiViewMarker> indexThings = markerDataMappingDataList.get(index);
					if( indexThings == null ){ indexThings = new ArrayList<MapUiViewMarker>(); }
					indexThings.add(marker);
					markerDataMappingDataList.put(index, indexThings);
					
					//mapping back mMarkerData
					MarkerData data = mMarkerDataList.get(marker.hashCode());
					// The existing MarkerData is updated in place, so removeMarkerDataList later
					// finds the marker under its new bucket.
					data.index = index;
					data.marker = marker;
					mMarkerDataList.put(marker.hashCode(), data);
				}
			}
			mMarkerDataMappingDataList.clear();
			mMarkerDataMappingDataList = markerDataMappingDataList;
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
		// Computed outside the lock because it uses only the arguments.
		long index = getTileIndex(xtile, ytile, zoom);
		synchronized (this) {
			ArrayList<MapUiViewMarker> markers = mMarkerDataMappingDataList.get(index);
			if( markers != null ){
				for( int i = 0; i < markers.size() ; i++ ){
					markers.get(i).onDraw(xtile, ytile, zoom, canvas, draw_rect);
				}
			}
		}
	}

	@Override
	public void onDrawStop(int xend, int yend, int zoom, Canvas canvas, Rect draw_rect) {
	}

	@Override
	public boolean onTouchDown(MotionEvent e, MapPoint touchPoint) {
		boolean isTouchDown = false;
		long zoomLevel = getZoomLevel();
		int size = getTilePixelSize();
		// Example: a touch at offset (100,100) and a 24x24 marker at offset (110,95) give a
		// difference of (10,-5), inside the open range -12..12 on both axes, so it counts as a
		// hit.
		MapPixelPoint p = touchPoint.getMapPixelPoint((int)zoomLevel,size);
		Point offset = p.getOffsetXY();
		Point tile = p.getTileXY();
		long index = getTileIndex(tile.x, tile.y, zoomLevel);
		
		synchronized (this) {
			ArrayList<MapUiViewMarker> markers = mMarkerDataMappingDataList.get(index);
			if( markers != null ){
				// Every overlapping marker in the tile gets onTouchDown; the last one hit is kept
				// in mDownMapUiViewMarker.
				for( int i = 0; i < markers.size(); i++ ){
					MapUiViewMarker marker = markers.get(i); 
					MapPixelPoint markerP = marker.getLocation().getMapPixelPoint((int)zoomLevel,size);
					int halfW = marker.getWidth()/2;
					int halfH = marker.getHeight()/2;
					Point markerOffset = markerP.getOffsetXY();
					int diffX = markerOffset.x - offset.x;
					int diffY = markerOffset.y - offset.y;
					if( (-halfW < diffX && diffX < halfW) && (-halfH < diffY && diffY < halfH) ){
						isTouchDown = true;
						marker.onTouchDown();
						mDownMapUiViewMarker = marker;
					}
				}
			}
		}
		return isTouchDown;
	}
	public void removeMarker(MapUiViewMarker umarker) {
		// Unknown markers are ignored; the stored marker, not the argument, is removed and cleaned
		// up, and the two differ only when another marker shares its hashCode.
		MarkerData data = mMarkerDataList.get(umarker.hashCode());
		if( data == null ){ return; }
		removeMarkerDataList(data.marker);
		data.marker.cleanUp();
	}
	public void setMarker(MapUiViewMarker umarker) {
		updateMarker(umarker);
	}
	public void updateMarker(MapUiViewMarker umarker) {
		// Removing first keeps a marker that is filed again from appearing in both its old and its
		// new bucket.
		removeMarkerDataList(umarker);
		
		synchronized (this) {
			// The bucket comes from the location at the current zoom, so a marker whose location
			// changes later needs updateMarker again.
			long index = getIndex(umarker);
			MarkerData data = new MarkerData(index,umarker);
			mMarkerDataList.put(umarker.hashCode(), data);
			ArrayList<MapUiViewMarker> indexItems = mMarkerDataMappingDataList.get(index);
			if( indexItems == null ){ indexItems = new ArrayList<MapUiViewMarker>(); }
			indexItems.add(umarker);
			mMarkerDataMappingDataList.put(index, indexItems);
		}
	}
}
