/*
 * Connects the layout's barChart view to SleepBarFragment.mBarChart on bind and sets the field
 * back to null on unbind. findRequiredView throws if the source lacks that id.
 */
package net.veltalio.watch.sleep;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.widget.HorizontalStackBar;

public class SleepBarFragment$$ViewBinder<T extends SleepBarFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barChart, "field 'mBarChart'");
    target.mBarChart = finder.castView(view, R.id.barChart, "field 'mBarChart'");
  }

  @Override public void unbind(T target) {
    target.mBarChart = null;
  }
}
