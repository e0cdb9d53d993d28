/*
 * Adds a dot in the step_run_selector color to the day that matches the device's current date. The
 * current date is read again on each shouldDecorate call, so the marked day follows the clock and
 * not the moment the decorator was built. Only year, month and day of month are compared, so the
 * time of day is ignored.
 */
package net.veltalio.watch.mywatch.decorator;

import android.app.Activity;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Calendar;

import net.veltalio.watch.R;

/**
 * 今天标识
 *
 */
public class TodayDecorator implements DayViewDecorator {

    private final int color;
    private final Calendar calendar = Calendar.getInstance();

    public TodayDecorator(Activity context) {
        color = context.getResources().getColor(R.color.step_run_selector);
    }

    @Override
    public void decorate(DayViewFacade facade) {
        facade.addSpan(new DotSpan(10, color));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Calendar currentDay = Calendar.getInstance();
        day.copyTo(calendar);
        return currentDay.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && currentDay.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && currentDay.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
    }

}
