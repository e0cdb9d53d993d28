package net.veltalio.watch.notification;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.mywatch.Screens;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.receiver.SystemBroadcastReceiver;
import net.veltalio.watch.service.LocalManagerService;
import net.veltalio.watch.stub.StandInWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Fixture.forgetAppState();
    }

    /** Remind flags for app, call and SMS reminders on, no do-not-disturb, the screen off. */
    private StandInWatch watchInPocket() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        // Bits 0, 10 and 11 turn on app, call and SMS reminders, the same bits RemindTest sees its
        // switches set.
        AppSettings.getInstance().setRemindFlags(DndHelper.bitAt(0) | DndHelper.bitAt(10) | DndHelper.bitAt(11));
        AppSettings.getInstance().setAppRemindEnabled("com.example.chat", true);
        RemindRulesTest.setDnd(false, 22, 7);
        // Do-not-disturb is off with hours 22 to 7, and the screen is reported as off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        return watch;
    }

    @Test
    public void aRemindedAppsNotificationReachesTheWatch() throws Exception {
        StandInWatch watch = watchInPocket();
        AppNlService listener = Robolectric.buildService(AppNlService.class).create().get();
        // Only chat has reminders enabled, so of these two posts only its notification may reach
        // the watch.
        listener.onNotificationPosted(posted("com.example.news"));
        listener.onNotificationPosted(posted("com.example.chat"));
        Fixture.startService();
        Fixture.await(() -> notices(watch).size() == 1);
        // After the first notice, half a second plus an idle gives any second frame time to
        // arrive, so the count of one holds.
        Thread.sleep(500);
        Screens.idle();
        assertEquals(1, notices(watch).size());
        // Low byte 1 and high byte 0 mark the app notice.
        assertEquals(List.of(1, 0), notices(watch).get(0));
    }

    @Test
    public void smsAndRingingCallReachTheWatch() throws Exception {
        StandInWatch watch = watchInPocket();
        new SystemBroadcastReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED"));
        Fixture.startService();
        Fixture.await(() -> notices(watch).size() == 1);
        // The SMS gives (0, 0x08) and the ringing call below gives (0, 0x04); startService runs
        // again after each event.
        assertEquals(List.of(0, 0x08), notices(watch).get(0));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Fixture.startService();
        Fixture.await(() -> notices(watch).size() == 2);
        assertEquals(List.of(0, 0x04), notices(watch).get(1));

        new SystemBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        Fixture.await(() -> watch.count(0x08, 0x05) == 2);
    }

    @Test
    public void aNetworkChangeOnAPhoneWithoutWifiStartsNoBackup() {
        // With no Wi-Fi network info, the connectivity broadcast starts LocalManagerService and no
        // second service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        new SystemBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Application started = (Application) app;
        assertEquals(LocalManagerService.class.getName(), shadowOf(started).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(started).getNextStartedService());
    }

    private static StatusBarNotification posted(String pkg) {
        // Uses the package as both package and op package, with id 1, no tag, the test's own uid
        // and user, and an empty Notification.
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, new Notification(), Process.myUserHandle(), 0);
    }

    /** The two bit bytes of each SEND_NOTIFY frame the watch got, low byte first. */
    private static List<List<Integer>> notices(StandInWatch watch) {
        List<List<Integer>> notices = new ArrayList<>();
        for (byte[] f : watch.received(StandInWatch.COMMAND))
            if (f[3] == 0x02)
                notices.add(List.of(f[4] & 0xff, f[5] & 0xff));
        return notices;
    }
}
