/*
 * Serves the SQLite tables registered through add with the ContentProvider API. Each call takes
 * the first path segment of its URI, looks up the ProviderTable of that name, and runs against the
 * one database opened by the helper built in onCreate. Creating and upgrading the database is
 * handed to every registered table in the order they were added. Writes that change rows notify
 * observers of the URI, and query cursors watch that same URI, so open cursors learn of the
 * change.
 */
package net.veltalio.watch.lib.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ContentProvider over one SQLite database holding the added tables. A URI's first path segment
 * names the table; writes notify observers of the URI.
 */
public abstract class DatabaseProvider extends ContentProvider {

    private final String databaseName;
    private final int version;
    /**
     * LinkedHashMap keeps the order of add calls, so tables are created and upgraded in that
     * order; adding a second table under the same name replaces the first.
     */
    private final Map<String, ProviderTable> tables = new LinkedHashMap<>();
    private SQLiteOpenHelper openHelper;

    protected DatabaseProvider(String databaseName, int version) {
        this.databaseName = databaseName;
        this.version = version;
    }

    /**
     * Tables must be added before the database is first opened, since the helper's onCreate and
     * onUpgrade only loop over the tables present at that moment.
     */
    protected final void add(ProviderTable table) {
        tables.put(table.getTableName(), table);
    }

    @Override
    public boolean onCreate() {
        // Building the helper opens nothing; the file is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        openHelper = new SQLiteOpenHelper(getContext(), databaseName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs once, for a new database file, inside the transaction SQLiteOpenHelper
                // opens for onCreate.
                for (ProviderTable table : tables.values()) {
                    table.onCreate(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Each table gets both versions; ProviderTable's default re-runs onCreate, so new
                // tables appear while existing rows stay.
                for (ProviderTable table : tables.values()) {
                    table.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
        return true;
    }

    private ProviderTable getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        ProviderTable table = segments.isEmpty() ? null : tables.get(segments.get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ProviderTable table = getTable(uri);
        // A caller's own sortOrder wins; only a null one falls back to the table's default, which
        // may itself be null.
        if (sortOrder == null) {
            sortOrder = table.getOrderBy();
        }
        // The selection is wrapped in parentheses, as SQLiteQueryBuilder does: StepRecordStore
        // closes it early to append a GROUP BY.
        String where = TextUtils.isEmpty(selection) ? selection : "(" + selection + ")";
        Cursor cursor = openHelper.getReadableDatabase().query(table.getTableName(), projection,
                where, selectionArgs, null, null, sortOrder);
        // Registering the URI lets this cursor hear the notifyChange calls that writes to the same
        // URI make.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // E.g. a common_table URI gives vnd.android.cursor.dir/ then AUTHORITY, a dot and
        // common_table.
        return "vnd.android.cursor.dir/" + ProviderTable.AUTHORITY + "." + getTable(uri).getTableName();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ProviderTable table = getTable(uri);
        long id = openHelper.getWritableDatabase().insert(table.getTableName(), null, values);
        // SQLiteDatabase.insert returns -1 on failure; null is then returned and observers are not
        // notified.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // E.g. row id 7 on the general_table URI gives that URI with /7 appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProviderTable table = getTable(uri);
        int count = openHelper.getWritableDatabase().delete(table.getTableName(), selection, selectionArgs);
        // With no matching row nothing changed, so no notification is sent and observers don't
        // requery.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ProviderTable table = getTable(uri);
        int count = openHelper.getWritableDatabase().update(table.getTableName(), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
