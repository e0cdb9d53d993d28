/*
 * Marks one day in each cycle with the ovulatory_day_selector background: the day whose distance
 * from the record's date, modulo the record's secondary value, is 14. When both dates fall in the
 * same year, the distance is a day-of-year difference. When the target is in a later year, it is a
 * rounded millisecond difference. Days before the record date are never marked.
 */
package net.veltalio.watch.mywatch.decorator;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

import net.veltalio.watch.R;
import net.veltalio.watch.model.DateRecord;

public class OvulationDayDecorator implements DayViewDecorator {

    private final Drawable drawable;
    private static final int OVULATION_COLOR = Color.parseColor("#77ff0000");
    /**
     * Shared across calls and overwritten with the day under test each time.
     */
    private final Calendar calendar = Calendar.getInstance();
    private DateRecord record;


    public OvulationDayDecorator(Activity context, DateRecord record) {
        this.record = record;
        drawable = context.getResources().getDrawable(R.drawable.ovulatory_day_selector);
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

            //排卵日在周期的第15天
            int diffResult = dayDifference % record.getSecondaryValue();
            // A remainder is always smaller than its divisor, so a secondary value of 14 or less
            // never yields 14 and marks no day. Example with secondary 28 and the record on day 1
            // of the year: day 15 (difference 14) and day 43 (42 % 28 = 14) are marked.
            if(diffResult == 14) {
                return true;
            }

        } else if(yearOfTargetDay > yearOfActualDay){//如果要标记的日期在此后的年份，则通过时间差来计算相差天数
            // Moves the record time to midnight of its day, so only whole days separate it from
            // the target.
            secondCalendar.set(Calendar.HOUR_OF_DAY, 0);
            secondCalendar.set(Calendar.MINUTE, 0);
            secondCalendar.set(Calendar.SECOND, 0);
            secondCalendar.set(Calendar.MILLISECOND, 0);
            // The elapsed milliseconds between midnights divided by 86,400,000 give whole days, rounded.
            long dayDifference = Math.round((calendar.getTimeInMillis()-secondCalendar.getTimeInMillis())/(double)(1000L*60*60*24));
            long diffResult = dayDifference % record.getSecondaryValue();
            //排卵日在周期的第15天
            if(diffResult == 14) {
                return true;
            }
        }

        return false;
    }
}
