/*
 * Loads map tile images for tile numbers, or for a latitude and longitude converted to a tile, by
 * queuing a TileLoader task on the MapApiTaskManager. In the background each task first skips
 * tiles the manager filters out. Otherwise it tries the SQLite cache and falls back to an HTTP
 * download, which is decoded and written back to the cache. The outcome goes to the listener
 * captured when the task was built, so setMapTileListener must run before loadMapTile for that
 * request to be reported.
 */
package net.jallanor.util.map.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import net.jallanor.util.map.util.MapUtil;
import net.jallanor.util.map.xytiledata.XYTileDataSource;
import net.jallanor.util.task.ApiTask;
import net.jallanor.util.uiview.mapuiview.MapApiTaskManager;

/**
 * マップタイル画像のネットワークからの取得とキャッシュ
 */
public class MapTileLoader {
	/**
	 * Created per loader over the app cache directory and shared by all of its tasks.
	 */
	private MapTileCache mMapTileCache;
	private XYTileDataSource mXYTileDataSource;
	private MapApiTaskManager mApiTaskManager;

	MapTileListener listener = null;

	public MapTileLoader(Context context, XYTileDataSource xytiledatasource,
			MapApiTaskManager manager) {
		String cacheDir= context.getCacheDir().getAbsolutePath();
		mMapTileCache = new MapTileCache(cacheDir);
		mXYTileDataSource = xytiledatasource;
		mApiTaskManager = manager;
	}

	public static final int IO_BUFFER_SIZE = 8 * 1024;

	public void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1 and returns the total byte count. Neither stream
	 * is closed here.
	 */
	public long copy(InputStream in, OutputStream out) throws IOException {
		long size = 0;
		byte[] data = new byte[IO_BUFFER_SIZE];
		int byteLen;
		// ストリームからの読み込みから書き込み処理
		while ((byteLen = in.read(data)) != -1) {
			out.write(data, 0, byteLen);
			size += byteLen;
		}
		return size;
	}
	
	/**
	 * 緯度、経度からマップタイル画像の読み込みを開始
	 * @param lat 緯度
	 * @param lng 経度
	 * @param zoomLevel ズームレベル
	 */
	public void loadMapTile(double lat, double lng, int zoomLevel) {
		Point rect = MapUtil.getMapTileFromCoordinates(lat, lng, zoomLevel);
		// The returned point's x and y are used as tile numbers.
		loadMapTile(rect.x, rect.y, zoomLevel);
	}

	public void loadMapTile(int tileX, int tileY, int zoomLevel) {
		MapTile maptile = new MapTile(tileX, tileY, zoomLevel);
		// The listener is copied at this moment, so a later setMapTileListener call does not reach
		// this task.
		TileLoader tileLoader = new TileLoader(maptile, this.mXYTileDataSource, this.listener);
		mApiTaskManager.setApi(tileLoader);
	}


	/**
	 * マップタイル画像の取得が完了した場合に呼ばれるリスナの登録
	 * @param listener リスナ
	 */
	public void setMapTileListener(MapTileListener listener) {
		this.listener = listener;
	}

	protected class TileLoader extends ApiTask {
		
		MapTile tile;
		XYTileDataSource dataSource;
		MapTileListener tileListener;

		public TileLoader(MapTile tile, XYTileDataSource xytiledatasource,
				MapTileListener listener) {
			super(null);
			this.tile = tile;
			this.dataSource = xytiledatasource;
			this.tileListener = listener;
		}

		/**
		 * Filtered tiles skip both cache and network and get onMapTileLoadOut. Every other tile is
		 * reported as complete or failed depending on whether a bitmap ends up on it.
		 */
		@Override
		public void doBackground() {
			// ここでバックグランドで行う処理を記述
			
			//すでに支持されている取り込み枠ないかどうか判定する
			if(MapTileLoader.this.mApiTaskManager.isFilter(tile.getX(), tile.getY())){
				/**
				 * 読み込み対象外のタイルはコールバックで通知する
				 */
				this.tileListener.onMapTileLoadOut(tile);
			}else{
				// loadTile fills in and returns the same tile object this task holds.
				MapTile mapTile = loadTile(this.tile);
				
				if (this.tileListener != null) {
					if (mapTile.getXYTileBitmap() != null) {
						this.tileListener.onMapTileLoadComplete(mapTile);
					} else {
						this.tileListener.onMapTileLoadFiled(mapTile);
					}
				}
			}
		}
		
