/*
 * Defines the SQLite schema of steper_record_table for the shared ProviderTable base and gives
 * time ascending as the table's order.
 */
package net.veltalio.watch.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.util.Logger;

public class StepRecordTable extends ProviderTable {
    private static final String TAG = "e";

    private static final int[] monthNameResIds = {
            R.string.clock_month_jan, R.string.clock_month_feb, R.string.clock_month_mar, R.string.clock_month_apr,
            R.string.clock_month_may, R.string.clock_month_jun, R.string.clock_month_jul, R.string.clock_month_aug,
            R.string.clock_month_sep, R.string.clock_month_oct, R.string.clock_month_nov, R.string.clock_month_dec};


    /**
     * The table name passed to the base class is the same one StepRecordStore queries through
     * ProviderTable.getContentUri.
     */
    StepRecordTable(Context context) {
        super(context, "steper_record_table");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        if (Logger.enabled) {
            Logger.fourthLog.debug(TAG, "Creating Database");
        }
        // IF NOT EXISTS lets this run against a database that already has the table. int1 holds
        // the flag StepRecordStore writes: 1 for rows from the server and 0 for local rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS steper_record_table (_id INTEGER PRIMARY KEY,"+
                "device_id TEXT,"+
                "mac TEXT,"+
                "type TEXT,"+
                "time LONG NOT NULL,"+
                "year INTEGER,"+
                "month INTEGER,"+
                "day INTEGER,"+
                "week_of_year INTEGER,"+
                "week_of_day INTEGER,"+
                "time_serial_number INTEGER,"+
                "hour INTEGER,"+
                "minute INTEGER,"+
                "cost_time INTEGER,"+
                "yyyymm TEXT,"+
                "yyyymmdd TEXT,"+
                "yyyyww TEXT,"+
                "steper_count INTEGER,"+
                "steper_type INTEGER,"+

                "int1 INTEGER,"+
                "int2 INTEGER,"+
                "int3 INTEGER,"+
                "int4 INTEGER,"+
                "str2 TEXT,"+
                "str1 TEXT"+
                ");");
    }

    @Override
    protected String getOrderBy() {
        return "time ASC";
    }
}
