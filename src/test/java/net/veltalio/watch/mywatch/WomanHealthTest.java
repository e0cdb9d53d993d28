/*
 * Checks the menstrual-cycle screens: opening WomanHealthActivity from a home row, turning the
 * stored start date, cycle length and menses length into calendar markings, editing the lengths in
 * WomanHealthSettingsActivity, and choosing a first day on the calendar. Values go into
 * AppSettings before each activity is built, and each click is followed by idling the main looper.
 * marked reads MaterialCalendarView's decorator list by reflection. It asks each decorator of a
 * given type which of the 46 days from a start date it marks. dayView searches the view tree for a
 * day cell to click.
 */
package net.veltalio.watch.mywatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.mywatch.decorator.MensesDecorator;
import net.veltalio.watch.mywatch.decorator.OvulationDayDecorator;
import net.veltalio.watch.mywatch.decorator.OvulationPeriodDecorator;
import net.veltalio.watch.mywatch.decorator.SelectedDateDecorator;
import net.veltalio.watch.mywatch.decorator.TodayDecorator;
import net.veltalio.watch.tempCurve.TempCurveActivity;
import net.veltalio.watch.widget.NumberSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WomanHealthTest {

    @Test
    public void femaleWatchHomeRowOpensTheStoredCycle() throws Exception {
        Calendar start = today();
        AppSettings.getInstance().setMensesStartTime(start.getTimeInMillis());
        AppSettings.getInstance().setCycleLength(28);
        AppSettings.getInstance().setMensesLength(5);
        AppSettings.getInstance().setWatchSn("WA00E00000000000");

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) home.findViewById(R.id.xlistView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Clicks every home row with this id, passing no view, only position and id.
            if (rows.getItemIdAtPosition(i) == -103940093) {
                rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
            }
        }
        Intent started;
        // Skips started intents that carry no explicit component until reaching the first one that
        // does.
        do {
            started = shadowOf(home).getNextStartedActivity();
        } while (started.getComponent() == null);
        assertEquals(WomanHealthActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(WomanHealthActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With today stored as the start, the first-day question is preselected as yes.
        assertTrue(((RadioButton) activity.findViewById(R.id.firstDayYesRadio)).isChecked());
        MaterialCalendarView calendar = (MaterialCalendarView) activity.findViewById(R.id.calendarView);
        // A 28-day cycle and 5-day menses from today mark menses on days 0–4 and 28–32. The
        // ovulation day is 14 days before each next start (14 and 42), the ovulation period spans
        // 11–16 and 39–44, and only day 0 is today.
        assertEquals("[0, 1, 2, 3, 4, 28, 29, 30, 31, 32]", marked(calendar, MensesDecorator.class, start));
        assertEquals("[11, 12, 13, 14, 15, 16, 39, 40, 41, 42, 43, 44]", marked(calendar, OvulationPeriodDecorator.class, start));
        assertEquals("[14, 42]", marked(calendar, OvulationDayDecorator.class, start));
        assertEquals("[0]", marked(calendar, TodayDecorator.class, start));

        activity.findViewById(R.id.tempCurve).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TempCurveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lengthsChosenInTheSettingsRedrawTheCycle() throws Exception {
        Calendar start = today();
        AppSettings.getInstance().setMensesStartTime(start.getTimeInMillis());
        // Both lengths start at 0, so the values picked below are the only ones in play.
        AppSettings.getInstance().setCycleLength(0);
        AppSettings.getInstance().setMensesLength(0);
        Activity settings = Robolectric.buildActivity(WomanHealthSettingsActivity.class).setup().get();

        // pick sets each NumberSelector directly instead of dragging it.
        pick(settings, R.id.cycleEditLine, 30);
        pick(settings, R.id.mensesEditLine, 3);

        assertEquals(30, AppSettings.getInstance().getCycleLength());
        assertEquals(3, AppSettings.getInstance().getMensesLength());
        MaterialCalendarView calendar = (MaterialCalendarView) open().findViewById(R.id.calendarView);
        // A 30-day cycle and 3-day menses give days 0–2 and 30–32 on a freshly opened calendar.
        assertEquals("[0, 1, 2, 30, 31, 32]", marked(calendar, MensesDecorator.class, start));
    }

    @Test
    public void selectedDayAnsweredAsFirstDayStartsTheCycle() throws Exception {
        AppSettings.getInstance().setMensesStartTime(0L);
        AppSettings.getInstance().setMensesLength(0);
        Activity activity = open();
        MaterialCalendarView calendar = (MaterialCalendarView) activity.findViewById(R.id.calendarView);
        Calendar first = today();
        // The first of the current month is the day to click.
        first.set(Calendar.DAY_OF_MONTH, 1);

        // Clicking its day cell marks it as selected, at offset 0.
        dayView(calendar, CalendarDay.from(first)).performClick();
        assertEquals("[0]", marked(calendar, SelectedDateDecorator.class, first));

        // Answering yes stores exactly that day's time in millis as the cycle start.
        activity.findViewById(R.id.firstDayYesRadio).performClick();
        assertEquals(first.getTimeInMillis(), AppSettings.getInstance().getMensesStartTime());
        // With the stored menses length 0, the test expects six menses days repeating every 28
        // days.
        assertEquals("[0, 1, 2, 3, 4, 5, 28, 29, 30, 31, 32, 33]", marked(calendar, MensesDecorator.class, first));
    }

    private static void pick(Activity activity, int line, int value) {
        // Opens the line's number dialog; idling after each click lets the dialog appear and then
        // lets the save run.
        activity.findViewById(line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberSelector) dialog.findViewById(R.id.picker)).setValue(value);
        dialog.findViewById(R.id.confirmBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity open() {
        Activity activity = Robolectric.buildActivity(WomanHealthActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Calendar today() {
        return CalendarDay.today().getCalendar();
    }

    /** The day offsets, 0 to 45 from start, that the calendar's decorator of the given type marks. */
    private static String marked(MaterialCalendarView calendar, Class<? extends DayViewDecorator> type, Calendar start)
            throws Exception {
        // dayViewDecorators is private to the library and read by reflection, so a change to that
        // field's name breaks this helper.
        Field field = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        field.setAccessible(true);
        List<Integer> days = new ArrayList<Integer>();
        for (Object decorator : (List<?>) field.get(calendar)) {
            // Only an exact class match counts; subclasses of type are skipped.
            if (decorator.getClass() != type) {
                continue;
            }
            for (int offset = 0; offset <= 45; offset++) {
                // Works on a clone, so adding days never moves the caller's start calendar.
                Calendar day = (Calendar) start.clone();
                day.add(Calendar.DAY_OF_MONTH, offset);
                if (((DayViewDecorator) decorator).shouldDecorate(CalendarDay.from(day))) {
                    days.add(offset);
                }
            }
        }
        // For example "[14, 42]", offsets in ascending order for a single matching decorator.
        return days.toString();
    }

    private static View dayView(View view, CalendarDay day) throws Exception {
        // Only visible DayView cells count; the class is recognised by simple name and its getDate
        // is called by reflection.
        if (view.getClass().getSimpleName().equals("DayView") && view.getVisibility() == View.VISIBLE) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return day.equals(getDate.invoke(view)) ? view : null;
        }
        // Depth-first through child views; the first match wins, and null means no visible cell
        // has that date.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayView(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
