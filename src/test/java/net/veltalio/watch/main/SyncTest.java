/*
 * Robolectric tests of syncing watch records into the app's stores, driven by the home screen.
 * Before each test, setUp runs Fixture.afternoon and creates the StandInWatch. A test queues
 * records on the watch, connects it and opens the home screen through home(). It then awaits frame
 * counts or store contents and checks what StepRecordStore, SleepRecordManager and
 * WearRecordManager hold. Fixture.restore runs after each test.
 */
package net.veltalio.watch.main;

import android.os.SystemClock;
import android.view.MotionEvent;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.model.CalendarDay;
import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.SleepSegment;
import net.veltalio.watch.model.SleepSummary;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.provider.SleepRecordManager;
import net.veltalio.watch.provider.StepRecordStore;
import net.veltalio.watch.provider.WearRecordManager;
import net.veltalio.watch.stub.CloudServer;
import net.veltalio.watch.stub.StandInWatch;
import net.veltalio.watch.widget.XCustomeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static net.veltalio.watch.provider.Fixture.context;
import static net.veltalio.watch.provider.Fixture.await;
import static net.veltalio.watch.stub.StandInWatch.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final long MINUTE = 60_000L;
    private StandInWatch watch;

    @Before
    public void setUp() throws Exception {
        Fixture.afternoon();
        watch = Fixture.watch();
    }

    @After
    public void tearDown() {
        Fixture.restore();
    }

    /**
     * Binds the step count service before opening MainActivity.
     */
    private static MainActivity home() {
        Fixture.bindStepCountService();
        return Fixture.open(MainActivity.class, null).get();
    }

    /**
     * Each slot becomes the two bytes StandInWatch.le gives for it, placed at offset 2 × i, so
     * three slots give a six-byte array.
     */
    private static byte[] walk(int... slots) {
        byte[] data = new byte[slots.length * 2];
        for (int i = 0; i < slots.length; i++) {
            System.arraycopy(StandInWatch.le(slots[i], 2), 0, data, i * 2, 2);
        }
        return data;
    }

    private int today(String type) {
        // Takes the last of the stored days for this watch's pcbaSn; an empty list throws. Any
        // type other than "run" returns the walk count.
        List<DayStepModel> days = StepRecordStore.loadDayRecords(context(), "watch", watch.pcbaSn);
        DayStepModel day = days.get(days.size() - 1);
        return "run".equals(type) ? day.getRunStepCount() : day.getWalkStepCount();
    }

    @Test
    public void bindingTheHomeScreenSyncsWalkRunAndSleepAndClearsTheWatch() throws Exception {
        // Walk, run and sleep records are queued under three record types before the watch
        // connects, so they are waiting when the home screen syncs.
        watch.addRecords(0x01, walk(120, 0, 0xffff, 3, 80, 0xfffe));
        watch.addRecords(0x22, walk(50, 0xfffe));
        watch.addRecords(0x24, bytes(0xaa, 0x0b, 255, 0x07, 60, 0x03, 90, 0xff));
        // Read before connecting, so the sleep start checked below allows three minutes of slack.
        long now = System.currentTimeMillis();

        Fixture.connect(watch);
        home();
        // Once one (0x0d, 0x05) frame has arrived, every queued record must be gone and the stores
        // filled.
        await(() -> watch.count(0x0d, 0x05) == 1);
        assertTrue(watch.records.isEmpty());
        assertEquals(200, today("walk"));
        assertEquals(50, today("run"));

        List<SleepSummary> nights = SleepRecordManager.getSleepDays(context(), "watch", watch.pcbaSn);
        assertEquals(1, nights.size());
        List<SleepSegment> segments = nights.get(0).getSegments();
        assertEquals("shallow", segments.get(0).getStateName());
        assertEquals(180, segments.get(0).getState());
        assertEquals(120, segments.get(1).getState());
        // The first segment must start within three minutes of 818 minutes before now.
        assertTrue(Math.abs(segments.get(0).getTimeMillis() - (now - 818 * MINUTE)) < 3 * MINUTE);
    }

    @Test
    public void realTimeStepsRunWhileTheHomeScreenShows() throws Exception {
        // The watch reports 4321 steps, which AppSettings must show as today's steps once the
        // watch connects.
        watch.steps = 4321;
        Fixture.bindStepCountService();
        ActivityController<MainActivity> home = Fixture.open(MainActivity.class, null);
        Fixture.connect(watch);
        await(() -> AppSettings.getInstance().getTodaySteps() == 4321);
        // No (0x0d, 0x0a) frame may arrive while the home screen is shown; pausing it must produce
        // exactly one.
        assertEquals(0, watch.count(0x0d, 0x0a));
        home.pause();
        await(() -> watch.count(0x0d, 0x0a) == 1);
    }

    @Test
    public void pullToRefreshSyncsAgainAndAboveFirmware10601AlsoTheTemperatures() throws Exception {
        CloudServer cloud = CloudServer.start();
        watch.version = "010700";
        Fixture.connect(watch);
        // The watch is connected and activated before the home screen opens, with the cloud server
        // running; one (0x23, 0x03) frame is expected from the first sync.
        await(() -> watch.activated);
        MainActivity home = home();
        await(() -> watch.count(0x23, 0x03) == 1);

        // Walk and temperature records are queued only after the first sync, so they can reach the
        // stores only through the pull-to-refresh.
        watch.addRecords(0x01, walk(30, 0xfffe));
        watch.addRecords(0x26, walk(0xc000 | 3650, 0x8000 | 3400, 0xfffe));
        XCustomeListView list = (XCustomeListView) home.findViewById(R.id.xlistView);
        long t = SystemClock.uptimeMillis();
        // A down at y 0, a move to y 400 and an up, all passed straight to onTouchEvent with one
        // timestamp, make the pull that must set pullRefreshing.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        assertTrue(list.pullRefreshing);

        // The refresh is done once a (0x23, 0x05) frame has arrived and pullRefreshing is cleared.
        // The stores must then hold 30 walk steps and two temperature records, 340 with active
        // status 2 and 365.
        await(() -> watch.count(0x23, 0x05) == 1);
        await(() -> !list.pullRefreshing);
        assertEquals(30, today("walk"));
        List<CalendarDay> days = WearRecordManager.queryDayGroups(context(), "watch", watch.pcbaSn);
        assertEquals(2, days.get(0).getRecords().size());
        assertEquals(340, days.get(0).getRecords().get(0).getTemp());
        assertEquals(2, days.get(0).getRecords().get(0).getActiveStatus());
        assertEquals(365, days.get(0).getRecords().get(1).getTemp());
        cloud.stop();
    }
}
