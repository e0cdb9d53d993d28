package net.veltalio.watch.lib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import net.veltalio.watch.lib.db.ProviderTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ProviderRoutingTest {

    private int count(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void routesEachUriToItsTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri steps = ProviderTable.getContentUri("steper_record_table");
        Uri sleep = ProviderTable.getContentUri("sleep_record_table");

        ContentValues values = new ContentValues();
        values.put("device_id", "SN0001");
        values.put("time", 1700000000000L);
        values.put("steper_count", 42);
        assertNotNull(resolver.insert(steps, values));

        assertEquals(1, count(resolver, steps));
        assertEquals(0, count(resolver, sleep));
        try (Cursor cursor = resolver.query(steps, new String[]{"sum(steper_count) "}, "(device_id=?)",
                new String[]{"SN0001"}, null)) {
            cursor.moveToFirst();
            assertEquals(42, cursor.getInt(0));
        }
        assertEquals(1, resolver.delete(steps, "device_id=?", new String[]{"SN0001"}));
        assertEquals(0, count(resolver, steps));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnUnknownTable() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(ProviderTable.getContentUri("no_such_table"), null, null, null, null);
    }
}
