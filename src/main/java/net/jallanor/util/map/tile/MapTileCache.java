/*
 * Stores map tile images as PNG blobs in a SQLite file under the given cache directory. Each row
 * is keyed by a number packed from zoom, y and x, together with the provider name, and may carry
 * an expiry time in milliseconds. The constructor creates the table once and closes its
 * connection. load, remove and save then each open the same file by path and close it before
 * returning. Errors in load and remove are only logged, so callers see a miss or nothing at all.
 */
package net.jallanor.util.map.tile;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import net.jallanor.util.develop.Debug;

/**
 *マップタイルのキャッシュ
 */
public class MapTileCache {
	
	/* config start */
	public static final String DATABASE_FILENAME = "cache.db";
	public static final String TABLE_NAME = "maptitle";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_PROVIDER = "provider";
	public static final String COLUMN_TILE = "tile";
	public static final String COLUMN_EXPIRES = "expires";
	/* config end */
	
	private static final long INDEX_SKIP = 1L << 25; 

	/**
	 * Path that every method opens again; no connection is kept between calls.
	 */
	protected File databaseFile;
	protected SQLiteDatabase database;
	static final String[] tileColumns = { COLUMN_TILE };
	
	public MapTileCache(String cacheDir) {
		
		databaseFile = new File(cacheDir + File.separator + DATABASE_FILENAME);
		
		// データーベース作成
		try {
			database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
			String sql = "CREATE TABLE IF NOT EXISTS ";
			sql += TABLE_NAME;
			sql += " ";
			sql += "("; // 左カッコ
			sql += COLUMN_KEY + " INTEGER" + " ";
			sql += ", ";
			sql += COLUMN_PROVIDER + " TEXT";
			sql += ", ";
			sql += COLUMN_TILE + " BLOB";
			sql += ", ";
			sql += COLUMN_EXPIRES + " INTEGER";
			sql += ", ";
			// The composite key allows one row per provider for each tile position, and save keeps
			// it intact by deleting before inserting.
			sql += "PRIMARY KEY (" + COLUMN_KEY + ", " + COLUMN_PROVIDER + ")";
	        sql += ");";// 右カッコ
			database.execSQL(sql);
		} catch(Throwable e) {
			Debug.Develop("MapTileCache", "SQLデータ作成エラー"
					+ e);
		} finally {
			// The connection is closed here, so the database field holds a closed handle after
			// construction and the other methods open their own.
			if(database != null) {
				database.close();
			}
		}
	}
	
	public boolean load(String providerName, MapTile mapTile) {
		
		SQLiteDatabase database = null;
		boolean isLoad = false;
		
		try {
			String[] columns = {
				COLUMN_TILE, 
				COLUMN_EXPIRES
			};
			
			long index = createIndex(mapTile);
			
			database = SQLiteDatabase.openOrCreateDatabase(
					databaseFile, null);
			
			// The numeric key is written straight into the SQL, while the provider name is bound
			// as an argument.
			Cursor cursor = database.query(TABLE_NAME, columns, 
					COLUMN_KEY + " = "		+ index + 
					" and " +
					COLUMN_PROVIDER	+ " = ?", 
					new String[] { providerName }, null, null, null);

			// On a hit the blob is decoded (decodeByteArray returns null for bytes it cannot read)
			// and the stored expiry is copied onto the tile.
			if (cursor.getCount() != 0) {
				
				cursor.moveToFirst();
				byte[] bitmapBytes = cursor.getBlob(0);
				Bitmap imageBitmap = BitmapFactory.decodeByteArray(
						bitmapBytes, 0, bitmapBytes.length);
				mapTile.setXYTileBitmap(imageBitmap);
				
				long expiresTime = cursor.getLong(1);
				mapTile.setExpires(new Date(expiresTime));
				isLoad = true;
			}
			cursor.close();

		} catch(Throwable e) {
			Debug.Develop("MapTileCache", "キャッシュデータの取得失敗"
					+ e);
		} finally {
			if(database != null) {
				database.close();
			}
		}
		
		// False when no row exists or when any error occurred, which is only logged.
		return isLoad;

	}

	public void remove(String providerName, MapTile mapTile) {

		long index = createIndex(mapTile);
		SQLiteDatabase database = null;
		
		try {
			database = SQLiteDatabase.openOrCreateDatabase(
					databaseFile, null);
			// Removes the single row matching both key and provider, passing the key as its
			// decimal string.
			database.delete(
					TABLE_NAME,
					COLUMN_KEY + "=?" +
					" and " +
					COLUMN_PROVIDER + "=?", 
					new String[] { "" + index, providerName });

		} catch(Throwable e) {
			Debug.Develop("MapTileCache", "キャッシュデータの削除失敗"
					+ e);
		} finally {
			if(database != null) {
				database.close();
			}
		}

	}
	public void save(final String providerName, MapTile mapTile) {

		ContentValues values = new ContentValues();
		
		values.put(COLUMN_PROVIDER, providerName);

		long index = createIndex(mapTile);
		values.put(COLUMN_KEY, index);

		Bitmap bitmap = mapTile.getXYTileBitmap();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored. The tile must already hold a
		// bitmap, because this runs outside the try.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapBytes = baos.toByteArray();
		values.put(COLUMN_TILE, bitmapBytes);

		//
		// SQLite で格納する処理
		//
		if (mapTile.getExpires() != null)
			values.put(COLUMN_EXPIRES, mapTile.getExpires().getTime());

		// Delete then insert works as a replace, since a second insert with the same key and
		// provider would break the primary key. Without an expiry the column stays NULL, and
		// loadTile treats such a row as expired.
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openOrCreateDatabase(
					databaseFile, null);
			database.delete(
					TABLE_NAME,
					COLUMN_KEY + "=?" +
					" and " +
					COLUMN_PROVIDER + "=?", 
					new String[] { "" + index, providerName });
			database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(database != null) {
				database.close();
			}
		}
	}

	/**
	 * Example: zoom 3, y 2, x 5 gives 3·2^50 + 2·2^25 + 5.
	 */
	private long createIndex(MapTile mapTile) {
		// Packs zoom, y and x into one key, 2^25 per step. x and y stay below 2^zoom, so keys stay
		// distinct up to zoom 25.
		long index = mapTile.getZoomLevel() * INDEX_SKIP * INDEX_SKIP
				+ mapTile.getY() * INDEX_SKIP + mapTile.getX();
		return index;
	}

}
