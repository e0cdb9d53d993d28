/*
 * Shows one chosen day in bold text at 1.4 times the normal size. The chosen day is today when the
 * decorator is created and is replaced by setSelectedDate. shouldDecorate matches days by equality
 * with it.
 */
package net.veltalio.watch.mywatch.decorator;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

public class SelectedDateDecorator implements DayViewDecorator {

    private CalendarDay selectedDay = CalendarDay.today();

    public SelectedDateDecorator() {}


    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
    }

    public void setSelectedDate(Date dateIn) {
        selectedDay = CalendarDay.from(dateIn);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // A null selectedDay matches no day.
        return selectedDay != null && day.equals(selectedDay);
    }
}
