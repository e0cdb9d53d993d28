/*
 * Connects StepModeChoiceFragment's title bar and its two mode list items to the inflated views,
 * and wires taps on the list items to the fragment's mode-selection methods. bind must run before
 * the fragment uses these fields. unbind clears the three fields.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.CommonTickListItem;

public class StepModeChoiceFragment$$ViewBinder<T extends net.veltalio.watch.mywatch.StepModeChoiceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.balanceSchemeListItem, "field 'balanceListItem' and method 'selectBalanceMode'");
    target.balanceListItem = finder.castView(view, R.id.balanceSchemeListItem, "field 'balanceListItem'");
    // ButterKnife's DebouncingOnClickListener drops a second click that arrives before the first
    // is handled, so a quick double tap does not call selectBalanceMode twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectBalanceMode();
        }
      });
    // Same pattern as the balance item: the field is assigned, then a debounced click calls
    // selectHighPerformanceMode.
    view = finder.findRequiredView(source, R.id.highPerformanceModeListItem, "field 'highPerformanceListItem' and method 'selectHighPerformanceMode'");
    target.highPerformanceListItem = finder.castView(view, R.id.highPerformanceModeListItem, "field 'highPerformanceListItem'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectHighPerformanceMode();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.balanceListItem = null;
    target.highPerformanceListItem = null;
  }
}
