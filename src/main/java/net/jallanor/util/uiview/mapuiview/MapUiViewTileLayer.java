/*
 * Draws map tiles as one layer of the map view, asking a MapManager for tiles it lacks and caching
 * each fetched tile by tile index. A draw pass runs onDrawStart, then onDrawing for each visible
 * tile, then onDrawStop. onDrawing moves each cached tile it paints into drawnTiles. onDrawStop
 * releases whatever is left in tileDrawers and swaps drawnTiles in, so tiles not painted during a
 * pass are freed at its end. Fetched tiles arrive through onGetMapSuccess or onGetMapFailed, which
 * fill the cache and report to the optional state listener. Access to tileDrawers is guarded by
 * locking on the layer itself.
 */
package net.jallanor.util.uiview.mapuiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.HashMap;

import net.jallanor.util.map.tile.MapManager;
import net.jallanor.util.map.tile.MapTile;
import net.jallanor.util.map.util.MapPixelPoint;
import net.jallanor.util.map.util.MapPoint;
import net.jallanor.util.map.xytiledata.XYTileDataSource;

public class MapUiViewTileLayer extends MapUiViewLayer implements MapManager.OnGetMapListener{
	private int MAP_SIZE = 256;
	private int NO_IMAGE_TEXT_SIZE = 10;
	private XYTileDataSource mXYTileDataSource = null;
	private MapManager mMapManager = null;

	/**
	 * Set by onZoomLevelChanged. While false, onDrawing paints nothing, requests nothing and skips
	 * the debug overlay.
	 */
	boolean inZoomRange = true;
	Paint debugPaint = null;
	Paint tilePaint = null;
	
	/**
	 * Cache of fetched tiles keyed by tile index, read and replaced only inside synchronized
	 * (this) blocks.
	 */
	HashMap<Long, TileDrawer> tileDrawers = new HashMap<Long, TileDrawer>();
	/**
	 * Tiles painted in the current pass. onDrawStart creates it and onDrawStop turns it into
	 * tileDrawers, so onDrawing must only run between those two calls.
	 */
	HashMap<Long, TileDrawer> drawnTiles = null;
    boolean visibleMapInfo = false;
    
	public MapUiViewTileLayer(Context context, XYTileDataSource xyTileDataSource) {
		super(context);
		mXYTileDataSource = xyTileDataSource;
		// The source's tile size is read first and then converted to device pixels by dpToDx.
		MAP_SIZE = mXYTileDataSource.getTileSizePixels();
		mMapManager = new MapManager(getContext(), mXYTileDataSource);
		MAP_SIZE = dpToDx(MAP_SIZE);
		NO_IMAGE_TEXT_SIZE = dpToDx(NO_IMAGE_TEXT_SIZE);
	}
	@Override
	protected void onZoomLevelChanged(long zoomLevel) {
		// Tiles cached for the old zoom level are released, so the next pass fetches tiles for the
		// new level.
		synchronized (this) {
			for (TileDrawer tileDrawer : tileDrawers.values()) {
				tileDrawer.cleanUp();
			}
			tileDrawers.clear();
		}
		// Both bounds are inclusive. With a range of 0 to 18, level 18 is drawn and level 19 is
		// not.
		if (mXYTileDataSource.getMinimumZoomLevel() <= zoomLevel && zoomLevel <= mXYTileDataSource.getMaximumZoomLevel()) {
			inZoomRange = true;
		} else {
			inZoomRange = false;
		}
	}
	
	@Override
	public String getCopyRight(){
		if (mXYTileDataSource != null) {
			return mXYTileDataSource.getCopyRight();
		} else {
			return null;
		}
	}

	@Override
	public void onCenter(final MapPoint center) {
		// 中心のタイルが未取得であれば取得する
		long zoomLevel = getZoomLevel();
		// Uses the source's unscaled tile size, so the tile X/Y match the data source's grid
		// rather than screen pixels.
		MapPixelPoint mapPixelPoint = center.getMapPixelPoint((int)zoomLevel, mXYTileDataSource.getTileSizePixels());

		final int tileCount = getTileCount();

		// タイル表示中のリクエストが存在する場合停止する
		mMapManager.stopGetMap();
		
		Point p = mapPixelPoint.getTileXY();
		// The modulo wraps the tile index into the grid. For example, with tileCount 4, x = 5
		// becomes tile 1.
		final int tile_x = p.x % tileCount;
		final int tile_y = p.y % tileCount;
        final long tileIndex = getTileIndex(tile_x, tile_y, zoomLevel);
        TileDrawer tileDrawer;
        synchronized (this) {
			tileDrawer = tileDrawers.get(tileIndex);
		}
        // The centre tile is requested only when no cached drawer exists for its index.
        if (tileDrawer == null) {
            mMapManager.getMap(tile_x, tile_y, (int)zoomLevel, this);
        }

	}
	@Override
	public void onDrawStart(
			int left_index, int top_index, int right_index, int bottom_index, int zoomLevel,
			Canvas canvas) {
		// tilePaint is rebuilt on every pass, while debugPaint is configured only once and reused.
		tilePaint = new Paint();
		if (debugPaint == null) {
			debugPaint = new Paint();
			debugPaint.setColor(Color.RED);
			debugPaint.setStyle(Paint.Style.STROKE);
			debugPaint.setStrokeWidth(3.0f);
			debugPaint.setTextSize(NO_IMAGE_TEXT_SIZE);
		}
		drawnTiles = new HashMap<Long, TileDrawer>();
		mMapManager.setFilter(left_index, top_index, right_index, bottom_index);
	}
	
