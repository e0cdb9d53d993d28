/*
 * Wires a SetAlarmFragment's title bar, name text, hour and minute selectors and repeat text to
 * its fields. It also hooks the repeat-days row and the name row to showRepeatInfo and
 * showAlarmNameEdit. Both hooks use ButterKnife's debouncing listener, which drops a click that
 * follows another too closely, so a double tap opens one dialog. Unbind clears only the five
 * fields and leaves the click listeners on their views.
 */
package net.veltalio.watch.alarm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class SetAlarmFragment$$ViewBinder<T extends SetAlarmFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.set_alarm_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.set_alarm_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.hourSelector, "field 'hourSelector'");
    target.hourSelector = finder.castView(view, R.id.hourSelector, "field 'hourSelector'");
    view = finder.findRequiredView(source, R.id.minuteSelector, "field 'minuteSelector'");
    target.minuteSelector = finder.castView(view, R.id.minuteSelector, "field 'minuteSelector'");
    view = finder.findRequiredView(source, R.id.repeatModeText, "field 'repeatView'");
    target.repeatView = finder.castView(view, R.id.repeatModeText, "field 'repeatView'");
    // The two clickable rows are required views but get no fields; only their listeners refer back
    // to the target.
    view = finder.findRequiredView(source, R.id.set_alarm_weekdays_line, "method 'showRepeatInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.showRepeatInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.set_alarm_name_line, "method 'showAlarmNameEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.showAlarmNameEdit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.nameView = null;
    target.hourSelector = null;
    target.minuteSelector = null;
    target.repeatView = null;
  }
}
