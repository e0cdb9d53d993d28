package net.veltalio.watch.provider;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.model.SleepBaseModel2;
import net.veltalio.watch.model.StepModel2;
import net.veltalio.watch.service.LocalManagerService;
import net.veltalio.watch.service.StepCountService;
import net.veltalio.watch.stub.StandInWatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test data put in through the app's own stores, at local times of days that are all in the past:
 * afternoon() moves the default time zone so that the local time now is about 15:00.
 */
public class Fixture {
    public static final String SN = "SN0006";
    public static final String MAC = "C0:11:22:33:44:55";
    private static TimeZone saved;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static void afternoon() {
        saved = TimeZone.getDefault();
        long day = 24 * 3600_000L;
        long offset = (15 * 3600_000L - System.currentTimeMillis() % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Afternoon"));
        AppSettings.getInstance().setPcbaSn(SN);
        AppSettings.getInstance().setWatchMac(MAC);
    }

    /** Closes the screens the test opened, forgets the app's singletons and restores the time zone. */
    public static void restore() {
        TimeZone.setDefault(saved);
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
        StandInWatch.forgetAppState();
    }

    /** Puts a stand-in R22 watch in range of the phone and binds it, not yet connected. */
    public static StandInWatch watch() {
        StandInWatch watch = new StandInWatch(MAC, "R22").install();
        AppSettings.getInstance().setDeviceAddress(MAC);
        AppSettings.getInstance().setDeviceModel("R22");
        AppSettings.getInstance().setPcbaSn(watch.pcbaSn);
        return watch;
    }

    /** Starts the keeper, as the app's first resume does, and waits until it has the watch authorized. */
    public static void connect() throws Exception {
        Intent keeper = new Intent(context(), LocalManagerService.class);
        Robolectric.buildService(LocalManagerService.class, keeper).create().startCommand(0, 1);
        StandInWatch.await(() -> WatchManager.getInstance().isAuthed(), 10);
    }

    /** Lets the system hand the home screen a StepCountService when it binds one. */
    public static void bindStepCountService() {
        Intent intent = new Intent(context(), StepCountService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), StepCountService.class),
                Robolectric.buildService(StepCountService.class, intent).create().get().onBind(intent));
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static Calendar at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.add(Calendar.DATE, -daysAgo);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Calendar on(int year, int month, int day, int hour, int minute) {
        Calendar c = at(0, hour, minute);
        c.set(year, month, day);
        return c;
    }

    public static void steps(Calendar at, int count, String type) {
        StepRecordStore.saveIfAbsent(context(), new StepModel2(SN, MAC, at, count, type));
    }

    public static void sleep(Calendar at, int minutes, String type) {
        SleepRecordManager.saveSleepRecord(context(), new SleepBaseModel2(SN, "watch", type, at.getTimeInMillis(), minutes));
    }

    /** Starts the home screen, taps (or long-presses) the list row with the given id, returns what it starts. */
    public static Intent fromHome(long rowId, boolean longPress) {
        MainActivity home = open(MainActivity.class, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) home.findViewById(R.id.xlistView);
        for (int i = 1; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) != rowId) {
                continue;
            }
            if (longPress) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, rowId);
            } else {
                list.performItemClick(null, i, rowId);
            }
        }
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Runs the main looper until the condition holds; the app loads on Rx io threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in 10 s");
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the screen's text view shows the value, as a condition for await. */
    public static Callable<Boolean> shows(final Activity screen, final int id, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(text(screen, id));
            }
        };
    }
}
