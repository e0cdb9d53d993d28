/*
 * Robolectric tests of the alarm screens against a connected watch whose alarms map holds
 * six-value entries keyed by index. The first test follows alarms read from the watch, switched on
 * the list, added in the editor and changed by a message from the watch. The second checks that
 * the editor survives recreation. The third pins the conversions between the four-byte, six-value
 * and long forms of AlarmInfo. tearDown resets app state after each test.
 */
package net.veltalio.watch.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.model.AlarmInfo;
import net.veltalio.watch.mywatch.Screens;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.StandInWatch;
import net.veltalio.watch.widget.NumberSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static net.veltalio.watch.stub.StandInWatch.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @After
    public void tearDown() {
        Fixture.forgetAppState();
    }

    @Test
    public void readsSwitchesEditsAndRingsTheWatchsAlarms() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        // The fifth value repeats the key. In these tests the sixth is 0x81 for an alarm that is
        // on and 0x80 for one that is off, as the assertions show.
        watch.alarms.put(1, bytes(7, 30, 0x7c, 1, 1, 0x81));
        watch.alarms.put(2, bytes(22, 15, 0, 0, 2, 0x80));
        Activity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ListView list = Screens.view(activity, R.id.listView);
        // Waiting on row 1 ensures both rows are loaded before row 0 is checked.
        Fixture.await(() -> time(list, 1).equals("22:15"));
        assertEquals("07:30", time(list, 0));

        switchOf(list, 1).setChecked(true);
        Fixture.await(() -> new AlarmInfo(AppSettings.getInstance().getAlarm(2)).isOn());
        // Switching alarm 2 on must change its sixth value on the watch from 0x80 to 0x81.
        assertEquals(0x81, watch.alarms.get(2)[5] & 0xff);

        // Position 2 lies past the two alarm rows. The editor it opens ends with a new alarm
        // written under key 3.
        Screens.tapRow(list, 2);
        Screens.wheel(Screens.view(activity, R.id.hourSelector), 2);
        Screens.view(activity, R.id.set_alarm_name_line).performClick();
        Dialog nameDialog = Screens.dialog();
        ((EditText) nameDialog.findViewById(R.id.name)).setText("Gym");
        nameDialog.findViewById(R.id.okBtn).performClick();
        Screens.view(activity, R.id.set_alarm_weekdays_line).performClick();
        Screens.idle();
        // The repeat choice is a DialogFragment found by its tag; it is picked from that
        // fragment's own list.
        DialogFragment repeat = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("AlarmRetryTypeDialogFragment");
        Screens.tapRow((ListView) repeat.getView().findViewById(R.id.listView), 1);
        Screens.titleEnd(activity);
        Fixture.await(() -> watch.alarms.containsKey(3));
        // The expected values hold the hour moved to 2 on the wheel, index 3 and the 0x81 of an
        // alarm that is on.
        assertArrayEquals(bytes(2, 0, 0x7c, 1, 3, 0x81), watch.alarms.get(3));
        assertEquals("Gym", AppSettings.getInstance().getAlarmName(3));
        Fixture.await(() -> Screens.shown(activity) instanceof AlarmListFragment);
        ListView shown = Screens.view(activity, R.id.listView);
        assertEquals("02:00", time(shown, 2));
        assertEquals("Gym", ((TextView) Screens.row(shown, 2).findViewById(R.id.alarm_name)).getText().toString());

        // After this frame, alarm 2 must be off both on the list and in settings, alarm 1 must
        // stay on, and one 0x0a, 0x03 frame must be counted.
        watch.reply(0x1a, 0x03, bytes(0b011));
        Fixture.await(() -> !switchOf(shown, 1).isChecked());
        assertFalse(new AlarmInfo(AppSettings.getInstance().getAlarm(2)).isOn());
        assertTrue(new AlarmInfo(AppSettings.getInstance().getAlarm(1)).isOn());
        Fixture.await(() -> watch.count(0x0a, 0x03) == 1);
    }

    @Test
    public void theAlarmEditorKeepsTheAlarmWhenThePhoneTurns() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        watch.alarms.put(1, bytes(7, 30, 0x7c, 1, 1, 0x81));
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        ListView list = Screens.view(controller.get(), R.id.listView);
        Fixture.await(() -> time(list, 0).equals("07:30"));
        Screens.tapRow(list, 0);
        // Recreating the activity is the same as a configuration change. The editor must still be
        // shown and must still hold alarm 1's hour of 7.
        controller.recreate();
        assertTrue(Screens.shown(controller.get()) instanceof SetAlarmFragment);
        assertEquals(7, ((NumberSelector) Screens.view(controller.get(), R.id.hourSelector)).getValue());
    }

    @Test
    public void alarmEncodings() {
        AlarmInfo fromWatch = new AlarmInfo(new byte[]{7, 30, 0x7d, 0x23});
        assertEquals(2, fromWatch.getIndex());
        assertEquals(0x7c, fromWatch.getWeek());
        assertTrue(fromWatch.isOn());
        assertTrue(fromWatch.isRepeat());
        // Read lowest byte first, the long is 07, 1E, 7C, 01, 02, 81. These are the six values
        // checked on the next lines: hour 7, minute 30 (0x1e), then 0x7c, 1, index 2 and 0x81.
        assertEquals(0x8102017C1E07L, fromWatch.toLong());

        AlarmInfo stored = new AlarmInfo(fromWatch.toLong());
        assertEquals(7, stored.getHour());
        assertEquals(30, stored.getMinute());
        assertEquals(fromWatch.toLong(), stored.toLong());
        assertEquals(fromWatch.toLong(), new AlarmInfo(new int[]{7, 30, 0x7c, 1, 2, 0x81}).toLong());

        AlarmInfo off = new AlarmInfo(new int[]{6, 0, 0, 0, 3, 0x80});
        assertFalse(off.isOn());
        // Same layout: 06, 00, 00, 00, 03, 80 lowest byte first, with the 0x80 of an alarm that is
        // off.
        assertEquals(0x800300000006L, off.toLong());
        // Even with no alarm written in this test, slot 3 read from settings decodes to index 3.
        assertEquals(3, new AlarmInfo(AppSettings.getInstance().getAlarm(3)).getIndex());
    }

    private static String time(ListView list, int position) {
        return ((TextView) Screens.row(list, position).findViewById(R.id.alarm_time)).getText().toString();
    }

    private static CompoundButton switchOf(ListView list, int position) {
        return Screens.row(list, position).findViewById(R.id.alarm_switch);
    }
}
