/*
 * Names the table "location_table", adds integer latitude and longitude columns after the parent's
 * columns, and sorts by the time column. Definitions and names both call the parent first, so the
 * two lists stay in the same order.
 */
package net.jallanor.util.data;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public abstract class LocationDataTable<T extends LocationData> extends
		TimeBaseTable<T> {
	public static final String TABLE = "location_table";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";

	public LocationDataTable(SQLiteOpenHelper openHelper) {
		super(openHelper);
	}

	@Override
	protected String getTableName() {
		return TABLE;
	}

	@Override
	protected void addColumnDefinitions(ArrayList<String> columnDefinitions) {
		// Integer columns fit the microdegree values that LocationData holds.
		String[] add = { COLUMN_LATITUDE + " integer",
				COLUMN_LONGITUDE + " integer", };
		super.addColumnDefinitions(columnDefinitions);
		for (String entry : add) {
			columnDefinitions.add(entry);
		}
	}

	@Override
	protected void addColumnNames(ArrayList<String> columnNames) {
		super.addColumnNames(columnNames);
		String[] add = { COLUMN_LATITUDE, COLUMN_LONGITUDE, };
		for (String entry : add) {
			columnNames.add(entry);
		}
	}

	@Override
	protected String getSortColumn() {
		return COLUMN_TIME;
	}
}
