package net.veltalio.watch.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One table of a DatabaseProvider. The provider creates and upgrades it in its database and routes
 * content://AUTHORITY/<table name> to it.
 */
public abstract class ProviderTable {

    public static final String AUTHORITY = "net.veltalio.watch.provider";

    /** May be null: providers are built before the application is created. */
    protected final Context context;
    private final String tableName;

    public ProviderTable(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
    }

    public static Uri getContentUri(String tableName) {
        return Uri.parse("content://" + AUTHORITY + "/" + tableName);
    }

    public final String getTableName() {
        return tableName;
    }

    /**
     * Creates the table; runs on every new database and on upgrades, so it must use IF NOT EXISTS.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Keeps the rows and adds whatever the current schema lacks.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Sort order of queries that give none, or null for the database's order.
     */
    protected String getOrderBy() {
        return null;
    }
}
