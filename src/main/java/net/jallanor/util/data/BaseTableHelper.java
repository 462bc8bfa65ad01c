/*
 * SQLiteOpenHelper that owns a list of BaseTable objects, filled by the subclass's createTables
 * during construction, and forwards onCreate and onUpgrade to each table in list order. One
 * constructor uses the plain database name. The other places the database under a parent directory
 * and first makes an existing file writable.
 */
package net.jallanor.util.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseTableHelper extends SQLiteOpenHelper {
	ArrayList<BaseTable> tables = new ArrayList<BaseTable>();
	private Context mContext;

	public BaseTableHelper(Context context, int version, String dbName) {
		super(context, dbName, null, version);
		mContext = context;
		// This call runs inside the superclass constructor, before the subclass's own field
		// initialisers, so createTables must not depend on them.
		createTables(tables);
	}

	protected abstract void createTables(ArrayList<BaseTable> tables);

	public void deleteDatabase() {
		// Removes the whole database file by the name the helper was built with.
		mContext.deleteDatabase(getDatabaseName());
	}

	public void onCreate(SQLiteDatabase db) {
		for(int i = 0; i < tables.size(); i++) {
			tables.get(i).create(db);
		}
	}

	public BaseTableHelper(Context context, String parent, int version, String dbName) {
		super(context, parent + File.separator + dbName, null, version);
		mContext = context;

		File dbFile = new File(parent + File.separator + dbName);
		if(dbFile.exists()) {
			dbFile.setWritable(true);
		}

		createTables(tables);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for(int i = 0; i < tables.size(); i++) {
			tables.get(i).upgrade(db, oldVersion, newVersion);
		}
	}
}
