/*
 * Marks calendar days inside a repeating window with the menses_day_selector background. A day is
 * marked when its distance in days from the record's date, taken modulo the record's secondary
 * value (the cycle length), is less than the primary value (the window length). Days before the
 * record date are never marked.
 */
package net.veltalio.watch.mywatch.decorator;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

import net.veltalio.watch.R;
import net.veltalio.watch.model.DateRecord;

/**
 * 经期标识
 */
public class MensesDecorator implements DayViewDecorator {

    private final Drawable drawable;
    /**
     * Reused by every shouldDecorate call and overwritten each time with the day being tested.
     */
    private final Calendar calendar = Calendar.getInstance();
    private DateRecord record;

    public MensesDecorator(Activity context, DateRecord record) {
        this.record = record;
        drawable = context.getResources().getDrawable(R.drawable.menses_day_selector);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        day.copyTo(calendar);
        int yearOfTargetDay = calendar.get(Calendar.YEAR);
        int dayOfTargetDay = calendar.get(Calendar.DAY_OF_YEAR);

        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTime(record.getDate());

        int yearOfActualDay = secondCalendar.get(Calendar.YEAR);
        int dayOfActualDay = secondCalendar.get(Calendar.DAY_OF_YEAR);

        //如果要标记的日期在当年，则计算目标日期和实际日期相差天数
        if(yearOfTargetDay == yearOfActualDay && dayOfTargetDay >= dayOfActualDay) {

            int dayDifference = dayOfTargetDay - dayOfActualDay;
            // Example: record on day 60 of a year, secondary 28, primary 5. Day 88 gives 28 % 28 =
            // 0 and is marked, day 92 gives 32 % 28 = 4 and is marked, and day 93 gives 5 and is
            // not. A secondary value of 0 makes this remainder throw ArithmeticException.
            int diffResult = dayDifference % record.getSecondaryValue();
            if(diffResult >= 0 && diffResult <= record.getPrimaryValue() - 1) {
                return true;
            }

        } else if(yearOfTargetDay > yearOfActualDay){//如果要标记的日期在此后的年份，则通过时间差来计算相差天数
            // One day is 86,400,000 ms. The record date is moved to midnight and the quotient is rounded, so a daylight-saving hour does not change the count.
            secondCalendar.set(Calendar.HOUR_OF_DAY, 0);
            secondCalendar.set(Calendar.MINUTE, 0);
            secondCalendar.set(Calendar.SECOND, 0);
            secondCalendar.set(Calendar.MILLISECOND, 0);
            long dayDifference = Math.round((calendar.getTimeInMillis()-secondCalendar.getTimeInMillis())/(1000.0*60*60*24));
            long diffResult = dayDifference % record.getSecondaryValue();
            if(diffResult >= 0 && diffResult <= record.getPrimaryValue() - 1) {
                return true;
            }
        }

        return false;
    }
}
