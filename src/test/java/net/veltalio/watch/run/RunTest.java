/*
 * Drives RunActivity under Robolectric, feeding locations through AMapLocationClient.pushLocation
 * and draining the main looper after each click or fix so that callbacks run in order. The run
 * test checks distance, elapsed time and pace while running, checks that a fix fed while paused
 * adds no distance, and checks the start/pause label after stop. The second test reaches the run
 * screen from the home drawer. The wait helpers sleep in real time and poll the main looper, since
 * the run's timer posts to it on its own schedule.
 */
package net.veltalio.watch.run;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.provider.Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunTest {
    /**
     * Points A to E share a longitude and step north by 0.001°, with D 0.008° past C, so each
     * short hop is about 111 m and C to D is much longer.
     */
    private static final LatLng A = new LatLng(39.9000, 116.4000);
    private static final LatLng B = new LatLng(39.9010, 116.4000);
    private static final LatLng C = new LatLng(39.9020, 116.4000);
    private static final LatLng D = new LatLng(39.9100, 116.4000);
    private static final LatLng E = new LatLng(39.9110, 116.4000);

    @Test
    public void runStartedBeforeAFixCountsTheFedLocationsWhileRunning() throws Exception {
        ActivityController<RunActivity> controller = Robolectric.buildActivity(RunActivity.class).setup();
        Activity activity = controller.get();
        Button startPause = (Button) activity.findViewById(R.id.pauseBtn);

        // Start comes before any location; waitForPost lets the timer's first post run before A is
        // fed.
        click(activity, R.id.pauseBtn);
        waitForPost();
        feed(A);
        feed(B);
        feed(C);
        waitForTick(activity);

        // At about 111 m per hop, two hops make about 222 m, shown to two decimals as 0.22.
        float distance = AMapUtils.calculateLineDistance(A, B) + AMapUtils.calculateLineDistance(B, C);
        assertEquals("0.22公里", text(activity, R.id.distanceSamp));
        long seconds = seconds(text(activity, R.id.duringSamp));
        assertTrue(seconds > 0);
        // Pace is minutes per kilometre, from the shown duration and the computed distance, passed
        // through DateUtils.formatAngle.
        assertEquals(DateUtils.formatAngle((seconds / 60.0f) / (distance / 1000)), text(activity, R.id.pace));

        click(activity, R.id.pauseBtn);
        // D is fed while paused, so the long C to D hop is not counted; after resume only D to E,
        // about 111 m, is added, giving 0.33.
        feed(D);
        click(activity, R.id.resumeBtn);
        feed(E);
        waitForTick(activity);
        assertEquals("0.33公里", text(activity, R.id.distanceSamp));

        click(activity, R.id.pauseBtn);
        click(activity, R.id.stopBtn);
        assertEquals("开始", startPause.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theDrawerOpensTheRunMap() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.run_menu).performClick();
        // Fixture.started returns the intent the home screen started; building RunActivity from it
        // checks that the run screen really comes up.
        Intent next = Fixture.started(home);
        assertEquals(RunActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(RunActivity.class, next).setup().get().findViewById(R.id.pauseBtn).isShown());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void feed(LatLng latLng) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        AMapLocationClient.pushLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, at most 5 s, until the run's timer has posted to the main thread, then runs what it posted. */
    private static void waitForPost() throws InterruptedException {
        // Draining first clears any queued work, so isIdle turning false marks a new post from the
        // timer.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, at most 5 s, until the run's 1 s timer has shown a later duration than now. */
    private static void waitForTick(Activity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(activity, R.id.duringSamp);
        for (int i = 0; i < 100 && shown.equals(text(activity, R.id.duringSamp)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Parses an H:M:S duration into seconds, e.g. "00:01:05" gives 65; a string with fewer than
     * three parts throws.
     */
    private static long seconds(String duration) {
        String[] parts = duration.split(":");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }
}
