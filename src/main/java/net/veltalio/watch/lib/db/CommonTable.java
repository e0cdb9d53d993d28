/*
 * Defines common_table, a key/value table with an integer _id, a unique text key and a text value.
 */
package net.veltalio.watch.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Key/value table of the provider database.
 */
public class CommonTable extends ProviderTable {

    public CommonTable(Context context) {
        super(context, "common_table");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets the inherited onUpgrade run this again without failing or losing
        // rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS common_table (_id INTEGER PRIMARY KEY,"
                + "key TEXT UNIQUE,"
                + "value TEXT);");
    }
}
