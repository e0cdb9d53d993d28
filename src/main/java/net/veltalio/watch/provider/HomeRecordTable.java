/*
 * Creates home_record_table, which has the same columns as home_follow_table except for switch.
 */
package net.veltalio.watch.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.util.Logger;

/**
 * 家居记录表，按时间倒序排列
 */
public class HomeRecordTable extends ProviderTable
{
	HomeRecordTable(Context context)
	{
		super(context, "home_record_table");
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (Logger.enabled)
			Logger.fourthLog.debug("HomeRecordTable", "Creating Database");
		// IF NOT EXISTS lets this run again on an existing database without throwing.
		db.execSQL("CREATE TABLE IF NOT EXISTS home_record_table (_id INTEGER PRIMARY KEY,"
					+ "device_id TEXT,"
					+ "time LONG,"
					+ "mac TEXT,"
					+ "type INTEGER,"
					+ "name TEXT);");
	}

	@Override
	protected String getOrderBy()
	{
		return "time DESC";
	}
}
