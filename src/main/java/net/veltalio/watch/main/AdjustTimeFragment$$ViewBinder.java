/*
 * Binds the four view fields of AdjustTimeFragment and wires the adjustMin view to its click
 * handler. Each required view is looked up through ButterKnife's finder, which throws if it is
 * absent, and is then cast to the field's type.
 */
package net.veltalio.watch.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.AdjustTimeClock;
import net.veltalio.watch.widget.RichTextView;

public class AdjustTimeFragment$$ViewBinder<T extends AdjustTimeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mAdjustTimeTip = (RichTextView) finder.castView((View) finder.findRequiredView(source, R.id.adjustTimeTip, "field 'mAdjustTimeTip'"), R.id.adjustTimeTip, "field 'mAdjustTimeTip'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.adjustMin, "field 'adjustMin' and method 'onClickAdjustMin'");
    target.adjustMin = (TextView) finder.castView(view, R.id.adjustMin, "field 'adjustMin'");
    // ButterKnife's DebouncingOnClickListener drops clicks that follow too closely, so a rapid
    // double tap calls onClickAdjustMin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAdjustMin();
      }
    });
    target.clockView = (AdjustTimeClock) finder.castView((View) finder.findRequiredView(source, R.id.adjust_time_clock, "field 'clockView'"), R.id.adjust_time_clock, "field 'clockView'");
    target.titleBarLayout = (TitleBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.titleBarFrame, "field 'titleBarLayout'"), R.id.titleBarFrame, "field 'titleBarLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mAdjustTimeTip = null;
    target.adjustMin = null;
    target.clockView = null;
    target.titleBarLayout = null;
  }
}
