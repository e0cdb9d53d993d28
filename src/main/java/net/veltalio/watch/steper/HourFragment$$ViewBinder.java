/*
 * Connects the layout's barChart view, cast to an MPAndroidChart BarChart, to
 * HourFragment.mBarChart on bind, and nulls the field on unbind. findRequiredView throws if the id
 * is absent.
 */
package net.veltalio.watch.steper;

import android.view.View;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;

import net.veltalio.watch.R;

public class HourFragment$$ViewBinder<T extends HourFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barChart, "field 'mBarChart'");
    target.mBarChart = finder.castView(view, R.id.barChart, "field 'mBarChart'");
  }

  @Override public void unbind(T target) {
    target.mBarChart = null;
  }
}
