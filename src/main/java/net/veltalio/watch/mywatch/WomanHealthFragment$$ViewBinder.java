/*
 * Connects the fragment's fields to views in its inflated layout. bind looks up each id in source,
 * casts the view and assigns the matching field. It also attaches a debounced click listener to
 * the temperature curve row that calls onClickTempCurve. unbind sets the same eleven fields back
 * to null, so bind must run before the fragment uses any of them.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class WomanHealthFragment$$ViewBinder<T extends WomanHealthFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the finder's error when the required view is
    // absent. Each following pair of lines repeats this look-up-then-cast step for one field.
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.calendarView, "field 'widget'");
    target.widget = finder.castView(view, R.id.calendarView, "field 'widget'");
    view = finder.findRequiredView(source, R.id.firstDayLine, "field 'mFirstDayLine'");
    target.mFirstDayLine = finder.castView(view, R.id.firstDayLine, "field 'mFirstDayLine'");
    view = finder.findRequiredView(source, R.id.firstDayRadioGroup, "field 'mFirstDayRadioGroup'");
    target.mFirstDayRadioGroup = finder.castView(view, R.id.firstDayRadioGroup, "field 'mFirstDayRadioGroup'");
    view = finder.findRequiredView(source, R.id.firstDayYesRadio, "field 'mFirstDayYesRadio'");
    target.mFirstDayYesRadio = finder.castView(view, R.id.firstDayYesRadio, "field 'mFirstDayYesRadio'");
    view = finder.findRequiredView(source, R.id.firstDayNoRadio, "field 'mFirstDayNoRadio'");
    target.mFirstDayNoRadio = finder.castView(view, R.id.firstDayNoRadio, "field 'mFirstDayNoRadio'");
    view = finder.findRequiredView(source, R.id.lastDayLine, "field 'mLastDayLine'");
    target.mLastDayLine = finder.castView(view, R.id.lastDayLine, "field 'mLastDayLine'");
    view = finder.findRequiredView(source, R.id.lastDayRadioGroup, "field 'mLastDayRadioGroup'");
    target.mLastDayRadioGroup = finder.castView(view, R.id.lastDayRadioGroup, "field 'mLastDayRadioGroup'");
    view = finder.findRequiredView(source, R.id.lastDayYesRadio, "field 'mLastDayYesRadio'");
    target.mLastDayYesRadio = finder.castView(view, R.id.lastDayYesRadio, "field 'mLastDayYesRadio'");
    view = finder.findRequiredView(source, R.id.lastDayNoRadio, "field 'mLastDayNoRadio'");
    target.mLastDayNoRadio = finder.castView(view, R.id.lastDayNoRadio, "field 'mLastDayNoRadio'");
    view = finder.findRequiredView(source, R.id.tempCurve, "field 'mTempCurve' and method 'onClickTempCurve'");
    target.mTempCurve = finder.castView(view, R.id.tempCurve, "field 'mTempCurve'");
    // The listener goes on the view found for tempCurve. ButterKnife's debouncing listener ignores
    // rapid repeat clicks, so a double tap calls onClickTempCurve once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickTempCurve();
      }
    });
  }

  /**
   * Only clears the field references; the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.widget = null;
    target.mFirstDayLine = null;
    target.mFirstDayRadioGroup = null;
    target.mFirstDayYesRadio = null;
    target.mFirstDayNoRadio = null;
    target.mLastDayLine = null;
    target.mLastDayRadioGroup = null;
    target.mLastDayYesRadio = null;
    target.mLastDayNoRadio = null;
    target.mTempCurve = null;
  }
}
