/*
 * Marks a window of up to six days per cycle with the ovulatory_period_selector background: days
 * whose distance from the record's date, modulo the record's secondary value, is 11 through 16.
 * The distance is counted the same way as for the single ovulation day, by day of year within one
 * year and by rounded milliseconds across years. Days before the record are never marked.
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

public class OvulationPeriodDecorator implements DayViewDecorator {

    private final Drawable drawable;
    private static final int PERIOD_COLOR = Color.parseColor("#77f7530c");//橙色
    /**
     * Shared across calls and overwritten with the day under test each time.
     */
    private final Calendar calendar = Calendar.getInstance();
    private DateRecord record;

    public OvulationPeriodDecorator(Activity context, DateRecord record) {
        this.record = record;
        drawable = context.getResources().getDrawable(R.drawable.ovulatory_period_selector);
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

            //排卵期为周期的第12到17天
            int diffResult = dayDifference % record.getSecondaryValue();
            // Example with secondary 28 and the record on day 100: days 111 to 116 are marked, and
            // so are days 139 to 144 (39 % 28 = 11 up to 44 % 28 = 16). A secondary value of 11 or
            // less marks nothing, and 14 allows only remainders 11 to 13.
            if(diffResult >= 11 && diffResult <= 16) {
                return true;
            }

        } else if(yearOfTargetDay > yearOfActualDay){//如果要标记的日期在此后的年份，则通过时间差来计算相差天数
            // Moves the record time to midnight so that only whole days separate the two times.
            secondCalendar.set(Calendar.HOUR_OF_DAY, 0);
            secondCalendar.set(Calendar.MINUTE, 0);
            secondCalendar.set(Calendar.SECOND, 0);
            secondCalendar.set(Calendar.MILLISECOND, 0);
            // Elapsed milliseconds between midnights become whole days by rounding.
            long dayDifference = Math.round((calendar.getTimeInMillis()-secondCalendar.getTimeInMillis())/(1000.0*60*60*24));
            long diffResult = dayDifference % record.getSecondaryValue();
            //排卵期为周期的第12到17天
            if(diffResult >= 11 && diffResult <= 16) {
                return true;
            }
        }

        return false;
    }
}
