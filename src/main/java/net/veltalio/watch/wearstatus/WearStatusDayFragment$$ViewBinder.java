/*
 * Connects WearStatusDayFragment's mLineChart field to the R.id.lineChart view. bind looks up and
 * casts the view and fails with a message naming the field if the layout lacks it; unbind clears
 * the field.
 */
package net.veltalio.watch.wearstatus;

import android.view.View;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;

import net.veltalio.watch.R;

public class WearStatusDayFragment$$ViewBinder<T extends WearStatusDayFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lineChart, "field 'mLineChart'");
    target.mLineChart = finder.<LineChart>castView(view, R.id.lineChart, "field 'mLineChart'");
  }

  @Override
  public void unbind(T target) {
    target.mLineChart = null;
  }
}
