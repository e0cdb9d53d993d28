/*
 * Robolectric tests that drive the watch-hand adjustment screens against a StandInWatch and check
 * the command frames it receives. Each test connects the watch, opens MyWatchActivity, follows the
 * started intent into the adjust activity through next(from, type), then steps through its pages
 * with next(adjust). It drags the clock view with synthetic touch events and ends with the title
 * bar's end button. Assertions read bytes of the newest received frame with a given content byte
 * through last.
 */
package net.veltalio.watch.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.build.BuildChannel;
import net.veltalio.watch.mywatch.AuxiliaryFragment;
import net.veltalio.watch.mywatch.MyWatchActivity;
import net.veltalio.watch.mywatch.Screens;
import net.veltalio.watch.mywatch.multihandtiming.AdjustMultiHandTimeActivity;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.StandInWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdjustTimeTest {

    /** The app as an alpha build, where the auxiliary screen shows its lab rows. */
    public static class AlphaApp extends MainApp {
        @Override
        public BuildChannel getBuildChannel() {
            return BuildChannel.ALPHA;
        }
    }

    @After
    public void tearDown() {
        Fixture.forgetAppState();
    }

    @Test
    public void setsTheHandsFromMyWatch() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        Activity myWatch = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        Screens.view(myWatch, R.id.timeBtn).performClick();
        Activity adjust = next(myWatch, AdjustTimeActivity.class);
        // Waits until exactly one (0x08, 0x01) frame has been counted, so last then reads that
        // frame and not an earlier one.
        Fixture.await(() -> watch.count(0x08, 0x01) == 1);
        assertEquals(0, last(watch, 0x08)[5]);
        // Moves past the first page only once the next button shows; the fragment check below
        // confirms the clock page is reached.
        next(adjust);
        assertTrue(Screens.shown(adjust) instanceof AdjustTimeFragment);

        // Clicking adjustMin must produce a second (0x08, 0x01) frame, whose byte 5 changes from 0
        // to 1.
        Screens.view(adjust, R.id.adjustMin).performClick();
        Fixture.await(() -> watch.count(0x08, 0x01) == 2);
        assertEquals(1, last(watch, 0x08)[5]);
        View clock = Screens.view(adjust, R.id.adjust_time_clock);
        // Two drags follow: a half-turn from 12 o'clock to 6 o'clock, then a quarter-turn from 15
        // to 105 degrees. The newest 0x09 frame must then carry 3 and 30 in bytes 4 and 5.
        drag(clock, 0, 180);
        drag(clock, 15, 105);
        // The activity must finish before the 0x09 frame is read, and a (0x08, 0x02) frame must
        // follow.
        Screens.titleEnd(adjust);
        Fixture.await(() -> adjust.isFinishing());
        byte[] set = last(watch, 0x09);
        assertEquals(3, set[4]);
        assertEquals(30, set[5]);
        Fixture.await(() -> watch.count(0x08, 0x02) >= 1);
    }

    @Test
    public void grabsTheHandsAtTwelveFromJustLeftOfThem() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        Activity myWatch = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        Screens.view(myWatch, R.id.timeBtn).performClick();
        Activity adjust = next(myWatch, AdjustTimeActivity.class);
        next(adjust);
        Screens.view(adjust, R.id.adjustMin).performClick();
        Fixture.await(() -> watch.count(0x08, 0x01) == 2);
        View clock = Screens.view(adjust, R.id.adjust_time_clock);
        // Starts at -3 degrees, just left of 12 o'clock since sin(-3°) is negative. The moves then
        // run 2, 7, ..., 177 and end at 180, and the result must match a drag from 0.
        drag(clock, -3, 180);
        drag(clock, 15, 105);
        Screens.titleEnd(adjust);
        Fixture.await(() -> adjust.isFinishing());
        assertEquals(3, last(watch, 0x09)[4]);
        assertEquals(30, last(watch, 0x09)[5]);
    }

    @Test
    @Config(application = AlphaApp.class)
    public void calibratesTheSmallHandsFromTheAuxiliaryScreen() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        Activity myWatch = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        Screens.tapRow(Screens.view(myWatch, R.id.listView), 1);
        assertTrue(Screens.shown(myWatch) instanceof AuxiliaryFragment);
        Screens.view(myWatch, R.id.multiHandTiming).performClick();
        Activity adjust = next(myWatch, AdjustMultiHandTimeActivity.class);
        // The expected byte 5 of each successive (0x08, 0x01) frame, one per page.
        int[] hands = {0, 3, 4};
        for (int i = 0; i < hands.length; i++) {
            // Copied into a fresh local each pass because a lambda may capture only effectively
            // final variables; when i = 1 it waits for the second frame.
            int sent = i + 1;
            Fixture.await(() -> watch.count(0x08, 0x01) == sent);
            assertEquals(hands[i], last(watch, 0x08)[5]);
            next(adjust);
        }
        assertTrue(Screens.shown(adjust) instanceof AdjustTimeFragment);
        // A single quarter-turn from 12 to 3 o'clock, expected to give 0 and 15 in bytes 4 and 5.
        drag(Screens.view(adjust, R.id.adjust_time_clock), 0, 90);
        Screens.titleEnd(adjust);
        Fixture.await(() -> adjust.isFinishing());
        assertEquals(0, last(watch, 0x09)[4]);
        assertEquals(15, last(watch, 0x09)[5]);
    }

    /** Taps the title bar's next button once the watch has answered and the button shows. */
    private static void next(Activity adjust) throws Exception {
        Fixture.await(() -> ((ViewGroup) Screens.view(adjust, R.id.titleBarFrame)).getChildAt(2).isShown());
        Screens.titleEnd(adjust);
    }

    private static Activity next(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so a later
        // call sees only activities started after it. The class check fails the test if some other
        // screen opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with that same intent and taken through setup, which creates,
        // starts and resumes it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static byte[] last(StandInWatch watch, int content) {
        // Frames are scanned newest first, so the match is the most recent one whose byte 3 equals
        // content. Because that byte is signed, only content values 0 to 127 can match.
        List<byte[]> frames = watch.received(StandInWatch.COMMAND);
        for (int i = frames.size() - 1; i >= 0; i--)
            if (frames.get(i)[3] == content)
                return frames.get(i);
        // No match fails the test, with the requested content in the message.
        throw new AssertionError("no frame " + content);
    }

    /** A finger taking the hand at one angle (degrees from 12 o'clock) round to another. */
    private static void drag(View clock, int from, int to) {
        // One down time is shared by the whole gesture, while each event takes the current uptime
        // as its event time.
        long t = SystemClock.uptimeMillis();
        clock.dispatchTouchEvent(touch(clock, t, MotionEvent.ACTION_DOWN, from));
        // Moves every 5 degrees strictly below the target, then an exact move and release at the
        // target. For example, 0 to 90 sends a down at 0, moves at 5 through 85, then a move and
        // an up at 90.
        for (int angle = from + 5; angle < to; angle += 5)
            clock.dispatchTouchEvent(touch(clock, t, MotionEvent.ACTION_MOVE, angle));
        clock.dispatchTouchEvent(touch(clock, t, MotionEvent.ACTION_MOVE, to));
        clock.dispatchTouchEvent(touch(clock, t, MotionEvent.ACTION_UP, to));
        // Advances the main looper three seconds so work posted in response to the release runs
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static MotionEvent touch(View clock, long downTime, int action, int angle) {
        // Points lie on a circle of radius one quarter of the view's shorter side, round its
        // centre. Angle 0 is straight above the centre and angles grow clockwise. For example, a
        // 400×400 view gives r = 100, with 0 degrees at (200, 100) and 90 degrees at (300, 200).
        float r = Math.min(clock.getWidth(), clock.getHeight()) / 4f;
        double a = Math.toRadians(angle);
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                (float) (clock.getWidth() / 2f + r * Math.sin(a)), (float) (clock.getHeight() / 2f - r * Math.cos(a)), 0);
    }
}
