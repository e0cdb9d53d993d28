package net.veltalio.watch.provider;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.model.SleepRecord;
import net.veltalio.watch.model.StepRecord;
import net.veltalio.watch.service.LocalManagerService;
import net.veltalio.watch.service.StepCountService;
import net.veltalio.watch.stub.StandInWatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import rx.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test data put in through the app's own stores, at local times of days that are all in the past:
 * afternoon() moves the default time zone so that the local time now is about 15:00. Also the
 * tests' one wait (await) and one bound stand-in watch (watch, connect).
 */
public class Fixture {
    public static final String SN = "SN0006";
    public static final String MAC = "C0:11:22:33:44:55";
    private static TimeZone saved;
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static ServiceController<LocalManagerService> keeper;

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
        forgetAppState();
    }

    /** Drops the app's singletons and event bus, so the next use builds them for this test's application. */
    public static void forgetAppState() {
        String[][] singletons = {{"net.veltalio.watch.account.WatchManager", "sInstance"},
                {"net.veltalio.watch.bindwatch.BleScanManager", "instance"},
                {"net.veltalio.watch.account.TimerBleConnManager", "instance"},
                {"net.veltalio.watch.account.AppInfoManager", "instance"},
                {"net.veltalio.watch.account.RingManager", "instance"},
                {"net.veltalio.watch.receiver.SystemBroadcastReceiver", "callListener"},
                {"net.veltalio.watch.lib.util.AppSettings", "instance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                Object old = field.get(null);
                if (old instanceof BaseManager) {
                    ((BaseManager) old).release();
                }
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Schedulers.shutdown();
        Schedulers.start();
    }

    /** Puts a stand-in R22 watch in range of the phone and binds it, not yet connected. */
    public static StandInWatch watch() {
        return watch(new StandInWatch(MAC, "R22"));
    }

    /** Puts the stand-in watch in range of the phone, with the app's state fresh, and binds it, not yet connected. */
    public static <W extends StandInWatch> W watch(W watch) {
        forgetAppState();
        watch.install();
        AppSettings.getInstance().setDeviceAddress(watch.mac);
        AppSettings.getInstance().setDeviceModel(watch.model);
        AppSettings.getInstance().setPcbaSn(watch.pcbaSn);
        return watch;
    }

    /** Starts the keeper, as the app's first resume does. */
    public static void keeper() {
        Intent intent = new Intent(context(), LocalManagerService.class);
        keeper = Robolectric.buildService(LocalManagerService.class, intent).create().startCommand(0, 1);
    }

    /** Starts the keeper and waits until it has linked the bound watch and set its time. */
    public static <W extends StandInWatch> W connect(W watch) throws Exception {
        keeper();
        await(() -> watch.count(0x08, 0x05) == 1);
        return watch;
    }

    /** Hands the keeper the start requests made to it since, as the system would. */
    public static void startService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(LocalManagerService.class.getName())) {
                keeper.withIntent(intent).startCommand(0, 2);
            }
        }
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
        StepRecordStore.saveIfAbsent(context(), new StepRecord(SN, MAC, at, count, type));
    }

    public static void sleep(Calendar at, int minutes, String type) {
        SleepRecordManager.saveSleepRecord(context(), new SleepRecord(SN, "watch", type, at.getTimeInMillis(), minutes));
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
        return started(home);
    }

    /** The next started activity with a component (system requests such as Bluetooth are skipped), or null. */
    public static Intent started(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Waits for the next screen that the activity starts. */
    public static Intent nextScreen(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds, for at most
     * 20 s; the app works on Rx io threads, HTTP and the stand-in watch's radio.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The shown view with this id (list rows hide the sections they don't use), or null. */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View view = shown(((ViewGroup) root).getChildAt(i), id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public static View shown(Activity screen, int id) {
        return shown(screen.getWindow().getDecorView(), id);
    }

    public static String text(Activity screen, int id) {
        View view = shown(screen, id);
        return view == null ? null : ((TextView) view).getText().toString();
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
