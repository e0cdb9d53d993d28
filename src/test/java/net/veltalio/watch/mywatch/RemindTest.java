package net.veltalio.watch.mywatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.ListView;

import net.veltalio.watch.R;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.model.MenuItem;
import net.veltalio.watch.model.SedentaryInfo;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.StandInWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static net.veltalio.watch.stub.StandInWatch.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    /**
     * Package id of the installed test app; the picker rows are searched for it by id.
     */
    private static final String CHAT = "com.example.chat";

    @After
    public void tearDown() {
        Fixture.forgetAppState();
    }

    @Test
    public void callSmsAndAppRemindersAreKept() throws Exception {
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        // Installing the package through the shadow package manager puts it among the installed
        // apps the picker can list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        Fixture.connect(Fixture.watch());
        ActivityController<MyWatchActivity> controller = Robolectric.buildActivity(MyWatchActivity.class).setup();
        Activity activity = controller.get();
        Screens.view(activity, R.id.reminderBtn).performClick();
        assertTrue(Screens.shown(activity) instanceof RemindFragment);

        ((CompoundButton) Screens.view(activity, R.id.callSwitchBtn)).setChecked(true);
        ((CompoundButton) Screens.view(activity, R.id.smsSwitchBtn)).setChecked(true);
        // The call and SMS switches set bits 10 and 11 of the remind flags; the app switch below
        // sets bit 0.
        assertTrue(DndHelper.isBitSet(AppSettings.getInstance().getRemindFlags(), 10));
        assertTrue(DndHelper.isBitSet(AppSettings.getInstance().getRemindFlags(), 11));

        Screens.view(activity, R.id.callDelayNotifyListItem).performClick();
        Dialog delay = Screens.dialog();
        // Two rows up on the hour wheel gives a call delay of 5, which the row then shows through
        // the call_delay_notify_info string.
        Screens.wheel(delay.findViewById(R.id.hourPicker), 2);
        delay.findViewById(R.id.confirmBtn).performClick();
        assertEquals(5, AppSettings.getInstance().getCallNotifyDelay());
        assertEquals(activity.getString(R.string.call_delay_notify_info, 5),
                MyWatchTest.info(Screens.view(activity, R.id.callDelayNotifyListItem)));

        ((CompoundButton) Screens.view(activity, R.id.appSwitch)).setChecked(true);
        assertTrue(DndHelper.isBitSet(AppSettings.getInstance().getRemindFlags(), 0));
        Screens.view(activity, R.id.selectApp).performClick();
        // Robolectric records started activities but does not launch them, so the test builds
        // AppRemindActivity itself from the captured intent.
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppRemindActivity.class.getName(), select.getComponent().getClassName());
        Activity apps = Robolectric.buildActivity(AppRemindActivity.class, select).setup().get();
        ListView list = Screens.view(apps, R.id.listView);
        // The app list fills asynchronously, so the test waits for an adapter with at least one
        // row.
        Fixture.await(() -> list.getAdapter() != null && list.getCount() > 0);
        // Scans the rows until a MenuItem id equals CHAT.
        int row = 0;
        while (!((MenuItem) list.getItemAtPosition(row)).getId().equals(CHAT))
            row++;
        Screens.tapRow(list, row);
        // The title bar's end button saves the choice and finishes the picker.
        Screens.titleEnd(apps);
        Fixture.await(apps::isFinishing);
        assertTrue(AppSettings.getInstance().isRemindEnabled(CHAT));
        // The chosen app must be enabled in the stored setting and also allowed by DndHelper's
        // default check.
        assertTrue(DndHelper.isRemindAllowedDefault(CHAT));

        // Pausing and resuming makes the reminder screen rebuild its chosen-app list, listView2.
        controller.pause().resume();
        ListView chosen = Screens.view(activity, R.id.listView2);
        boolean listed = false;
        // A row must be selected exactly when it is CHAT, and at least one row must be selected.
        for (int i = 0; i < chosen.getCount(); i++) {
            MenuItem app = (MenuItem) chosen.getItemAtPosition(i);
            assertEquals(app.getId().equals(CHAT), app.isSelected());
            listed |= app.isSelected();
        }
        assertTrue(listed);
    }

    @Test
    public void dndTimesAndTheSedentaryReminderReachTheWatch() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        // Preloads the watch's sedentary record: off, 9:00 to 18:00, a 45-minute interval, and a
        // last value of 0.
        watch.sedentary = bytes(0, 9, 0, 18, 0, 45, 0);
        Activity activity = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        Screens.view(activity, R.id.reminderBtn).performClick();
        // Opening the reminder screen reads that record from the watch into settings; the wait
        // ends once the stored value is nonzero.
        Fixture.await(() -> AppSettings.getInstance().getSedentarySetting() != 0);

        Screens.view(activity, R.id.dndstModeBtn).performClick();
        ((CompoundButton) Screens.view(activity, R.id.dndstSwitch)).setChecked(true);
        // With the DND switch on, row 0 opens the start-time dialog; two rows up on the hour wheel
        // sets the start hour to 2.
        Screens.tapRow(Screens.view(activity, R.id.listView), 0);
        Dialog start = Screens.dialog();
        Screens.wheel(start.findViewById(R.id.hourPicker), 2);
        start.findViewById(R.id.confirmBtn).performClick();
        assertTrue(DndHelper.isDndstEnabled());
        assertEquals(2, DndHelper.getDndstStartTime().getHour());
        activity.onBackPressed();
        // The row label is compared with DndHelper's own formatter rather than with a fixed
        // string.
        assertEquals(DndHelper.formatDndstRange(), MyWatchTest.info(Screens.view(activity, R.id.dndstModeBtn)));

        Screens.view(activity, R.id.sedentaryModeBtn).performClick();
        assertTrue(Screens.shown(activity) instanceof SedentaryModeFragment);
        ((CompoundButton) Screens.view(activity, R.id.sedentaryModeBtn).findViewById(R.id.switchButton)).setChecked(true);
        // Row 2 opens the interval dialog, found by its fragment tag; its row 2 selects 60
        // minutes.
        Screens.tapRow(Screens.view(activity, R.id.listView), 2);
        DialogFragment interval = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("AlarmRetryTypeDialogFragment");
        Screens.tapRow((ListView) interval.getView().findViewById(R.id.listView), 2);
        // Saving through the title bar sends the record back with only two bytes changed: the
        // first becomes 1 and the interval goes from 45 to 60. The app then returns to
        // RemindFragment.
        Screens.titleEnd(activity);
        Fixture.await(() -> Screens.shown(activity) instanceof RemindFragment);
        assertArrayEquals(bytes(1, 9, 0, 18, 0, 60, 0), watch.sedentary);
        // The stored long decodes to the same on flag and interval, and the row shows the
        // unchanged hours.
        SedentaryInfo stored = new SedentaryInfo(AppSettings.getInstance().getSedentarySetting());
        assertTrue(stored.isOn());
        assertEquals(60, stored.getRemindInterval());
        assertEquals("09:00-18:00", MyWatchTest.info(Screens.view(activity, R.id.sedentaryModeBtn)));

        // A DND command posted straight on the EventBus, with no screen involved, must reach the
        // watch with its five arguments unchanged as bytes.
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_DNDST_MODE, 22, 0, 7, 0, 1)));
        Fixture.await(() -> watch.dndMode != null);
        assertArrayEquals(bytes(22, 0, 7, 0, 1), watch.dndMode);
    }

    @Test
    public void sedentaryEncodings() {
        SedentaryInfo sent = new SedentaryInfo(new int[]{1, 9, 30, 18, 0, 60, 0});
        // One value per byte, first value lowest: 0x01 on, 0x09 start hour, 0x1E = 30 start
        // minute, 0x12 = 18 end hour, 0x00 end minute, 0x3C = 60 interval. The last value is 0, so
        // it adds nothing.
        assertEquals(0x3C00121E0901L, sent.toLong());
        // Decoding the long restores each field.
        SedentaryInfo stored = new SedentaryInfo(sent.toLong());
        assertTrue(stored.isOn());
        assertEquals(9, stored.getStartHour());
        assertEquals(30, stored.getStartMinute());
        assertEquals(18, stored.getEndHour());
        assertEquals(60, stored.getRemindInterval());
        assertFalse(stored.isDndOn());

        // In a watch record, a first byte of 2 does not count as on, 0xc8 reads as an interval of
        // 200, and a last byte of 1 turns do-not-disturb on.
        SedentaryInfo fromWatch = new SedentaryInfo(bytes(2, 22, 0, 6, 0, 0xc8, 1));
        assertFalse(fromWatch.isOn());
        assertEquals(200, fromWatch.getRemindInterval());
        assertTrue(fromWatch.isDndOn());
        // A two-byte record does not count as on, even when its first byte is 1.
        assertFalse(new SedentaryInfo(bytes(1, 9)).isOn());
    }
}
