/*
 * Generic access to one table: subclasses give the table name, sort column, column lists and
 * conversions between records and ContentValues or Cursor rows, while this class builds the CREATE
 * statement and runs insert, update, get, list and delete. Each operation obtains the database
 * through openDatabase and releases it through closeDatabase. These share one static counter
 * across all tables, so the database is closed only when every open has been matched by a close.
 * Exceptions go to Debug.Exception, so callers get null, an empty list or an unchanged ID instead.
 * BaseTableHelper calls create and upgrade for each registered table.
 */
package net.jallanor.util.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.jallanor.util.develop.Debug;

public abstract class BaseTable<T extends BaseData> {
	public static final String COLUMN_ID = "_id";
	private static final String SQL_CREATE_TABLE_HEAD = "create table ";
	private SQLiteOpenHelper mSQLiteOpenHelper;

	public BaseTable(SQLiteOpenHelper openHelper) {
		mSQLiteOpenHelper = openHelper;
	}

	private void insertOrUpdateData(T data) {
		// Locks this table object only; other tables may run their operations at the same time.
		synchronized(this) {
			ContentValues values = toContentValues(data);
			String tableName = getTableName();

			SQLiteDatabase db = null;
			try {
				db = openDatabase();

				// A record with ID -1 is inserted and gets the new row ID; any other ID updates
				// the matching row.
				if (data.isNewData()) {
					long rowId = db.insert(tableName, null, values);
					data.setID(rowId);
				} else {
					db.update(tableName, values, COLUMN_ID + "=" + data.getID(), null);
				}
			} catch (Exception e) {
				Debug.Exception(e);
			} finally {
				if (db != null) {
					closeDatabase(db);
				}
			}

		}
	}

	/**
	 * Example: two tables open, so the count is 2; the first close leaves it at 1 and the database
	 * open, and the second brings it to 0 and closes it.
	 */
	protected void closeDatabase(SQLiteDatabase db) {
		synchronized (sOpenCountLock) {
			openCount--;

			if(openCount == 0) {
				db.close();
			}
		}
	}

	/**
	 * The list order from addColumnNames sets the column order in cursors returned by getData; the
	 * base list holds only _id.
	 */
	protected String[] getColumns() {
		ArrayList<String> columns = new ArrayList<String>();
		addColumnNames(columns);

		String[] columnNames = new String[columns.size()];
		for (int count = 0; count < columns.size(); count++) {
			columnNames[count] = columns.get(count);
		}

		return columnNames;
	}

	public void deleteData(T data) {
		deleteData(data.getID());
	}

	public ArrayList<T> getAllData() {
		return getAllData(false);
	}

	/**
	 * Returns null when no row has that ID or an error occurs; if more than one row matched, only
	 * the first would be used.
	 */
	public T getData(long id) {
		synchronized(this) {
			T data = null;

			String tableName = getTableName();
			SQLiteDatabase db = null;

			try {
				db = openDatabase();
				String whereClause = " " + COLUMN_ID + " = ?";
				String[] whereArgs = { String.valueOf(id) };

				Cursor cursor = db.query(tableName, getColumns(), whereClause, whereArgs, null, null, null, null);

				if(cursor != null) {
					if (cursor.moveToFirst()) {
						data = fromCursor(cursor);
					}

					cursor.close();
				}
			} catch (Exception e) {
				Debug.Exception(e);
			} finally {
				if(db != null) {
					closeDatabase(db);
				}
			}

			return data;
		}
	}

	/**
	 * Shared by every BaseTable instance and guarded by sOpenCountLock, not by the per-table
	 * locks.
	 */
	static Integer openCount = new Integer(0);
	private static final Object sOpenCountLock = new Object();
	protected SQLiteDatabase openDatabase() {
		synchronized(sOpenCountLock) {
			openCount++;

			return getOpenHelper().getWritableDatabase();
		}
	}

	/**
	 * Example: definitions [_id INTEGER PRIMARY KEY, name TEXT] for table t give "create table
	 * t(_id INTEGER PRIMARY KEY,name TEXT);".
	 */
	protected String getCreateSql() {
		ArrayList<String> columns = new ArrayList<String>();
		addColumnDefinitions(columns);

		String columns_sql = "(";
		for(int i = 0; i < columns.size(); i++) {
			columns_sql += columns.get(i);

			if(i < columns.size() - 1) {
				columns_sql += ",";
			} else {
				columns_sql += ");";
			}
		}

		return SQL_CREATE_TABLE_HEAD + getTableName() + columns_sql;
	}

	/**
	 * For a record that already has an ID this updates it and returns that same ID.
	 */
	public long insertData(T data) {
		insertOrUpdateData(data);
		return data.getID();
	}

	/**
	 * Overrides that call super keep _id as the integer primary key at the front of the list.
	 */
	protected void addColumnDefinitions(ArrayList<String> columnDef) {
		String[] array = new String[]{COLUMN_ID + " INTEGER PRIMARY KEY"};
		for(int i = 0; i < array.length; i++) {
			columnDef.add(array[i]);
		}
	}

	protected void addColumnNames(ArrayList<String> columnNames) {
		String[] array = new String[]{COLUMN_ID};
		for(int i = 0; i < array.length; i++) {
			columnNames.add(array[i]);
		}
	}

	protected abstract T fromCursor(Cursor cursor);

	protected abstract String getTableName();

	protected abstract ContentValues toContentValues(T data);

	public void create(SQLiteDatabase db) {
		db.execSQL(getCreateSql());
	}

	protected abstract String getSortColumn();

	protected SQLiteOpenHelper getOpenHelper() {
		return mSQLiteOpenHelper;
	}

	protected void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + getTableName());
	}

	/**
	 * The base upgrade only drops the table, so its rows are lost; recreating it is left to the
	 * caller.
	 */
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTable(db, oldVersion, newVersion);
	}

	public void updateData(T data) {
		insertOrUpdateData(data);
	}

	public void deleteData(long id) {
		synchronized(this) {
			String tableName = getTableName();

			SQLiteDatabase db = null;
			try {
				db = openDatabase();
				db.delete(tableName, COLUMN_ID + "=" + id, null);
			} catch (Exception e) {
				Debug.Exception(e);
			} finally {
				if (db != null) {
					closeDatabase(db);
				}
			}
		}
	}

	/**
	 * Rows come back ordered by getSortColumn, descending when isDecending is true. The list is
	 * empty when the table has no rows or the query fails.
	 */
	public ArrayList<T> getAllData(boolean isDecending) {
		synchronized(this) {
			ArrayList<T> datas = new ArrayList<T>();

			SQLiteDatabase db = null;
			try {
				String order = (isDecending) ? "desc" : "ASC";
				String searchQuery = "SELECT  * FROM " + getTableName() + " order by " + getSortColumn() + " " + order;

				db = openDatabase();
				Cursor cursor = db.rawQuery(searchQuery, null);

				if(cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							T data = fromCursor(cursor);
							datas.add(data);
						} while (cursor.moveToNext());
					}

					cursor.close();
				}
			} catch (Exception e) {
				Debug.Exception(e);
			} finally {
				if(db != null) {
					closeDatabase(db);
				}
			}

			return datas;
		}
	}
}
