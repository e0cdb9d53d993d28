/*
 * Creates home_follow_table, which holds device id, time, mac, type, switch and name columns, and
 * orders its rows newest first by time.
 */
package net.veltalio.watch.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.util.Logger;

public class HomeFollowTable extends ProviderTable
{
	HomeFollowTable(Context context)
	{
		super(context, "home_follow_table");
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (Logger.enabled)
			Logger.fourthLog.debug("HomeFollowTable", "Creating Database");
		// IF NOT EXISTS makes this a no-op when the table is already present, so repeated onCreate
		// calls do not fail.
		db.execSQL("CREATE TABLE IF NOT EXISTS home_follow_table (_id INTEGER PRIMARY KEY,"
					+ "device_id TEXT,"
					+ "time LONG,"
					+ "mac TEXT,"
					+ "type INTEGER,"
					+ "switch INTEGER,"
					+ "name TEXT);");
	}

	@Override
	protected String getOrderBy()
	{
		// Returned as this table's sort clause, so the latest time comes first.
		return "time DESC";
	}
}
