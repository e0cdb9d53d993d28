/*
 * Connects AdjustBigHandFragment's four view fields to views in its layout and releases them
 * again. bind finds each view by id through the ButterKnife Finder, which fails with the quoted
 * field description if a required view is missing, and then casts it to the field's type. unbind
 * sets the same four fields back to null, so the fragment must not use them until bind runs again.
 */
package net.veltalio.watch.mywatch.multihandtiming;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.AdjustTimeClock;
import net.veltalio.watch.widget.RichTextView;

public class AdjustBigHandFragment$$ViewBinder<T extends AdjustBigHandFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adjustTimeTip, "field 'mAdjustTimeTip'");
    target.mAdjustTimeTip = (RichTextView) finder.castView(view, R.id.adjustTimeTip, "field 'mAdjustTimeTip'");
    view = finder.findRequiredView(source, R.id.adjust_time_clock, "field 'clockView'");
    target.clockView = (AdjustTimeClock) finder.castView(view, R.id.adjust_time_clock, "field 'clockView'");
    view = finder.findRequiredView(source, R.id.adjust_time_button, "field 'btnAdjustTime'");
    target.btnAdjustTime = (TextView) finder.castView(view, R.id.adjust_time_button, "field 'btnAdjustTime'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'titleBarLayout'");
    target.titleBarLayout = (TitleBarLayout) finder.castView(view, R.id.titleBarFrame, "field 'titleBarLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mAdjustTimeTip = null;
    target.clockView = null;
    target.btnAdjustTime = null;
    target.titleBarLayout = null;
  }
}
