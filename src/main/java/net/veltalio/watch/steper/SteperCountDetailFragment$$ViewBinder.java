/*
 * Looks up each view the step detail fragment needs by resource id, casts it to the type of the
 * matching field on the target and stores it there. The hour, day, week and month tab layouts also
 * get click listeners that call showHour, showDay, showWeek and showMonth on the same target.
 * unbind nulls each field that bind assigns, so the fragment may touch these fields only between
 * the two calls. Each description string names the field (and method) that a lookup serves, which
 * findRequiredView can report when the id is missing.
 */
package net.veltalio.watch.steper;

import android.view.View;

import net.veltalio.watch.R;

/**
 * The type parameter lets the binder fill any subclass of the fragment, since it only writes the
 * fields the fragment declares.
 */
public class SteperCountDetailFragment$$ViewBinder<T extends net.veltalio.watch.steper.SteperCountDetailFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * source is where the views are searched; the local view is reused for every lookup, so each
   * setOnClickListener must stay directly after the lookup of its own layout, before view is
   * reassigned.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");

    view = finder.findRequiredView(source, R.id.barChart, "field 'mBarChart'");
    target.mBarChart = finder.castView(view, R.id.barChart, "field 'mBarChart'");

    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");

    // One lookup serves both the field and the click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.hourLayout, "field 'hourLayout' and method 'showHour'");
    target.hourLayout = finder.castView(view, R.id.hourLayout, "field 'hourLayout'");

    // The debouncing listener suppresses rapid repeated taps, so showHour is not run twice for one
    // burst of clicks.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        // The listener keeps a reference to the target fragment and calls it on every accepted
        // click.
        target.showHour();
      }
    });

    view = finder.findRequiredView(source, R.id.hourTypeText, "field 'mHourTextView'");
    target.mHourTextView = finder.castView(view, R.id.hourTypeText, "field 'mHourTextView'");

    view = finder.findRequiredView(source, R.id.dayLayout, "field 'dayLayout' and method 'showDay'");
    target.dayLayout = finder.castView(view, R.id.dayLayout, "field 'dayLayout'");

    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.showDay();
      }
    });

    view = finder.findRequiredView(source, R.id.dayTypeText, "field 'mDayTextView'");
    target.mDayTextView = finder.castView(view, R.id.dayTypeText, "field 'mDayTextView'");

    view = finder.findRequiredView(source, R.id.weekLayout, "field 'weekLayout' and method 'showWeek'");
    target.weekLayout = finder.castView(view, R.id.weekLayout, "field 'weekLayout'");

    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.showWeek();
      }
    });

    view = finder.findRequiredView(source, R.id.weekTypeText, "field 'mWeekText'");
    target.mWeekText = finder.castView(view, R.id.weekTypeText, "field 'mWeekText'");

    view = finder.findRequiredView(source, R.id.monthLayout, "field 'monthLayout' and method 'showMonth'");
    target.monthLayout = finder.castView(view, R.id.monthLayout, "field 'monthLayout'");

    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.showMonth();
      }
    });

    view = finder.findRequiredView(source, R.id.monthTypeText, "field 'mMonthText'");
    target.mMonthText = finder.castView(view, R.id.monthTypeText, "field 'mMonthText'");

    view = finder.findRequiredView(source, R.id.dayLayoutView, "field 'dayLayoutView'");
    target.dayLayoutView = finder.castView(view, R.id.dayLayoutView, "field 'dayLayoutView'");

    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");

    view = finder.findRequiredView(source, R.id.hourLayoutView2, "field 'hourLayout2'");
    target.hourLayout2 = finder.castView(view, R.id.hourLayoutView2, "field 'hourLayout2'");

    // The divider is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.hourDeviderView1, "field 'hourDeviderView'");
    target.hourDeviderView = view;

    view = finder.findRequiredView(source, R.id.steperNumText, "field 'steperNumHourTextView'");
    target.steperNumHourTextView = finder.castView(view, R.id.steperNumText, "field 'steperNumHourTextView'");

    view = finder.findRequiredView(source, R.id.steperKmText, "field 'steperKmHourTextView'");
    target.steperKmHourTextView = finder.castView(view, R.id.steperKmText, "field 'steperKmHourTextView'");

    view = finder.findRequiredView(source, R.id.steperKlText, "field 'steperKlHourTextView'");
    target.steperKlHourTextView = finder.castView(view, R.id.steperKlText, "field 'steperKlHourTextView'");

    view = finder.findRequiredView(source, R.id.daySteperNumInfoText, "field 'steperNumDayTypeTextView'");
    target.steperNumDayTypeTextView = finder.castView(view, R.id.daySteperNumInfoText, "field 'steperNumDayTypeTextView'");

    view = finder.findRequiredView(source, R.id.daySteperNumText, "field 'steperNumDayTextView'");
    target.steperNumDayTextView = finder.castView(view, R.id.daySteperNumText, "field 'steperNumDayTextView'");

    view = finder.findRequiredView(source, R.id.daySteperKlText, "field 'steperKlDayTextView'");
    target.steperKlDayTextView = finder.castView(view, R.id.daySteperKlText, "field 'steperKlDayTextView'");

    view = finder.findRequiredView(source, R.id.daySteperTimeText, "field 'steperTimeDayTextView'");
    target.steperTimeDayTextView = finder.castView(view, R.id.daySteperTimeText, "field 'steperTimeDayTextView'");

    view = finder.findRequiredView(source, R.id.daySteperTimeInfoText, "field 'steperTimeDayTypeTextView'");
    target.steperTimeDayTypeTextView = finder.castView(view, R.id.daySteperTimeInfoText, "field 'steperTimeDayTypeTextView'");

    view = finder.findRequiredView(source, R.id.daySteperDsText, "field 'steperDsDayTextView'");
    target.steperDsDayTextView = finder.castView(view, R.id.daySteperDsText, "field 'steperDsDayTextView'");

    view = finder.findRequiredView(source, R.id.topInfoText, "field 'mTopInfoTextview'");
    target.mTopInfoTextview = finder.castView(view, R.id.topInfoText, "field 'mTopInfoTextview'");
  }

  /**
   * Clears all twenty-five fields that bind set; the click listeners on the four tab layouts stay
   * on those views.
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
    target.dayLayoutView = null;
    target.mListView = null;
    target.hourLayout2 = null;
    target.hourDeviderView = null;
    target.steperNumHourTextView = null;
    target.steperKmHourTextView = null;
    target.steperKlHourTextView = null;
    target.steperNumDayTypeTextView = null;
    target.steperNumDayTextView = null;
    target.steperKlDayTextView = null;
    target.steperTimeDayTextView = null;
    target.steperTimeDayTypeTextView = null;
    target.steperDsDayTextView = null;
    target.mTopInfoTextview = null;
  }
}
