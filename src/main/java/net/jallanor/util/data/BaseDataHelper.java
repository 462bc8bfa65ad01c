/*
 * SQLite helper whose database file is parent + "/" + dbName, with a shared save routine that
 * inserts new records or updates existing ones by _id. Subclasses give the column values by
 * overriding toContentValues, whose default is an empty set. onCreate and onUpgrade do nothing
 * here.
 */
package net.jallanor.util.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDataHelper<T extends BaseData> extends SQLiteOpenHelper {
	public static final String COLUMN_NAME_ID = "_id";
	private Context mContext;
	private String mDbName;
	private int mVersion;

	public BaseDataHelper(Context context, String parent, String dbName, int version) {
		super(context, parent + "/" + dbName, null, version);
		mDbName = dbName;
		mVersion = version;
		mContext = context;
	}

	/**
	 * Data with ID -1 is inserted and takes the returned row ID, which is -1 again if the insert
	 * fails; any other ID updates the row whose _id equals it. Both close() calls run, so every
	 * call opens the database anew.
	 */
	private void updateDataCommon(String tableName, T data) {
		ContentValues values = toContentValues(data);
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();

			if (data.isNewData()) {
				long rowId = db.insert(tableName, null, values);
				data.setID(rowId);
			} else {
				db.update(tableName, values, COLUMN_NAME_ID + "=" + data.getID(), null);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
		close();
	}

	protected ContentValues toContentValues(T data) {
		return new ContentValues();
	}

	public void onCreate(SQLiteDatabase db) {

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