		/**
		 * A cached row counts as fresh only when it has an expiry that lies in the future;
		 * otherwise the row is removed and the tile is fetched again. Example: with an expiry one
		 * second ago, currentTime >= expires, so remove runs and isGetHttp becomes true.
		 */
		public MapTile loadTile(MapTile mapTile) {

			//
			// データが有効期限内なら取得して、有効期限外ならSQLiteから削除する
			//
			boolean isGetHttp = true;
			if (mMapTileCache.load(dataSource.getProviderName(), mapTile)) {
				Calendar now = Calendar.getInstance();
				long currentTime = now.getTimeInMillis();
				isGetHttp = false;
				Date expires = mapTile.getExpires();
				if (expires != null) {
					if (currentTime < expires.getTime()) {
						// 現在時のまだ有効期限内
					} else {
						// 期限切れなのでSQLiteから削除
						mMapTileCache.remove(dataSource.getProviderName(),
								mapTile);
						// The bitmap set by load stays on the tile, so if the download then fails,
						// doBackground still finds it and reports completion.
						isGetHttp = true;
					}
				} else {
					// 期限切れなのでSQLiteから削除
					mMapTileCache.remove(dataSource.getProviderName(), mapTile);
					isGetHttp = true;
				}
			}

			//
			// データを取得してbitmapへ変換する
			//
			if (isGetHttp) {
				InputStream in = null;
				OutputStream out = null;
				HttpURLConnection c = null;
				try {
					// The URL is built from this.tile, and doBackground passes that same tile as
					// mapTile.
					final String tileURLString = this.dataSource.getTileURLString(this.tile);
					
					// An empty URL and a non-200 response are thrown and caught below, so neither
					// replaces the tile's bitmap.
					if( TextUtils.isEmpty(tileURLString) ){
						throw new Exception("URLエラー tileURLString=" + tileURLString );
					}
					
					URL url = new URL(tileURLString);

					c = (HttpURLConnection) url.openConnection();
					c.setUseCaches(true);
					c.setRequestProperty("User-Agent","map_app");
					c.connect();
					if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("レスポンスエラー c.getResponseCode()=" + c.getResponseCode() );
					}
					in = c.getInputStream();
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					out = new BufferedOutputStream(stream, IO_BUFFER_SIZE);
					
					// The expiry is now plus the source's lifetime in milliseconds. It is set
					// before the body is read, so it is stored in the saved row.
					mapTile.setExpires(new Date(System.currentTimeMillis()
							+ this.dataSource.getExpiresTime()));
					
					copy(in, out);
					// Flushing moves the buffered tail into the byte array; without it the last
					// chunk could be missing from the data.
					out.flush();
					final byte[] data = stream.toByteArray();
					// decodeByteArray returns null for unreadable data, and doBackground then
					// reports failure unless an older bitmap is present.
					final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					mapTile.setXYTileBitmap(bmp);
					
					// SQLiteへ格納
					mMapTileCache.save(this.dataSource.getProviderName(), mapTile);
				} catch (final UnknownHostException e) {
					e.printStackTrace();
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				} catch (final Throwable e) {
					e.printStackTrace();
				} finally {
					// clean up
					closeStream(in);
					closeStream(out);
					// c is still null when the URL check throws, and this catch absorbs the
					// resulting exception.
					try{
						c.disconnect();
					}catch(Exception ignored){
					}	
				}
			}
			
			/* 画像をセットしたmapTileを返す */
			return mapTile;
		}
	}
}
