/*
 * Checks that step and sleep records backed up from one install come back unchanged on a fresh
 * install of the same account and watch. The local CloudServer lasts the whole test, so it holds
 * what the first install sends for the second to fetch. reinstall wipes both record tables and the
 * preferences, then signs in and binds again. backUp runs one numbered service action
 * synchronously. rows turns a table into a string, so the tables before and after can be compared
 * with one equality.
 */
package net.veltalio.watch.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.facebook.AccessToken;

import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.model.SleepRecord;
import net.veltalio.watch.model.StepRecord;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.provider.SleepRecordManager;
import net.veltalio.watch.provider.StepRecordStore;
import net.veltalio.watch.service.BackUpDataService;
import net.veltalio.watch.stub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * One serial serves as the bound watch in reinstall and as the owner fields of every record
     * saved, so the records and both upload times belong to the same watch.
     */
    private static final String SN = "R22A0000001";
    private CloudServer cloud;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSettings settings = AppSettings.getInstance();

    @Before
    public void setUp() throws Exception {
        // The server is started per test and stopped in tearDown, so data seen by the second
        // install can only have come through this instance.
        cloud = CloudServer.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Runs one action of the service; the service then holds its worker for 5 s, which the
     * interrupt cuts short.
     */
    private void backUp(int action) {
        Intent intent = new Intent(context, BackUpDataService.class).putExtra("doAction", action);
        Thread.currentThread().interrupt();
        Robolectric.buildIntentService(BackUpDataService.class, intent).create().startCommand(0, 1);
        // Clears any interrupt the service left unconsumed, so Fixture.await and the next backUp
        // call do not start on an interrupted thread.
        Thread.interrupted();
    }

    /**
     * Builds one string per table: each row's listed columns in cursor order, each value followed
     * by '@' for the time column or a space otherwise, and ';' after each row. Two rows with int1
     * of 1 give "1 ;1 ;".
     */
    private String rows(String table, String columns) {
        StringBuilder sb = new StringBuilder();
        try (Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri(table), null, null, null, null)) {
            while (cursor.moveToNext()) {
                // The column list is split on commas only, so it must not contain spaces.
                for (String column : columns.split(","))
                    sb.append(cursor.getString(cursor.getColumnIndex(column))).append(column.equals("time") ? "@" : " ");
                sb.append(';');
            }
        }
        return sb.toString();
    }

    /** A fresh install on which the same account signs in and binds the same watch. */
    private void reinstall() {
        // Both tables are emptied, so every row counted or compared afterwards comes from this
        // install.
        context.getContentResolver().delete(ProviderTable.getContentUri("steper_record_table"), null, null);
        context.getContentResolver().delete(ProviderTable.getContentUri("sleep_record_table"), null, null);
        // commit writes synchronously, so the preferences are already empty when the sign-in and
        // serial below are stored.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().clear().commit();
        AccountManager.getInstance().logout();
        // The same token user as before makes the fresh install the same account, and
        // toBlocking().single() waits until sign-in has finished.
        AccountManager.getInstance().loginFacebook(new AccessToken("fb-token", "1001")).toBlocking().single();
        settings.setPcbaSn(SN);
    }

    @Test
    public void stepsAndSleepBackedUpOnOneInstallComeBackOnAFreshOne() throws Exception {
        reinstall();
        // Fixes a slot two days back at exactly 10:05:00.000, so saved times have no stray seconds
        // or milliseconds.
        Calendar slot = Calendar.getInstance();
        slot.add(Calendar.DATE, -2);
        slot.set(Calendar.HOUR_OF_DAY, 10);
        slot.set(Calendar.MINUTE, 5);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        StepRecordStore.saveIfAbsent(context, new StepRecord(SN, SN, slot, 320, "walk"));
        // The second step record is five minutes later, at 10:10, so the two steps do not collide
        // in saveIfAbsent.
        slot.add(Calendar.MINUTE, 5);
        StepRecordStore.saveIfAbsent(context, new StepRecord(SN, SN, slot, 610, "run"));
        // Only the hour changes, giving 01:10 on the same day for the first sleep span.
        slot.set(Calendar.HOUR_OF_DAY, 1);
        SleepRecordManager.saveSleepRecord(context, new SleepRecord(SN, "watch", "shallow", slot.getTimeInMillis(), 90));
        // 90 * 60000L is 5,400,000 ms, so the deep span starts 90 minutes after the shallow one,
        // at 02:40.
        SleepRecordManager.saveSleepRecord(context, new SleepRecord(SN, "watch", "deep", slot.getTimeInMillis() + 90 * 60000L, 45));
        // These snapshots are taken before any backup, and the restored tables must match them
        // exactly.
        String steps = rows("steper_record_table", "time,steper_count,steper_type");
        String sleep = rows("sleep_record_table", "time,sleep_type,sleep_ttime");

        // The first install runs two actions and waits until both upload times for the serial are
        // set, showing both kinds of record reached the server.
        backUp(538313507);
        backUp(538313513);
        Fixture.await(new Callable<Boolean>() {
            public Boolean call() {
                return settings.getSportUploadTime(SN) > 0 && settings.getSleepUploadTime(SN) > 0;
            }
        });

        reinstall();
        // After the wipe, two other actions run and the test waits until exactly two step and two
        // sleep records are back.
        backUp(538313509);
        backUp(538313512);
        Fixture.await(new Callable<Boolean>() {
            public Boolean call() {
                return StepRecordStore.countRecords(context) == 2 && SleepRecordManager.getRecordCount(context) == 2;
            }
        });
        assertEquals(steps, rows("steper_record_table", "time,steper_count,steper_type"));
        assertEquals(sleep, rows("sleep_record_table", "time,sleep_type,sleep_ttime"));
        // Every restored step row carries an int1 of 1.
        assertEquals("1 ;1 ;", rows("steper_record_table", "int1"));
    }
}
