/*
 * Wires SleepDetailFragment's layout views into its fields and hooks its four tab layouts to its
 * tab methods. bind looks up each view by id in the source, casts it to the field's declared type
 * and stores it on the target. The hour, day, week and month layouts also get click listeners that
 * call showHour, showDay, showWeek and showMonth. unbind later clears each field that bind set, so
 * the two methods must change together whenever a bound field is added or removed.
 */
package net.veltalio.watch.sleep;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

/**
 * The type parameter lets one binder serve SleepDetailFragment or any subclass, since it only
 * touches fields and methods declared on the fragment.
 */
public class SleepDetailFragment$$ViewBinder<T extends SleepDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error quoting the description string when the id is missing
   * from the source, so each id here must exist in the inflated layout. castView then converts the
   * view to the field's type and reuses the description if that type does not match.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    // The tab layouts and their text views are bound in hour, day, week, month order, matching the
    // indices 0 to 3 that the fragment's click methods pass to selectTab.
    view = finder.findRequiredView(source, R.id.barChart, "field 'mBarChart'");
    target.mBarChart = finder.castView(view, R.id.barChart, "field 'mBarChart'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    // The description names both the field and the click method because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.hourLayout, "field 'hourLayout' and method 'showHour'");
    target.hourLayout = finder.castView(view, R.id.hourLayout, "field 'hourLayout'");
    // DebouncingOnClickListener drops rapid repeated taps, so a quick double tap selects the tab
    // once. The listener closes over target and keeps calling this fragment for as long as the
    // view holds the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showHour();
      }
    });
    view = finder.findRequiredView(source, R.id.hourTypeText, "field 'mHourTextView'");
    target.mHourTextView = finder.castView(view, R.id.hourTypeText, "field 'mHourTextView'");
    view = finder.findRequiredView(source, R.id.dayLayout, "field 'dayLayout' and method 'showDay'");
    target.dayLayout = finder.castView(view, R.id.dayLayout, "field 'dayLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showDay();
      }
    });
    view = finder.findRequiredView(source, R.id.dayTypeText, "field 'mDayTextView'");
    target.mDayTextView = finder.castView(view, R.id.dayTypeText, "field 'mDayTextView'");
    view = finder.findRequiredView(source, R.id.weekLayout, "field 'weekLayout' and method 'showWeek'");
    target.weekLayout = finder.castView(view, R.id.weekLayout, "field 'weekLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showWeek();
      }
    });
    view = finder.findRequiredView(source, R.id.weekTypeText, "field 'mWeekText'");
    target.mWeekText = finder.castView(view, R.id.weekTypeText, "field 'mWeekText'");
    view = finder.findRequiredView(source, R.id.monthLayout, "field 'monthLayout' and method 'showMonth'");
    target.monthLayout = finder.castView(view, R.id.monthLayout, "field 'monthLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMonth();
      }
    });
    view = finder.findRequiredView(source, R.id.monthTypeText, "field 'mMonthText'");
    target.mMonthText = finder.castView(view, R.id.monthTypeText, "field 'mMonthText'");
    view = finder.findRequiredView(source, R.id.sleepTimeLayout, "field 'sleepTimeLayout'");
    target.sleepTimeLayout = finder.castView(view, R.id.sleepTimeLayout, "field 'sleepTimeLayout'");
    // The six value slots and six name labels are bound as numbered pairs; the fragment fills
    // slots 1, 2, 4 and 5 in average mode and all six in daily mode.
    view = finder.findRequiredView(source, R.id.sleepTime1, "field 'sleepTime1'");
    target.sleepTime1 = finder.castView(view, R.id.sleepTime1, "field 'sleepTime1'");
    view = finder.findRequiredView(source, R.id.sleepTime2, "field 'sleepTime2'");
    target.sleepTime2 = finder.castView(view, R.id.sleepTime2, "field 'sleepTime2'");
    view = finder.findRequiredView(source, R.id.sleepTime3, "field 'sleepTime3'");
    target.sleepTime3 = finder.castView(view, R.id.sleepTime3, "field 'sleepTime3'");
    view = finder.findRequiredView(source, R.id.sleepTime4, "field 'sleepTime4'");
    target.sleepTime4 = finder.castView(view, R.id.sleepTime4, "field 'sleepTime4'");
    view = finder.findRequiredView(source, R.id.sleepTime5, "field 'sleepTime5'");
    target.sleepTime5 = finder.castView(view, R.id.sleepTime5, "field 'sleepTime5'");
    view = finder.findRequiredView(source, R.id.sleepTime6, "field 'sleepTime6'");
    target.sleepTime6 = finder.castView(view, R.id.sleepTime6, "field 'sleepTime6'");
    view = finder.findRequiredView(source, R.id.sleepTimeName1, "field 'sleepTimeName1'");
    target.sleepTimeName1 = finder.castView(view, R.id.sleepTimeName1, "field 'sleepTimeName1'");
    view = finder.findRequiredView(source, R.id.sleepTimeName2, "field 'sleepTimeName2'");
    target.sleepTimeName2 = finder.castView(view, R.id.sleepTimeName2, "field 'sleepTimeName2'");
    view = finder.findRequiredView(source, R.id.sleepTimeName3, "field 'sleepTimeName3'");
    target.sleepTimeName3 = finder.castView(view, R.id.sleepTimeName3, "field 'sleepTimeName3'");
    view = finder.findRequiredView(source, R.id.sleepTimeName4, "field 'sleepTimeName4'");
    target.sleepTimeName4 = finder.castView(view, R.id.sleepTimeName4, "field 'sleepTimeName4'");
    view = finder.findRequiredView(source, R.id.sleepTimeName5, "field 'sleepTimeName5'");
    target.sleepTimeName5 = finder.castView(view, R.id.sleepTimeName5, "field 'sleepTimeName5'");
    view = finder.findRequiredView(source, R.id.sleepTimeName6, "field 'sleepTimeName6'");
    target.sleepTimeName6 = finder.castView(view, R.id.sleepTimeName6, "field 'sleepTimeName6'");
    // The divider fields are declared as plain View, so the found view is assigned directly
    // without castView.
    view = finder.findRequiredView(source, R.id.sleepTimeDivider3, "field 'sleepTimeDivider3'");
    target.sleepTimeDivider3 = view;
    view = finder.findRequiredView(source, R.id.sleepTimeView3, "field 'sleepTimeView3'");
    target.sleepTimeView3 = finder.castView(view, R.id.sleepTimeView3, "field 'sleepTimeView3'");
    view = finder.findRequiredView(source, R.id.sleepTimeDivider6, "field 'sleepTimeDivider6'");
    target.sleepTimeDivider6 = view;
    view = finder.findRequiredView(source, R.id.sleepTimeView6, "field 'sleepTimeView6'");
    target.sleepTimeView6 = finder.castView(view, R.id.sleepTimeView6, "field 'sleepTimeView6'");
    view = finder.findRequiredView(source, R.id.awakeIndicate, "field 'awakeIndicate'");
    target.awakeIndicate = finder.castView(view, R.id.awakeIndicate, "field 'awakeIndicate'");
    view = finder.findRequiredView(source, R.id.topInfoText, "field 'mTopInfoTextview'");
    target.mTopInfoTextview = finder.castView(view, R.id.topInfoText, "field 'mTopInfoTextview'");
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay on the views.
   * Fields are nulled in the order they were bound, which makes a missed field easy to spot.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mBarChart = null;
    target.viewPager = null;
    target.hourLayout = null;
    target.mHourTextView = null;
    target.dayLayout = null;
    target.mDayTextView = null;
    target.weekLayout = null;
    target.mWeekText = null;
    target.monthLayout = null;
    target.mMonthText = null;
    target.sleepTimeLayout = null;
    target.sleepTime1 = null;
    target.sleepTime2 = null;
    target.sleepTime3 = null;
    target.sleepTime4 = null;
    target.sleepTime5 = null;
    target.sleepTime6 = null;
    target.sleepTimeName1 = null;
    target.sleepTimeName2 = null;
    target.sleepTimeName3 = null;
    target.sleepTimeName4 = null;
    target.sleepTimeName5 = null;
    target.sleepTimeName6 = null;
    target.sleepTimeDivider3 = null;
    target.sleepTimeView3 = null;
    target.sleepTimeDivider6 = null;
    target.sleepTimeView6 = null;
    target.awakeIndicate = null;
    target.mTopInfoTextview = null;
  }
}
