/*
 * Creates the wearstatus_record_table SQLite table whose column names WearRecordManager uses, and
 * gives ProviderTable a time-ascending default order. It also holds month-name string resources in
 * calendar order.
 */
package net.veltalio.watch.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.util.Logger;

public class WearStatusDbHelper extends ProviderTable {

	private static final String TAG = "g";
	
	/**
	 * Index 0 is January and index 11 is December, matching the zero-based Calendar.MONTH values
	 * kept in the month column.
	 */
	public static final int[] MONTH_NAME_RES = {R.string.clock_month_jan,
		R.string.clock_month_feb,R.string.clock_month_mar,R.string.clock_month_apr,
		R.string.clock_month_may,R.string.clock_month_jun,R.string.clock_month_jul,
		R.string.clock_month_aug,R.string.clock_month_sep,R.string.clock_month_oct,
		R.string.clock_month_nov,R.string.clock_month_dec};
	
	/**
	 * Package-private; passes the table name to ProviderTable.
	 */
	WearStatusDbHelper(Context context) {
		super(context, "wearstatus_record_table");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (Logger.enabled)
			Logger.fourthLog.debug(TAG, "Creating Database");
		
		StringBuilder builder = new StringBuilder();
		// IF NOT EXISTS lets onCreate run again on an existing database without failing.
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append("wearstatus_record_table");
		builder.append(" (");
		// _id INTEGER PRIMARY KEY aliases SQLite's rowid, so SQLite assigns it on insert when no
		// value is given.
		builder.append("_id");
		builder.append(" INTEGER PRIMARY KEY,");
		builder.append("device_id");
		builder.append(" TEXT,");
		builder.append("device_type");
		builder.append(" TEXT,");
		builder.append("time");
		// LONG contains no INT, so by SQLite's affinity rules the column gets NUMERIC affinity;
		// whole millisecond values are still stored as integers, and NOT NULL rejects rows without
		// a time.
		builder.append(" LONG NOT NULL,");
		builder.append( "year" );
		builder.append( " INTEGER,");
		builder.append( "month" );
		builder.append( " INTEGER,");
		builder.append( "day" );
		builder.append( " INTEGER,");
		builder.append( "week_of_year" );
		builder.append( " INTEGER,");
		builder.append( "week_of_day" );
		builder.append( " INTEGER,");
		builder.append( "hour" );
		builder.append( " INTEGER,");
		builder.append( "minute" );
		builder.append( " INTEGER,");
		// yyyymm, yyyymmdd and yyyyww are text keys that WearRecordManager builds from the year,
		// zero-based month, day and week of year.
		builder.append( "yyyymm" );
		builder.append( " TEXT,");
		builder.append( "yyyymmdd" );
		builder.append( " TEXT,");
		builder.append( "yyyyww" );
		builder.append( " TEXT,");
		builder.append( "temp" );
		builder.append( " INTEGER,");
		builder.append( "temp_threshold" );
		builder.append( " INTEGER,");
		builder.append("active_status");
		builder.append(" INTEGER,");
		builder.append("wear_status");
		builder.append(" INTEGER,");
		builder.append("int1");
		builder.append(" INTEGER,");
		builder.append("int2");
		builder.append(" INTEGER,");
		builder.append("int3");
		builder.append(" INTEGER,");
		builder.append("int4");
		builder.append(" INTEGER,");
		builder.append("str2");
		builder.append(" TEXT,");
		builder.append("str1");
		builder.append(" TEXT");
		builder.append(");");
		db.execSQL(builder.toString());
	}
	
	@Override
	protected String getOrderBy() {
		return "time ASC";
	}
	
}
