package net.veltalio.watch.mywatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.main.AdjustTimeTest;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.StandInWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWatchTest {
    /**
     * Row positions in the main settings list, passed to Screens.tapRow and Screens.row by the
     * tests.
     */
    private static final int FIND_PHONE = 0, AUXILIARY = 1, DIAL_MODE = 2, RESTORE = 4, ABOUT = 5, POWER_MODE = 6;

    /** Stand-in for the phone's media store: two alarm tones. */
    public static class AlarmTones extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Reports a successful start; there is nothing to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller asked for, so the querying code decides
            // the layout.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Always two rows, ids 1 and 2, whatever the URI, selection or order.
            for (int id = 1; id <= 2; id++) {
                Object[] row = new Object[projection.length];
                // Each column is filled by its name: "_id" gets the row id, a column given as a
                // quoted literal gets that text without its quotes, and any other gets "Tone 1" or
                // "Tone 2". For example, the projection _id, title, "\"alarm\"" yields (1, Tone 1,
                // alarm) and (2, Tone 2, alarm).
                for (int i = 0; i < projection.length; i++)
                    row[i] = projection[i].equals("_id") ? id : projection[i].startsWith("\"")
                            ? projection[i].replace("\"", "") : "Tone " + id;
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, handing cleanup to Fixture.forgetAppState.
        Fixture.forgetAppState();
    }

    @Test
    public void showsTheWatchAboutItResetsItAndSetsItsDial() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        // setup() takes the activity through create, start and resume, so the first screen is
        // drawn before any assertion.
        Activity activity = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        assertEquals(activity.getString(R.string.my_watch_power_full), text(Screens.view(activity, R.id.power)));

        // The MAC and model are read at once, but the serial is awaited because it only appears
        // once the watch has answered.
        Screens.tapRow(Screens.view(activity, R.id.listView), ABOUT);
        assertTrue(Screens.shown(activity) instanceof AboutWatchFragment);
        assertEquals(Fixture.MAC, info(Screens.view(activity, R.id.btMacListItem)));
        assertEquals("WA2", info(Screens.view(activity, R.id.modelListItem)));
        Fixture.await(() -> watch.watchSn.equals(info(Screens.view(activity, R.id.deviceListItem))));
        activity.onBackPressed();

        // Restore asks for confirmation; OK sends exactly one (0x0b, 0x04) frame, and the app then
        // resets its own settings, seen here as dial mode 2, timing remind type 2 and the success
        // toast.
        Screens.tapRow(Screens.view(activity, R.id.listView), RESTORE);
        Screens.dialog().findViewById(R.id.okBtn).performClick();
        // The reset finishes asynchronously, so the test waits on the stored dial mode before
        // checking frame and toast.
        Fixture.await(() -> AppSettings.getInstance().getDialMode() == 2);
        assertEquals(1, watch.count(0x0b, 0x04));
        assertEquals(activity.getString(R.string.my_watch_restore_factory_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppSettings.getInstance().getTimingRemindType());

        // The list is looked up again after the restore so the dial row's label reflects the reset
        // mode 2, the roll label.
        ListView list = Screens.view(activity, R.id.listView);
        assertEquals(activity.getString(R.string.dial_mode_roll), info(Screens.row(list, DIAL_MODE)));
        Screens.tapRow(list, DIAL_MODE);
        // Tapping the dial-mode row replaces the list with the mode choices, so this second tap
        // hits row 0 of the new list; the watch then receives mode bytes (0, 0).
        Screens.tapRow(Screens.view(activity, R.id.listView), 0);
        Fixture.await(() -> AppSettings.getInstance().getDialMode() == 0);
        assertArrayEquals(StandInWatch.bytes(0, 0), watch.mode);
        activity.onBackPressed();
        // Back on the settings list, the dial row label follows the stored mode 0.
        assertEquals(activity.getString(R.string.dial_mode_query), info(Screens.row(Screens.view(activity, R.id.listView), DIAL_MODE)));

        // Dropping the link must turn the power row into the disconnected label.
        watch.goAway();
        Fixture.await(() -> text(Screens.view(activity, R.id.power)).equals(activity.getString(R.string.my_watch_disconnect)));
    }

    @Test
    public void powerModeIsSetFromMyWatchAndShownOnReopening() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        Activity activity = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        // The power-mode row opens a list of modes; choosing row 1 stores mode 1 and the watch
        // receives bytes (1, 0), the same field the dial test sets to (0, 0).
        Screens.tapRow(Screens.view(activity, R.id.listView), POWER_MODE);
        Screens.tapRow(Screens.view(activity, R.id.listView), 1);
        Fixture.await(() -> AppSettings.getInstance().getPowerMode() == 1);
        assertArrayEquals(StandInWatch.bytes(1, 0), watch.mode);
        activity.onBackPressed();
        // Opening the screen again must show row 1's radio button checked.
        Screens.tapRow(Screens.view(activity, R.id.listView), POWER_MODE);
        assertTrue(((RadioButton) Screens.row(Screens.view(activity, R.id.listView), 1).findViewById(R.id.radio)).isChecked());
    }

    @Test
    public void theWatchsFindPhonePressRingsTheChosenTone() throws Exception {
        Robolectric.buildContentProvider(AlarmTones.class).create("media");
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports a length of 60 seconds, so the app's players can prepare and
        // keep playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Records each MediaPlayer in creation order, so the preview can later be compared with
        // the ring. The next statement sets the alarm stream volume to 5 before the watch
        // connects.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        StandInWatch watch = Fixture.connect(Fixture.watch());
        Activity activity = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        // Row 0 opens the find-phone settings. Tapping tone row 1 both stores position 1 and plays
        // a preview, which is the only player so far.
        Screens.tapRow(Screens.view(activity, R.id.listView), FIND_PHONE);
        ((CompoundButton) Screens.view(activity, R.id.findPhoneSwitch)).setChecked(true);
        assertTrue(AppSettings.getInstance().isFindPhoneRingEnabled());
        ListView tones = Screens.view(activity, R.id.listView);
        Screens.tapRow(tones, 1);
        assertEquals(1, AppSettings.getInstance().getRingtonePosition());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        watch.reply(0x16, 0x01);
        // More than two players must exist and the newest must be playing; its data source equals
        // the preview's, so the ring uses the chosen tone.
        Fixture.await(() -> players.size() > 2 && players.get(players.size() - 1).isPlaying());
        assertEquals(shadowOf(players.get(0)).getDataSource(), shadowOf(players.get(players.size() - 1)).getDataSource());
    }

    @Test
    @Config(application = AdjustTimeTest.AlphaApp.class)
    public void auxiliarySettingsReachTheWatch() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        Activity activity = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        Screens.tapRow(Screens.view(activity, R.id.listView), AUXILIARY);

        // The accurate-step switch stores step mode 1, and the watch's step mode becomes 1.
        switchOf(activity, R.id.accurateStepSwitch).setChecked(true);
        Fixture.await(() -> AppSettings.getInstance().getStepMode() == 1);
        assertEquals(1, watch.stepMode);

        Screens.view(activity, R.id.stepCorrect).performClick();
        // Only checks that a correction time was recorded, not its value.
        Fixture.await(() -> AppSettings.getInstance().getLastStepCorrectTime() > 0);

        Screens.view(activity, R.id.vibration).performClick();
        Dialog picker = Screens.dialog();
        // Moving the picker up two rows and confirming gives a vibration time of 1100, which is
        // both stored and sent to the watch.
        Screens.wheel(picker.findViewById(R.id.picker), 2);
        picker.findViewById(R.id.confirmBtn).performClick();
        Fixture.await(() -> AppSettings.getInstance().getVibrationTime() == 1100);
        assertEquals(1100, watch.vibTime);

        switchOf(activity, R.id.blePowerSaveSwitch).setChecked(true);
        Fixture.await(() -> watch.blePowerSave == 1);
        // The toast text is matched exactly, so any change to that app string breaks this wait.
        Fixture.await(() -> "设置蓝牙省点开关成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppSettings.getInstance().isBlePowerSaveOn());

        Screens.view(activity, R.id.temp).performClick();
        // The temperature toast is awaited by its prefix, then compared whole with "temp1:3.68".
        Fixture.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("temp1:"));
        assertEquals("temp1:3.68", ShadowToast.getTextOfLatestToast());

        // Switching Bluetooth off returns to MyWatchFragment and sends exactly one (0x22, 0x01)
        // frame.
        switchOf(activity, R.id.btSwitchListItem).setChecked(false);
        Fixture.await(() -> Screens.shown(activity) instanceof MyWatchFragment);
        assertEquals(1, watch.count(0x22, 0x01));
    }

    /**
     * Auxiliary switches sit inside list items, so the switch is found by the shared switchButton
     * id inside the given item.
     */
    private static CompoundButton switchOf(Activity activity, int item) {
        return Screens.view(activity, item).findViewById(R.id.switchButton);
    }

    /**
     * Reads the info text of a list item; RemindTest uses it too.
     */
    static String info(View item) {
        return text(item.findViewById(R.id.info));
    }

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
