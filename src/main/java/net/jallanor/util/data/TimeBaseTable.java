/*
 * Adds a time column to BaseTable and time-based lookups. Each lookup locks on the table object,
 * opens the database, maps rows with fromCursor, closes the cursor, and closes the database in
 * finally. Exceptions are logged through Debug.Exception and not rethrown, so callers then get
 * null, an empty list or 0.
 */
package net.jallanor.util.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.jallanor.util.develop.Debug;

public abstract class TimeBaseTable<T extends TimeData> extends BaseTable<T> {
	public static final String COLUMN_TIME = "time";
	public TimeBaseTable(SQLiteOpenHelper openHelper) {
		super(openHelper);
	}



	/**
	 * Exact match on time; only the first matching row is returned, or null when none exists.
	 */
	public T getDataByTime(long time) {
		synchronized (this) {
			String table = getTableName();
			SQLiteDatabase db = null;
			T ret = null;
			try {
				db = openDatabase();
				Cursor cursor = db.query(table, getColumns(), COLUMN_TIME + " = ?",
						new String[] { String.valueOf(time) },
						null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						ret = fromCursor(cursor);
					cursor.close();
				}
			} catch (Exception e) {
				Debug.Exception(e);
			} finally {
				if (db != null)
					closeDatabase(db);
			}
			return ret;
		}
	}

	public T getDataPreTime(long time) {
		return getDataNearTime(time, true);
	}

	public T getDataNextTime(long time) {
		return getDataNearTime(time, false);
	}

	/**
	 * True picks the nearest strictly earlier row and false the nearest strictly later one. For
	 * example, with rows at 90, 100 and 110 and time 100, true gives 90 and false gives 110. The
	 * SQL is built by string concatenation and selects * rather than getColumns().
	 */
	public T getDataNearTime(long time, boolean PreOrNext) {
		synchronized (this) {
			String table = getTableName();
			SQLiteDatabase db = null;
			T ret = null;
			String query = null;

			if (PreOrNext) {
				query = "select * from " + table + " where " + COLUMN_TIME + " < "
						+ time + " order by " + COLUMN_TIME + " desc limit 1;";
			} else {
				query = "select * from " + table + " where " + COLUMN_TIME + " > "
						+ time + " order by " + COLUMN_TIME + " asc limit 1;";
			}
			try {
				db = openDatabase();
				Cursor cursor = db.rawQuery(query, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						ret = fromCursor(cursor);
					cursor.close();
				}
			} catch (Exception e) {
				Debug.Exception(e);
			} finally {
				if (db != null)
					closeDatabase(db);
			}
			return ret;
		}
	}

	public ArrayList<T> getDataByDate(long from, long to) {
		return getDataByDate(from, to, false);
	}

	/**
	 * BETWEEN includes both ends: from 100 to 200 returns rows at 100 and 200, and from greater
	 * than to returns none.
	 */
	public ArrayList<T> getDataByDate(long from, long to, boolean OrderDesc) {
		ArrayList<T> ret = new ArrayList<T>();
		String order = "ASC";
		if (OrderDesc)
			order = "desc";
		synchronized (this) {
			String table = getTableName();
			SQLiteDatabase db = null;
			try {
				db = openDatabase();
				Cursor cursor = db
						.query(table,
								getColumns(),
								COLUMN_TIME + " BETWEEN ? AND ?",
								new String[] { String.valueOf(from),
										String.valueOf(to) }, null, null, COLUMN_TIME + " " + order);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							ret.add(fromCursor(cursor));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} catch (Exception e) {
				Debug.Exception(e);
			} finally {
				if (db != null)
					closeDatabase(db);
			}
			return ret;
		}
	}

	/**
	 * Uses the same inclusive range as getDataByDate and counts the returned rows with getCount.
	 */
	public int getDataCountByDate(long from, long to) {
		int ret = 0;
		synchronized (this) {
			String table = getTableName();
			SQLiteDatabase db = null;
			try {
				db = openDatabase();
				Cursor cursor = db
						.query(table,
								getColumns(),
								COLUMN_TIME + " BETWEEN ? AND ?",
								new String[] { String.valueOf(from),
										String.valueOf(to) }, null, null, COLUMN_TIME + " asc");
				if (cursor != null) {
					cursor.moveToFirst();
					ret = cursor.getCount();
					cursor.close();
				}
			} catch (Exception e) {
				Debug.Exception(e);
			} finally {
				if (db != null)
					closeDatabase(db);
			}
			return ret;
		}
	}

	@Override
	protected void addColumnDefinitions(ArrayList<String> columnDefinitions) {
		// The parent's columns are added first so this list lines up with addColumnNames.
		String[] add = { COLUMN_TIME + " LONG", };
		super.addColumnDefinitions(columnDefinitions);
		for (String entry : add) {
			columnDefinitions.add(entry);
		}
	}

	@Override
	protected void addColumnNames(ArrayList<String> columnNames) {
		super.addColumnNames(columnNames);
		String[] add = { COLUMN_TIME, };
		for (String entry : add) {
			columnNames.add(entry);
		}
	}

}
