/*
 * Loads the my_selector drawable once from the given Activity's resources and passes that single
 * instance to each day view the calendar asks about, so all days share one Drawable object.
 */
package net.veltalio.watch.mywatch.decorator;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import net.veltalio.watch.R;

/**
 * shouldDecorate is always true, so every day in the calendar gets the my_selector drawable
 * through setSelectionDrawable().
 */
public class AllDaysDecorator implements DayViewDecorator {

    private final Drawable drawable;

    public AllDaysDecorator(Activity context) {
        drawable = context.getResources().getDrawable(R.drawable.my_selector);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }
}
