/*
 * Draws a pannable, pinch-zoomable tiled map inside a UiView and turns touch input into map moves.
 * The center MapPoint and the zoom level are the shared state, guarded by synchronized(this).
 * Center and zoom changes are pushed to the registered layers, which are kept in four lists
 * indexed by LAYER. On each onDrawView the layers are drawn in that enum order through a start,
 * per-tile, stop sequence. Pinches change the tile pixel size through MAP_PINCH_POUT and step the
 * zoom level when it crosses a threshold, while drags and flings feed two timer-driven tasks that
 * move the center from a background Timer thread.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.jallanor.util.map.util.MapPixelPoint;
import net.jallanor.util.map.util.MapPoint;
import net.jallanor.util.map.xytiledata.XYTileDataSource;
import net.jallanor.util.map.xytiledata.XYTileDataSourceFactory;
import net.jallanor.util.task.ApiTaskManager;
import net.jallanor.util.uiview.mapuiview.MapUiViewLayer;
import net.jallanor.util.uiview.mapuiview.MapUiViewTileLayer;
import net.jallanor.util.util.DpDx;

public class MapUiView extends UiView{
	/**
	 * Given in dp here and replaced by its pixel value in the constructor, so after construction
	 * it holds pixels; MESSAGE_TEXT_SIZE works the same way.
	 */
	private int COPY_RIGHT_TEXT_SIZE = 8;
	private int MESSAGE_TEXT_SIZE = 16;
	
	/** Mapのデフォルトサイズ */
	private int MAP_SIZE = 256;
	/** Mapのピンチピクト加算サイズ(拡大縮小) */
	private int MAP_PINCH_POUT = 0;
	/**
	 * When false, addPinPout ignores pinch deltas entirely, so neither the tile size nor the zoom
	 * level changes.
	 */
	private boolean mEnablePinPout = true;
	/** スワイプ移動の有効/無効 */
	private boolean mEnableSwipe = true;

	/**
	 * Zero is treated specially by onDrawView: the canvas is cleared with PorterDuff CLEAR instead
	 * of being filled with a color.
	 */
	private int mClearColor = 0;
	
	/** Mapの中心位置 */
	private MapPoint mCenterMapPoint = new MapPoint(35.681167, 139.767052);
	/** Mapのズーム倍率 */
	private int mZoomLevel = 17;
	
	/** 地図提供元クレジット表示 */
	private UiTextView mCopyRightTextView;
	/**
	 * メッセージ表示用Viewクラス
	 */
	private UiTextView mMessageTextView;
	
	private ApiTaskManager mApiTaskManager;
	private Context mContext;
	private DpDx mDpDx;
	
	/**
	 * MapUiView描画レイヤーセット
	 */
	public enum LAYER {
		/** 土台地図タイル */
		MAP,
		/** MAPより上の地図描画 */
		MAP_OVER,
		/** ポリゴン等を示す色付き領域 */
		POLYGON,
		/** 画像アイコン */
		MARK,
	};
	/**
	 * One list per LAYER, indexed by ordinal. The lists are created only in setUpLayer, so every
	 * loop over them relies on the constructor having run it first.
	 */
	private ArrayList<MapUiViewLayer>[] mMapUiViewLayerList = new ArrayList[LAYER.values().length];

	/**
	 * マップ変更イベント、外部通知インターフェイス
	 *
	 */
	public enum STATE_CHANGE_EVENT{
		/** マップタイル取得完了 */
		MAP_LOAD_SUCCESS,
		/** マップタイル取得失敗 */
		MAP_LOAD_FAILED,
		/** マップタイル解放完了 */
		MAP_UNLOAD,
		/** マップ移動 */
		MAP_MOVE,
		/** マップズーム変更 */
		MAP_ZOOM,
	};

	/**
	 * For MAP_MOVE and MAP_ZOOM sent from this class, obj is null; load and unload events pass on
	 * the tile layer's payload. Calls can arrive on a move task's Timer thread.
	 */
	public interface OnStateChangeListener{
		public void onStateChange(STATE_CHANGE_EVENT event, Object obj);
	}

	/**
	 * Called for every touch event after the layers and the map have processed it, whatever they
	 * did with it.
	 */
	public interface OnMapTouchEventListener{
		public void onMapTouchEvent(MotionEvent event);
	}

	/**
	 * Accumulates pinch deltas into MAP_PINCH_POUT, turns a large enough change into one zoom
	 * step, then sends the resulting tile size to every layer and reports MAP_ZOOM.
	 */
	private void addPinPout(int v) {
		if (mEnablePinPout) {
			synchronized (this) {
				MAP_PINCH_POUT += v;
				// 最低値
				if (MAP_PINCH_POUT <= (-MAP_SIZE/2) && mZoomLevel == 0) {
					// Zoom 0 shows the whole map, so the tile stops shrinking at half size.
					MAP_PINCH_POUT = -MAP_SIZE/2;
				}else if (MAP_PINCH_POUT <= (-MAP_SIZE/2)) {
					// Zooming out one level halves the tiles, so a tile shrunk by MAP_SIZE/2 at
					// level z equals a full tile at z-1. With MAP_SIZE 256, a value of -130
					// becomes zoom z-1 with -2, which is a 254 px tile.
					--mZoomLevel;
					MAP_PINCH_POUT += (MAP_SIZE/2);

					setZoomLevel(mZoomLevel);
				}else if (MAP_PINCH_POUT >= MAP_SIZE) {
					// A tile grown by a full MAP_SIZE is twice as large, which is one level
					// deeper: 260 becomes +4 at z+1. Only one step is taken per call.
					++mZoomLevel;
					setZoomLevel(mZoomLevel);
					
					MAP_PINCH_POUT -= MAP_SIZE;
				}
			}
			
			// The size is sent after any zoom step, so the layers use the same tile size that
			// onDrawView computes.
			for (LAYER eLayer : LAYER.values()) {
				ArrayList<MapUiViewLayer> arylr = mMapUiViewLayerList[eLayer.ordinal()];
				for (int i = 0; i < arylr.size(); i++) {
					MapUiViewLayer lr = arylr.get(i);
					lr.setTilePixelSize(MAP_SIZE + MAP_PINCH_POUT);
				}
			}
			
			if (mOnStateChangeListener != null) {
				mOnStateChangeListener.onStateChange(STATE_CHANGE_EVENT.MAP_ZOOM, null);
			}
		}
	}

	/**
	 * Receives the unwrapped absolute tile index range about to be drawn and the zoom, before any
	 * tile of the list is drawn.
	 */
	private void doLayerDrawStart(
		int x_start, int x_end, int y_start, int y_end, 
		ArrayList<MapUiViewLayer> ary, Canvas canvas){
		for (int i = 0; i < ary.size(); i++) {
			MapUiViewLayer lr = ary.get(i);
			lr.onDrawStart(x_start, x_end, y_start, y_end, mZoomLevel, canvas);
		}
	}

	/**
	 * Runs after all tiles of the list, with the center tile index and rectMap, which is the
	 * on-screen rectangle of that center tile.
	 */
	private void doLayerDrawStop(
		ArrayList<MapUiViewLayer> ary, int tileX, int tileY, int zoomLevel,
		Canvas canvas, Rect rectMap){
		for (int i = 0; i < ary.size(); i++) {
			MapUiViewLayer lr = ary.get(i);
			lr.onDrawStop(tileX, tileY, zoomLevel, canvas, rectMap);
		}
	}

	private void doLayerDrawing(
		ArrayList<MapUiViewLayer> ary, Canvas canvas, 
		int x_start, int x_end, int y_start, int y_end, 
		int x_center, int y_center, int x_off, int y_off, 
		int nMapSize, int nMapHalfSize, 
		MapPixelPoint pointCenter){

		int nTileCount = getTileCount();

		for (int i = 0; i < ary.size(); i++) {
			MapUiViewLayer lr = ary.get(i);
		
			// Screen top of row y_start. Because x_off and y_off already place the center point at
			// the view center, row and column 0 are the tile containing the center. For example,
			// nMapSize 256 and center offset x 100 give x_off -28, so column 0 starts at x_center
			// - 100.
			int dy = y_center - nMapHalfSize + (nMapSize*y_start) - y_off;
			for (int y = y_start; y <= y_end; y++) {
				int dx = x_center - nMapHalfSize + (nMapSize*x_start) - x_off;
				for (int x = x_start; x <= x_end; x++) {
					Rect rectTile = new Rect(dx, dy, dx + nMapSize, dy + nMapSize);
					Point pointTileXY = pointCenter.getTileXY();
					// Indexes are reduced modulo the per-side tile count, e.g. at zoom 2 index 5
					// becomes 1. Each layer gets the tile's screen rectangle.
					lr.onDrawing((pointTileXY.x + x) % nTileCount, (pointTileXY.y + y) % nTileCount, 
							mZoomLevel, canvas, rectTile);
					dx += nMapSize;
				}
				dy += nMapSize;
			}
		}
	}

	/**
	 * Replaced on every start, because a java.util.TimerTask that has been scheduled once cannot
	 * be scheduled again.
	 */
	MoveToTask moveToTask = new MoveToTask();
	private void stopMoveToTask(){
		moveToTask.stop();
	}

	private void startMoveToTask(MapPoint pointMoveToMap){
		stopMoveToTask();
		moveToTask = new MoveToTask();
		final long TIME_MAX = 3000L;
		moveToTask.start(pointMoveToMap, TIME_MAX);
	}

	/**
	 * Animates the center toward a target. Each tick moves a tenth of the remaining pixel distance
	 * at the current zoom, so the steps shrink as it approaches. It jumps onto the target once the
	 * next point is within one MAP_SIZE of it on both axes.
	 */
	private class MoveToTask extends TimerTask{

		private Timer mTimer;

		/** マップ移動先座標 */
		private MapPoint mMoveToMapPoint = null;

		/** マップ移動遷移回数 */
		private int MOVE_COUNT_MAX = 10;
		
		public MoveToTask(){
		}

		@Override
		public void run() {
			MapPixelPoint pointCenterPixel = null;
			synchronized (MapUiView.this) {
				pointCenterPixel = mCenterMapPoint.getMapPixelPoint(mZoomLevel, MAP_SIZE);
			}

			MapPoint pointNextMap = null;
			boolean reached = false;
			synchronized (this) {
				MapPixelPoint pointMoveToPixel = mMoveToMapPoint.getMapPixelPoint(mZoomLevel, MAP_SIZE);
				
				// World pixel coordinates: tile index times MAP_SIZE plus the offset inside the
				// tile, so the two points can be subtracted directly.
				Point pointCenter = new Point(
						pointCenterPixel.getTileXY().x*MAP_SIZE + pointCenterPixel.getOffsetXY().x, 
						pointCenterPixel.getTileXY().y*MAP_SIZE + pointCenterPixel.getOffsetXY().y);
				Point pointMoveTo = new Point(
						pointMoveToPixel.getTileXY().x*MAP_SIZE + pointMoveToPixel.getOffsetXY().x, 
						pointMoveToPixel.getTileXY().y*MAP_SIZE + pointMoveToPixel.getOffsetXY().y);
				
				// Integer division: a 2560 px gap gives a 256 px step and leaves 2304. Gaps under
				// 10 px give a step of 0, but such gaps already pass the reach test below.
				Point pointMoveValuePart = new Point(
						(pointMoveTo.x - pointCenter.x) / MOVE_COUNT_MAX, (pointMoveTo.y - pointCenter.y) / MOVE_COUNT_MAX);
				
				Point pointNext = new Point(pointCenter.x + pointMoveValuePart.x, pointCenter.y + pointMoveValuePart.y);

				//移動先に到達した場合
				if (pointMoveTo.x - MAP_SIZE < pointNext.x && pointNext.x < pointMoveTo.x + MAP_SIZE
						&& pointMoveTo.y - MAP_SIZE < pointNext.y && pointNext.y < pointMoveTo.y + MAP_SIZE) {
					reached = true;
				}
				
				if (reached) {
					pointNextMap = mMoveToMapPoint;
				}else {
					Point pointTileXY = new Point(0, 0);
					// The stepped point is held as tile (0,0) with a large offset, and normalizing
					// turns it back into a tile index plus an in-tile offset.
					normalizeTilePoint(pointTileXY, pointNext); 
					MapPixelPoint pointNextPixel = new MapPixelPoint(pointTileXY, pointNext);
					pointNextMap = pointNextPixel.getMapPoint(mZoomLevel, MAP_SIZE);
				}
			}
			// setCenter also stops any fling, so an animated move overrides one.
			setCenter(pointNextMap);
			
			//移動先に到達したら移動タスク終了
			if (reached) {
				stop();
			}

			// This MAP_MOVE comes on top of the one doSetCenter already sent for the same tick.
			if (mOnStateChangeListener != null) {
				mOnStateChangeListener.onStateChange(STATE_CHANGE_EVENT.MAP_MOVE, null);
			}
		}
		
		public void start(MapPoint pointMoveToMap, long lMoveTimeLength){
			stop();

			synchronized (this) {
				mTimer = new Timer(true);
				mMoveToMapPoint = pointMoveToMap;
				// Daemon timer: the first tick comes after 10 ms, then one every lMoveTimeLength /
				// MOVE_COUNT_MAX ms, which is 300 ms for the 3000 used by startMoveToTask. The
				// task ends only on reaching the target or on stop.
				mTimer.schedule(this, 10, lMoveTimeLength/MOVE_COUNT_MAX);
			}
		}
		
		public void stop(){
			synchronized (this) {
				if (mTimer != null) {
					mTimer.purge();
					mTimer.cancel();
					mTimer = null;
				}
			}
		}
	}

	/**
	 * A fling replaces both an animated move and an earlier fling, using a fresh task instance.
	 */
	private void startMoveAddPixelTask(float x, float y){
		stopMoveToTask();
		stopMoveAddPixelTask();

		moveAddPixelTask = new MoveAddPixelTask();
		moveAddPixelTask.start(x, y);
	}

	MoveAddPixelTask moveAddPixelTask = new MoveAddPixelTask();

	private void stopMoveAddPixelTask(){
		moveAddPixelTask.stop();
	}

	/**
	 * Fling. Every 100 ms it shifts the center by the remaining velocity in base map pixels, then
	 * pulls each component 10 toward zero, stopping once both lie within -10..10. For example,
	 * (35, -12) moves 35,-12; 25,-2; 15,-2; 5,-2, and stops after the fourth tick.
	 */
	private class MoveAddPixelTask extends TimerTask{

		private Timer mTimer;

		/** マップ移動量 */
		private float mAddX = 0f;
		private float mAddY = 0f;

		/** 1回の実行ごとに移動量から減らす値 */
		private int DX_DY = 10;

		public MoveAddPixelTask(){
		}

		@Override
		public void run() {
			MapPoint pointNextMap = null;
			synchronized (MapUiView.this) {
				MapPixelPoint pointCenterPixel = mCenterMapPoint.getMapPixelPoint(mZoomLevel, MAP_SIZE);
				Point pointTileXY = pointCenterPixel.getTileXY();
				Point pointOffsetXY = pointCenterPixel.getOffsetXY();
				
				// The int cast drops the fractional part of the velocity.
				int x = (int)(pointOffsetXY.x + mAddX);
				int y = (int)(pointOffsetXY.y + mAddY);
				
				pointOffsetXY.x = x;
				pointOffsetXY.y = y;
				
				normalizeTilePoint(pointTileXY, pointOffsetXY);
				
				MapPixelPoint pointNextPixel = new MapPixelPoint(pointTileXY, pointOffsetXY);
				pointNextMap = pointNextPixel.getMapPoint(mZoomLevel, MAP_SIZE);
			}
			// doSetCenter rather than setCenter, because setCenter would stop this very task.
			doSetCenter(pointNextMap);
			
			boolean bAddX = true;
			if (mAddX < -DX_DY) {
				mAddX += DX_DY;
				bAddX = false;
			}else if (DX_DY < mAddX) {
				mAddX -= DX_DY;
				bAddX = false;
			}
			
			boolean bAddY = true;
			if (mAddY < -DX_DY) {
				mAddY += DX_DY;
				bAddY = false;
			}else if (DX_DY < mAddY) {
				mAddY -= DX_DY;
				bAddY = false;
			}
			
			//移動量が減衰しきったら移動タスク終了
			if (bAddX && bAddY) {
				stop();
			}
			
			if (mOnStateChangeListener != null) {
				mOnStateChangeListener.onStateChange(STATE_CHANGE_EVENT.MAP_MOVE, null);
			}
		}
		public void start(float x, float y){
			stop();

			synchronized (this) {
				mTimer = new Timer(true);
				mAddX = x;
				mAddY = y;
				mTimer.schedule(this, 10, 100);
			}
		}
		public void stop(){
			synchronized (this) {
				if (mTimer != null) {
					mTimer.purge();
					mTimer.cancel();
					mTimer = null;
				}
			}
		}
	}

	/**
	 * Current on-screen tile edge in pixels: the base MAP_SIZE plus the pinch adjustment.
	 */
	public int getMapSize() {
		return MAP_SIZE + MAP_PINCH_POUT;
	}

	public void enablePinPout(boolean bEnable) {
		mEnablePinPout = bEnable;
	}

	public void enableSwipe(boolean bEnable) {
		mEnableSwipe = bEnable;
	}

	public boolean isEnableSwipe() {
		return mEnableSwipe;
	}

	public int getDefaultMapSize() {
		return MAP_SIZE;
	}

	public int getZoomOffSize() {
		return MAP_PINCH_POUT;
	}

	/**
	 * Creates the empty per-LAYER lists, then adds one tile layer from the factory under
	 * LAYER.MAP. Its load, fail and unload states are forwarded as STATE_CHANGE_EVENTs with the
	 * same payload, and onStateError is ignored.
	 */
	private void setUpLayer(XYTileDataSourceFactory.TYPE t){

		for (int i = 0; i < mMapUiViewLayerList.length; i++) {
			mMapUiViewLayerList[i] = new ArrayList<MapUiViewLayer>();
		}

		XYTileDataSource tileDataSource = XYTileDataSourceFactory.getDataSource(t);
		
		MapUiViewTileLayer lrTile = new MapUiViewTileLayer(mContext, tileDataSource);
		lrTile.setOnStateChangeListener(new MapUiViewTileLayer.OnStateChangeListener() {
			
			@Override
			public void onStateChange(MapUiViewTileLayer.STATE state, Object obj) {
				if (mOnStateChangeListener != null) {
					if (state == MapUiViewTileLayer.STATE.MAP_LOAD_SUCCESS) {
						mOnStateChangeListener.onStateChange(STATE_CHANGE_EVENT.MAP_LOAD_SUCCESS, obj);
					}else if (state == MapUiViewTileLayer.STATE.MAP_LOAD_FAILED) {
						mOnStateChangeListener.onStateChange(STATE_CHANGE_EVENT.MAP_LOAD_FAILED, obj);
					}else if (state == MapUiViewTileLayer.STATE.MAP_UNLOAD) {
						mOnStateChangeListener.onStateChange(STATE_CHANGE_EVENT.MAP_UNLOAD, obj);
					}
				}
			}
			
			@Override
			public void onStateError(MapUiViewTileLayer.STATE state, Object obj) {
			}
		});

		setLayerData(LAYER.MAP, lrTile);
	}

	/**
	 * An active fling is stopped first so that two tasks never set the center together.
	 */
	public void moveTo(MapPoint mapPoint) {
		stopMoveAddPixelTask();
		startMoveToTask(mapPoint);
	}

	public MapPoint getCenter() {
		return new MapPoint(mCenterMapPoint);
	}
	
	/**
	 * Immediate move that ends a fling but not a running animated move. Because that task reads
	 * the center on every tick, it continues from the new center.
	 */
	public void setCenter(MapPoint mapPoint){
		stopMoveAddPixelTask();
		doSetCenter(mapPoint);
	}
	
	private void doSetCenter(MapPoint mapPoint) {
		synchronized (this) {
			mCenterMapPoint = new MapPoint(mapPoint);
			
			doSetCenterLayer(mCenterMapPoint);

		}

		// The listener is called outside the lock.
		if (mOnStateChangeListener != null) {
			mOnStateChangeListener.onStateChange(STATE_CHANGE_EVENT.MAP_MOVE, null);
		}
	}

	private void doSetCenterLayer(MapPoint mapPoint){
		for (LAYER eLayer : LAYER.values()) {
			ArrayList<MapUiViewLayer> arylr = mMapUiViewLayerList[eLayer.ordinal()];
			for (int i = 0; i < arylr.size(); i++) {
				MapUiViewLayer lr = arylr.get(i);
				lr.onCenter(mapPoint);
			}
		}
	}

	private void doSetZoomLevelLayer(int nZoomLevel){
		for (LAYER eLayer : LAYER.values()) {
			ArrayList<MapUiViewLayer> arylr = mMapUiViewLayerList[eLayer.ordinal()];
			for (int i = 0; i < arylr.size(); i++) {
				MapUiViewLayer lr = arylr.get(i);
				lr.setZoomLevel(nZoomLevel);
			}
		}
	}

	/**
	 * Does not clamp the level, reset MAP_PINCH_POUT or notify anyone; addPinPout is the path that
	 * reports MAP_ZOOM.
	 */
	public void setZoomLevel(int nZoomLevel) {
		mZoomLevel = nZoomLevel;

		doSetZoomLevelLayer(nZoomLevel);
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	@Override
	protected void onRectChanged(int left, int top, int right, int bottom) {
		super.onRectChanged(left, top, right, bottom);
		
		int nCopyRightTextHeg = (int)mCopyRightTextView.getTextHeight();
		mCopyRightTextView.setRect(left, (top + bottom) - nCopyRightTextHeg, right, nCopyRightTextHeg);
		
		int nMessageTextHeg = (int)mMessageTextView.getTextHeight();
		mMessageTextView.setRect(left, top, right, nMessageTextHeg);
	}

	/** 現在のズームレベルでの一辺あたりのタイル数 */
	int getTileCount() {
		// E.g. zoom 17 gives 131072 tiles per side and zoom 0 gives 1.
		return 1 << mZoomLevel;
	}

	/** オフセットがタイル内に収まるようにタイル座標へ繰り上げ/繰り下げする */
	void normalizeTilePoint(Point pointTileXY, Point pointOffsetXY) {
		// Moves one tile per loop pass until the offset lies in 0..MAP_SIZE-1, changing the tile
		// index by the same count. Offsets must be in base, unscaled pixels. With MAP_SIZE 256,
		// offset 600 becomes tile +2 with offset 88, and -300 becomes tile -2 with offset 212.
		boolean bFinished = true;
		do {
			bFinished = true;
			if (pointOffsetXY.x < 0) {
				pointTileXY.x--;
				pointOffsetXY.x += MAP_SIZE;
				bFinished = false;
			} else if (MAP_SIZE <= pointOffsetXY.x) {
				pointTileXY.x++;
				pointOffsetXY.x -= MAP_SIZE;
				bFinished = false;
			}
		} while (!bFinished);

		bFinished = true;
		do {
			bFinished = true;
			if (pointOffsetXY.y < 0) {
				pointTileXY.y--;
				pointOffsetXY.y += MAP_SIZE;
				bFinished = false;
			} else if (MAP_SIZE <= pointOffsetXY.y) {
				pointTileXY.y++;
				pointOffsetXY.y -= MAP_SIZE;
				bFinished = false;
			}
		} while (!bFinished);
	}

	@Override
	public void onDrawView(Canvas canvas) {

		// A value of 0 clears the pixels with PorterDuff CLEAR; any other color paints over them.
		if (mClearColor == 0) {
			canvas.drawColor(mClearColor, PorterDuff.Mode.CLEAR);
		}else {
			canvas.drawColor(mClearColor);
		}

		synchronized (this) {
			MapPixelPoint pointCenterPixel = mCenterMapPoint.getMapPixelPoint(mZoomLevel, MAP_SIZE);
	
			int x = getX();
			int y = getY();
			
			int w = getWidth();
			int h = getHeight();
			
			//地図中心座標(このViewの中心)
			int x_center = x + w/2;
			int y_center = y + h/2;
			
			//マップのMAP_PINCH_POUT加算を計算した結果
			int nMapSize = MAP_SIZE + MAP_PINCH_POUT;
			// Ratio of the drawn tile size to the base size. Center offsets come in base pixels
			// and are scaled by this ratio.
			double dMapSizeRate = (double)nMapSize/MAP_SIZE;
			int nMapHalfSize = nMapSize/2;
			
			//マップ中心の座標の、ピンチピドクから来る矯正
			int x_off = (int)(pointCenterPixel.getOffsetXY().x * dMapSizeRate) - nMapHalfSize;
			int y_off = (int)(pointCenterPixel.getOffsetXY().y * dMapSizeRate) - nMapHalfSize;
			
			//タイル探索範囲(View外にはみ出す分を含む)
			int x_range = (w / (MAP_SIZE/2)) + 2;
			int y_range = (h / (MAP_SIZE/2)) + 2;
	
			//x_start座標を検出
			int x_start = -x_range;
			// Walks from the far left toward 0 and stops at the first column whose right edge
			// passes the view's left edge. If the walk reaches 0, -1 is used instead.
			for (; x_start < 0; x_start++) {
				int nResolvedX = 
					x_center - nMapHalfSize + (nMapSize*x_start) - x_off;
				int nResolvedXE = 
					nResolvedX + nMapSize;
				if ( getX() < nResolvedXE) {
					break;
				}
			}
			x_start = x_start < 0 ? x_start : -1;
			
			//x_end座標を検出
			int x_end = 0;
			// The first column whose left edge lies past the view's right edge ends the range, so
			// x_end is the column before it; if the search runs out, 1 is used.
			for (; x_end < x_range; x_end++) {
				int nResolvedX = 
					x_center - nMapHalfSize + (nMapSize*x_end) - x_off;
				if ( getX() + getWidth() < nResolvedX ) {
					break;
				}
			}
			x_end = x_end < x_range ? x_end - 1 : 1;

			//y_start座標を検出
			int y_start = -y_range;
			// Rows are found the same way as columns.
			for (; y_start < 0; y_start++) {
				int nResolvedY = 
					y_center - nMapHalfSize + (nMapSize*y_start) - y_off;
				int nResolvedYE = 
					nResolvedY + nMapSize;
				if ( getY() < nResolvedYE) {
					break;
				}
			}
			y_start = y_start < 0 ? y_start : -1;
			
			//y_end座標を検出
			int y_end = 0;
			for (; y_end < y_range; y_end++) {
				int nResolvedY = 
					y_center - nMapHalfSize + (nMapSize*y_end) - y_off;
				if ( getY() + getHeight() < nResolvedY ) {
					break;
				}
			}
			y_end = y_end < y_range ? y_end - 1 : 1;
	
			Rect rectMap = new Rect(
					x_center - nMapHalfSize - x_off, 
					y_center - nMapHalfSize - y_off, 
					x_center + nMapHalfSize - x_off, 
					y_center + nMapHalfSize - y_off);
			
			// Each list runs its whole start, per-tile, stop sequence before the next list begins,
			// MAP first and MARK last.
			for (LAYER eLayer : LAYER.values()) {
				ArrayList<MapUiViewLayer> arylr = mMapUiViewLayerList[eLayer.ordinal()];
				doLayerDrawStart(
						pointCenterPixel.getTileXY().x + x_start, pointCenterPixel.getTileXY().x + x_end, 
						pointCenterPixel.getTileXY().y + y_start, pointCenterPixel.getTileXY().y + y_end, 
						arylr, canvas);
				doLayerDrawing(
						arylr, canvas, 
						x_start, x_end, y_start, y_end, 
						x_center, y_center, x_off, y_off, 
						nMapSize, nMapHalfSize, 
						pointCenterPixel);
				doLayerDrawStop(
						arylr, pointCenterPixel.getTileXY().x, pointCenterPixel.getTileXY().y, mZoomLevel,
						canvas, rectMap);
			}

		}

		// Runs after the map layers have been drawn.
		super.onDrawView(canvas);
	}

	public void setLayerData(LAYER lr, MapUiViewLayer data) {
		synchronized (this) {
			data.setZoomLevel(mZoomLevel);
			data.setTilePixelSize(MAP_SIZE + MAP_PINCH_POUT);
			mMapUiViewLayerList[lr.ordinal()].add(data);
			
			String strCopyRight = data.getCopyRight();
			if (strCopyRight != null) {
				mCopyRightTextView.addText(strCopyRight);
			}
		}
	}

	public ArrayList<MapUiViewLayer> getLayerData(LAYER lr) {
		synchronized (this) {
			// Returns the list itself, so caller changes to it bypass setLayerData and this lock.
			return mMapUiViewLayerList[lr.ordinal()];
		}
	}

	private OnMapTouchEventListener mOnMapTouchEventListener;
	public void setOnMapTouchEventListener(OnMapTouchEventListener l){
		this.mOnMapTouchEventListener = l;
	}

	private OnStateChangeListener mOnStateChangeListener;
	public void setOnStateChangeListener(OnStateChangeListener l){
		this.mOnStateChangeListener = l;
	}

	public void setClearColor(int nColor){
		mClearColor = nColor;
	}

	public void setMessageClickListener(OnTouchEventView l){
		mMessageTextView.setOnTouchEventView(l);
	}

	public void setMessage(String text){
		mMessageTextView.setText(text);
	}

	public MapUiView(Context context) {
		this(context, XYTileDataSourceFactory.TYPE.OPEN_STREET_MAP, true);
	}

	public MapUiView(Context context, XYTileDataSourceFactory.TYPE t, boolean bScaleByDensity) {
		super();
		
		mContext = context;
		
		mApiTaskManager = new ApiTaskManager();
		mDpDx = new DpDx(mContext);

		mCopyRightTextView = new UiTextView();
		// Converted from dp to pixels through DpDx; the field keeps the converted value.
		COPY_RIGHT_TEXT_SIZE = mDpDx.dpToDx(COPY_RIGHT_TEXT_SIZE);
		mCopyRightTextView.setTextSize(COPY_RIGHT_TEXT_SIZE);
		mCopyRightTextView.setPosition(UiTextView.POSITION.RIGHT);
		mCopyRightTextView.setTypeface(Typeface.DEFAULT_BOLD);
		addChild(mCopyRightTextView);
		
		mMessageTextView = new UiTextView();
		MESSAGE_TEXT_SIZE = mDpDx.dpToDx(MESSAGE_TEXT_SIZE);
		mMessageTextView.setTextSize(MESSAGE_TEXT_SIZE);
		mMessageTextView.setPosition(UiTextView.POSITION.LEFT);
		mMessageTextView.setTypeface(Typeface.DEFAULT_BOLD);
		addChild(mMessageTextView);

		// Must run before setUpLayer, which passes MAP_SIZE-based tile sizes to the layers through
		// setLayerData.
		if (bScaleByDensity) {
			int nScaledMapSize = mDpDx.dpToDx(MAP_SIZE);
			MAP_SIZE = nScaledMapSize;
		}
		
		setOnTouchEventView(new OnTouchEventView() {
			
			// Last position per pointer id, re-saved after each handled move, so swipe and pinch
			// deltas are measured from the previous event rather than from the first touch.
			HashMap<Integer, PointF> touchDownPoints = new HashMap<Integer, PointF>();
			// Last swipe delta per pointer, in base map pixels; read on release to start a fling.
			HashMap<Integer, PointF> touchMovePoints = new HashMap<Integer, PointF>();
			
			private void clearTouchPoint(){
				touchDownPoints.clear();
				touchMovePoints.clear();
			}
			
			private void saveTouchPoint(MotionEvent event){
				int nPointerNum = event.getPointerCount();
				for (int i = 0; i < nPointerNum; i++) {
					int pid = event.getPointerId(i);
					int idx = event.findPointerIndex(pid);
					float x = event.getX(idx);
					float y = event.getY(idx);

					PointF touchPoint = new PointF(x, y);
					touchDownPoints.put(pid, touchPoint);
				}
			}
			
			// Offers down, move and up events to each layer in LAYER order, with the touch
			// converted to a MapPoint, and stops at the first layer that returns true.
			// event.getX() reads pointer index 0, not the pointer that changed.
			private boolean onTouchEventLayer(MotionEvent event){
			
				//TODO:layerのタッチイベント取得、スワイプやつまみ操作等はlayerでhandlingするか？まだ要検討
				boolean bRetEventLayer = false;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
					{
						float x = event.getX();
						float y = event.getY();
						
						MapPoint coordinate = convertPixelXYToMapPoint((int)x, (int)y);
						
						for (LAYER eLayer : LAYER.values()) {
							ArrayList<MapUiViewLayer> arylr = mMapUiViewLayerList[eLayer.ordinal()];
							for (int i = 0; i < arylr.size(); i++) {
								MapUiViewLayer lr = arylr.get(i);
								bRetEventLayer = lr.onTouchDown(event, coordinate);
								if (bRetEventLayer) {
									return bRetEventLayer;
								}
							}
						}

					}
					break;
				case MotionEvent.ACTION_MOVE:
					{
						float x = event.getX();
						float y = event.getY();
						
						MapPoint coordinate = convertPixelXYToMapPoint((int)x, (int)y);
						
						for (LAYER eLayer : LAYER.values()) {
							ArrayList<MapUiViewLayer> arylr = mMapUiViewLayerList[eLayer.ordinal()];
							for (int i = 0; i < arylr.size(); i++) {
								MapUiViewLayer lr = arylr.get(i);
								bRetEventLayer = lr.onTouchMove(event, coordinate);
								if (bRetEventLayer) {
									return bRetEventLayer;
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					{
						float x = event.getX();
						float y = event.getY();
						
						MapPoint coordinate = convertPixelXYToMapPoint((int)x, (int)y);
						
						for (LAYER eLayer : LAYER.values()) {
							ArrayList<MapUiViewLayer> arylr = mMapUiViewLayerList[eLayer.ordinal()];
							for (int i = 0; i < arylr.size(); i++) {
								MapUiViewLayer lr = arylr.get(i);
								bRetEventLayer = lr.onTouchUp(event, coordinate);
								if (bRetEventLayer) {
									return bRetEventLayer;
								}
							}
						}
					}
					
					break;

				default:
					break;
				}
				return bRetEventLayer;
			}

			@Override
			public boolean onTouchEventView(MotionEvent event){
				boolean bRet = false;
				
				// The layers' answer does not skip the map handling below. Down, move and up then
				// set the result to true anyway, so the layers' answer reaches the caller only for
				// cancel and other actions.
				bRet = onTouchEventLayer(event);
				
				int nPointNum = event.getPointerCount();
				int action = event.getAction();
				
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
				{
					// A new touch ends a fling at once.
					stopMoveAddPixelTask();
					
					saveTouchPoint(event);
				}
				bRet = true;
				break;
				case MotionEvent.ACTION_MOVE:
				{
					if (nPointNum == 1) {
						if (mEnableSwipe) {
							int pid = event.getPointerId(0);
							PointF touchDownPoint = touchDownPoints.get(pid);
							if (touchDownPoint != null) {
								// Screen deltas are divided by the scale so the map moves by the
								// finger's on-screen distance at any pinch size. The sign is
								// flipped because dragging right moves the center left.
								double dMapSizeRate = ((double)(MAP_SIZE + MAP_PINCH_POUT)) / MAP_SIZE;
						
								float fx = event.getX();
								float fy = event.getY();
								
								float fDx = (float)((fx - touchDownPoint.x)/dMapSizeRate);
								float fDy = (float)((fy - touchDownPoint.y)/dMapSizeRate);
								
								// moveAddPixel starts an animated MoveToTask toward the shifted
								// center instead of jumping there.
								moveAddPixel((int)(-1f * fDx), (int)(-1f * fDy));
								
								saveTouchPoint(event);
								
								PointF touchMovePoint = new PointF(fDx, fDy);
								touchMovePoints.put(pid, touchMovePoint);
							}
						}
					} else if (nPointNum == 2) {
						int pid0 = event.getPointerId(0);
						int pid1 = event.getPointerId(1);
						
						PointF touchPointsDown0 = touchDownPoints.get(pid0);
						PointF touchPointsDown1 = touchDownPoints.get(pid1);
						
						if (touchPointsDown0 != null && touchPointsDown1 != null) {
							// Compares the horizontal and vertical spans between the two pointers
							// with their spans at the previous event. Tiles grow only when both
							// spans grew and shrink only when both shrank; mixed changes are
							// ignored, and the amount is the horizontal change alone. For example,
							// x span 200→230 with y span 150→160 gives addPinPout(30).
							float fDown_DxAbs = Math.abs(touchPointsDown1.x - touchPointsDown0.x);
							float fMove_DxAbs = event.getX(1) - event.getX(0);
							float fDownMove_Dx = Math.abs(fMove_DxAbs) - fDown_DxAbs;
							
							float fDown_DyAbs = Math.abs(touchPointsDown1.y - touchPointsDown0.y);
							float fMove_DyAbs = event.getY(1) - event.getY(0);
							float fDownMove_Dy = Math.abs(fMove_DyAbs) - fDown_DyAbs;
							
							boolean aryMinus[] = {
									fDownMove_Dx < 0f, 
									fDownMove_Dy < 0f
							};
							boolean aryPlus[] = {
									fDownMove_Dx > 0f, 
									fDownMove_Dy > 0f
							};
							
								boolean bMinus = true;
								for (int i = 0; i < aryMinus.length; i++) {
									if (!aryMinus[i]) {
										bMinus = false;
										break;
									}
								}
								if (bMinus) {
									float fz = Math.abs(fDownMove_Dx);
									addPinPout(-(int)fz);
								}
								boolean bPlus = true;
								for (int i = 0; i < aryPlus.length; i++) {
									if (!aryPlus[i]) {
										bPlus = false;
										break;
									}
								}
								if (bPlus) {
									float fz = Math.abs(fDownMove_Dx);
									addPinPout((int)fz);
								}
						}
						
						// Re-saved after each two-finger move, so each event adds only its own
						// change.
						saveTouchPoint(event);
					}
				}
				bRet = true;
				break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
				{
					// A release starts a fling from the last stored move delta, doubled and
					// divided by the scale rate. Nothing starts if the finger never moved, because
					// no delta was stored.
					if (nPointNum == 1) {
						if (mEnableSwipe) {
							int pid = event.getPointerId(0);
							PointF touchMovePoint = touchMovePoints.get(pid);
							if (touchMovePoint != null) {
								double dMapSizeRate = ((double)(MAP_SIZE + MAP_PINCH_POUT)) / MAP_SIZE;
								float fDx = (float)(touchMovePoint.x * 2/dMapSizeRate);
								float fDy = (float)(touchMovePoint.y * 2/dMapSizeRate);
								startMoveAddPixelTask(-fDx, -fDy);
							}
						}
					}
					// Any release clears all saved points, including one finger lifting from a
					// pinch, so the remaining pointer's moves do nothing until the next down saves
					// points again.
					clearTouchPoint();
				}
				bRet = true;
				break;
				
				// Unlike the other cases, cancel leaves the result from the layers unchanged.
				case MotionEvent.ACTION_CANCEL:
					clearTouchPoint();
					break;
				}
				
				if (mOnMapTouchEventListener != null) {
					mOnMapTouchEventListener.onMapTouchEvent(event);
				}
				
				return bRet;
			}
		});
		
		// The lists are created here, after MAP_SIZE is final and before setCenter and
		// setZoomLevel walk them.
		setUpLayer(t); 
		//初期位置とズームをレイヤーへ反映する。
		setCenter(mCenterMapPoint);
		setZoomLevel(mZoomLevel);
	}

	/**
	 * 画面ピクセル座標を経度緯度に変換する。
	 * ズーム状態を適用した値を処理している。
	 * @param x ピクセルX座標
	 * @param y ピクセルY座標
	 * @return 経度緯度
	 */
	public MapPoint convertPixelXYToMapPoint(int x, int y) {
		
		synchronized (this) {
			// 画面中心をズームの影響なしにタイルに補正した場合のタイルXY座標取得
			MapPixelPoint pixelPointCenterOrigin = mCenterMapPoint.getMapPixelPoint(mZoomLevel, MAP_SIZE);
			Point pointTileXY = pixelPointCenterOrigin.getTileXY();
			
			// 画面中心をズームの影響を受けた場合の座標に補正。
			Point pointOffsetXYZoomed = pixelPointCenterOrigin.getOffsetXY();
			// The center offset is scaled by the pinch rate to find where the center tile's origin
			// sits in the view, using getWidth and getHeight rather than getX and getY. The
			// compound *= truncates back to int.
			float rate = (float)(MAP_SIZE + MAP_PINCH_POUT)/(float)MAP_SIZE;
			pointOffsetXYZoomed.x *= rate;
			pointOffsetXYZoomed.y *= rate;
			
			Point pointCenter = new Point(getWidth()/2 - pointOffsetXYZoomed.x, getHeight()/2 - pointOffsetXYZoomed.y);
			
			// The tap's distance from that origin is converted back to base pixels. At rate 1,
			// width 1080 and center offset x 100, the origin is at 440, so x 0 gives -440, which
			// normalizes to tile -2, offset 72.
			int x2 = (int)((x - pointCenter.x)/rate);
			int y2 = (int)((y - pointCenter.y)/rate);
			
			Point pointOffsetXY = new Point(x2, y2);
			normalizeTilePoint(pointTileXY, pointOffsetXY);

			MapPixelPoint pointTap = new MapPixelPoint(pointTileXY, pointOffsetXY);

			return pointTap.getMapPoint(mZoomLevel, MAP_SIZE);
		}
	}

	/**
	 * 地図中心を指定ピクセル分移動する。
	 * 
	 * @param x
	 *            xの移動ピクセル数
	 * @param y
	 *            yの移動ピクセル数
	 */
	public void moveAddPixel(int x, int y) {
		MapPoint pointNextMap = null;
		synchronized (this) {
			MapPixelPoint pointCenterPixel = mCenterMapPoint.getMapPixelPoint(mZoomLevel, MAP_SIZE);
			Point pointTileXY = pointCenterPixel.getTileXY();
			Point pointOffsetXY = pointCenterPixel.getOffsetXY();
			
			// x and y are treated as base pixels at the current zoom; the touch code divides
			// screen deltas by the scale before calling.
			pointOffsetXY.x += x;
			pointOffsetXY.y += y;

			normalizeTilePoint(pointTileXY, pointOffsetXY);
			
			MapPixelPoint pointNextPixel = new MapPixelPoint(pointTileXY, pointOffsetXY);
			pointNextMap = pointNextPixel.getMapPoint(mZoomLevel, MAP_SIZE);
		}
		// Ends in an animated moveTo rather than setCenter, so the center reaches the shifted
		// point over several timer ticks.
		moveTo(pointNextMap);
	}
}
