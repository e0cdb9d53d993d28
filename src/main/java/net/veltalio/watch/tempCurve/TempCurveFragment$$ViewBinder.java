/*
 * Connects the layout's titleBarFrame and lineChart views to TempCurveFragment's mTitleBar and
 * mChart, with the chart cast to CombinedChart, and nulls both on unbind. Both views are required,
 * so findRequiredView throws if either id is missing.
 */
package net.veltalio.watch.tempCurve;

import android.view.View;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CombinedChart;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;

public class TempCurveFragment$$ViewBinder<T extends TempCurveFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.lineChart, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.lineChart, "field 'mChart'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mChart = null;
  }
}