	@Override
	public void onDrawStop(
			int left_index, int top_index, int zoomLevel,
			Canvas canvas,
			Rect tileRect) {
		
		// Anything still in tileDrawers was not painted this pass. Each one is reported as
		// MAP_UNLOAD, released, and then the painted set replaces the cache.
		synchronized (this) {
			// 使用しなかったデータを全て削除する
			for (TileDrawer tileDrawer : tileDrawers.values()) {
		        if(stateListener != null) {
		        	stateListener.onStateChange(STATE.MAP_UNLOAD, tileDrawer.mMapTile);
		        }
				tileDrawer.cleanUp();
			}
			tileDrawers.clear();
			tileDrawers = drawnTiles;
		}
	}

	@Override
	public void onDrawing(
			int tile_x, int tile_y, int zoomLevel,
			Canvas canvas,
			Rect tileRect) {
		if (!inZoomRange) {
			return;
		}
		
		long tileIndex = getTileIndex(tile_x, tile_y, zoomLevel);
		
		TileDrawer tileDrawer;
		synchronized (this) {
			tileDrawer = tileDrawers.get(tileIndex);
		}
		// Moving the drawer into drawnTiles is what keeps it from being released in onDrawStop.
		if (tileDrawer != null) {
			synchronized (this) {
				tileDrawers.remove(tileIndex);
			}
			drawnTiles.put(tileIndex, tileDrawer);
			// ダウンロード済みタイルを描画する
			tileDrawer.draw(canvas, tileRect, tilePaint);
		} else {
			// A missing tile is only requested here. It appears on a later pass, once
			// onGetMapSuccess has cached it.
			mMapManager.getMap(tile_x, tile_y, (int)zoomLevel, this);
		}

		if(visibleMapInfo) {
			// デバッグ情報表示
			canvas.drawRect(tileRect, debugPaint);
			String t = "(" + tile_x + "," + tile_y + "," + zoomLevel + ")";
			float w = debugPaint.measureText( t );
			// Centres the label in the tile. For a rect from 0 to 256 and text 60 px wide, x = 128
			// - 30 = 98. Because ascent is negative, subtracting (descent + ascent) / 2 moves the
			// baseline so the glyphs sit vertically centred.
			int x = (tileRect.right - tileRect.left)/2 - (int)(w/2) + tileRect.left;
			int y = (int)((tileRect.bottom - tileRect.top) / 2 - (debugPaint.descent() + debugPaint.ascent()) / 2) + tileRect.top;
			canvas.drawText(t, x, y, debugPaint);
		}
	}
	
	public interface OnStateChangeListener {
		public void onStateError(STATE state, Object object);
		public void onStateChange(STATE state, Object object);
	}
	
	OnStateChangeListener stateListener;
	public void setOnStateChangeListener(OnStateChangeListener listener) {
		stateListener = listener;
	}

	@Override
	public void onGetMapFailed(MapTile tile) {
        if(stateListener != null) {
        	stateListener.onStateChange(STATE.MAP_LOAD_FAILED, tile);
        }
	}
	
	@Override
	public void onGetMapSuccess(MapTile tile) {
		TileDrawer tileDrawer = new TileDrawer(tile);
        long tileIndex = getTileKey(tile);
        synchronized (this) {
			// A drawer already cached under the same key is released before it is replaced, so its
			// tile is not left uncleaned. The listener is notified while the lock is held.
			TileDrawer preTileDrawer = tileDrawers.get(tileIndex);
			if (preTileDrawer != null) {
				preTileDrawer.cleanUp();
			}
			tileDrawers.put(tileIndex, tileDrawer);
	        if(stateListener != null) {
	        	stateListener.onStateChange(STATE.MAP_LOAD_SUCCESS, tile);
	        }
		}
	}
	/**
	 * Wraps one fetched tile. The source rect covers the whole bitmap and is captured once, and
	 * draw scales it into the destination rect.
	 */
	class TileDrawer {
		private Rect mSrcRect;
		private MapTile mMapTile;
		
		public TileDrawer(MapTile MapTile) {
			mMapTile = MapTile;
			mSrcRect = new Rect(0,0, mMapTile.getXYTileBitmap().getWidth(),mMapTile.getXYTileBitmap().getHeight());
		}
		public void cleanUp() {
			mMapTile.cleanUp();
		}
		
		public void draw(Canvas canvas, Rect dstRect, Paint paint) {
			canvas.drawBitmap(mMapTile.getXYTileBitmap(), mSrcRect, dstRect, paint);
		}
	}
	/**
	 * ステータスを定義
	 */
	public enum STATE{
		MAP_LOAD_SUCCESS,
		MAP_LOAD_FAILED,
		MAP_UNLOAD,
	}

	/**
	 * Toggles the red outline and "(x,y,zoom)" label that onDrawing adds to each tile on following
	 * passes.
	 */
	public void setVisibleMapInfo(boolean visibleMapInfo) {
		this.visibleMapInfo = visibleMapInfo;
	}
	

}
