/*
 * Main-looper helpers the settings tests use to find the shown fragment and its views, tap list
 * rows, title-bar buttons and dialogs, and drag wheel pickers. Nearly every helper first runs
 * idle, which advances the main looper by 100 ms so posted work and fragment transactions finish
 * before the lookup. view goes through shown, and tapRow goes through row.
 */
package net.veltalio.watch.mywatch;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.veltalio.watch.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Screen lookups the settings tests share. */
public final class Screens {

    private Screens() {
    }

    public static void idle() {
        // Advancing the paused main looper by 100 ms runs tasks posted for that window, including
        // short delays.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** The fragment the activity shows now. */
    public static Fragment shown(Activity activity) {
        idle();
        // Looks only in fragment_container; when nothing is shown there it returns null, and view
        // then throws.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static <T extends View> T view(Activity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    /** The title bar's end button (complete, save, next) of the shown screen. */
    public static void titleEnd(Activity activity) {
        ((ViewGroup) view(activity, R.id.titleBarFrame)).getChildAt(2).performClick();
        // The end button is taken as the third child of titleBarFrame; idling afterwards lets the
        // click's work run.
        idle();
    }

    public static View row(ListView list, int position) {
        idle();
        // Only visible rows have child views, so the position is shifted by the first visible one;
        // an off-screen row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void tapRow(ListView list, int position) {
        // Passes the row view, its position and the adapter's id, as a real tap would.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    public static Dialog dialog() {
        idle();
        // Returns the latest dialog shown by any code, so callers open the dialog just before
        // calling.
        return ShadowDialog.getLatestDialog();
    }

    /** A finger moving the wheel up by the given number of rows, slowly enough not to fling. */
    public static void wheel(View wheel, int rows) {
        // Assumes five rows share the wheel's height: for a height of 500, y is 250 and a row is
        // 100.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A first 30-pixel move up, then rows×4 quarter-row steps 100 ms apart; for two rows on
        // that wheel the finger ends at 220 − 200 = 20.
        float to = y - 30;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        for (int i = 1; i <= rows * 4; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 + i * 100, MotionEvent.ACTION_MOVE, x, to - i * row / 4, 0));
        // Lifting 5000 ms after the press keeps the release slow, so the wheel settles instead of
        // flinging.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, to - rows * row, 0));
        idle();
    }
}
