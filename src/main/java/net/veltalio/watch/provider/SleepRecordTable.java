/*
 * Creates sleep_record_table, which holds one row per raw sleep segment. Each row stores the
 * unshifted time, the date parts and the keys yyyymm, yyyymmdd and yyyyww taken from the time
 * shifted by 12 hours, plus hour and minute from the unshifted time, sleep_type and sleep_ttime.
 * Rows are returned in ascending time, which is the order the grouping in SleepRecordManager
 * depends on. The class also publishes twelve month-name string resource ids.
 */
package net.veltalio.watch.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.util.Logger;

/**
 * 记录睡眠原始数据的表
 */
public class SleepRecordTable extends ProviderTable {
	private static final String TAG = "c";

	/** 月份数组 **/
	public static final int[] MONTH_NAMES = new int[] {
			R.string.clock_month_jan, R.string.clock_month_feb,
			R.string.clock_month_mar, R.string.clock_month_apr, R.string.clock_month_may,
			R.string.clock_month_jun, R.string.clock_month_jul, R.string.clock_month_aug,
			R.string.clock_month_sep, R.string.clock_month_oct, R.string.clock_month_nov,
			R.string.clock_month_dec };

	SleepRecordTable(Context context) {
		super(context, "sleep_record_table");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (Logger.enabled)
			Logger.fourthLog.debug(TAG, "Creating Database");
		// time is declared NOT NULL, so an insert without a time fails. IF NOT EXISTS keeps a
		// repeated onCreate from failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS sleep_record_table (_id INTEGER PRIMARY KEY,"
				+ "device_id TEXT," + "device_type TEXT,"
				+ "time LONG"		+ " NOT NULL,"
				+ "year INTEGER,"	// 年
				+ "month INTEGER,"
				+ "day INTEGER,"
				+ "week_of_year INTEGER,"
				+ "week_of_day INTEGER,"
				+ "hour INTEGER,"
				+ "minute INTEGER,"
				+ "yyyymm TEXT,"	// 年月
				+ "yyyymmdd TEXT,"	// 年月日
				+ "yyyyww TEXT,"	// 年周
				+ "sleep_type TEXT,"
				+ "sleep_ttime INTEGER,"	// 睡眠时长（分钟）
				+ "int1 INTEGER,"
				+ "int2 INTEGER,"
				+ "int3 INTEGER,"
				+ "int4 INTEGER,"
				+ "str2 TEXT," + "str1 TEXT);");
	}

	@Override
	protected String getOrderBy() {
		// Ascending order matches the "time ASC" that SleepRecordManager passes when it groups
		// consecutive rows into days.
		return "time ASC";
	}
}
