/*
 * Connects SetTargetFragment's ten view fields to the views in its inflated layout, and later
 * disconnects them. bind finds each view by its id and casts it to the field's type. The quoted
 * string names the field in the error that findRequiredView reports when the id is missing, so a
 * layout without one of these ids fails at bind time. unbind sets the same ten fields back to
 * null. The fragment must therefore only touch these fields between bind and unbind.
 */
package net.veltalio.watch.mywatch;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.NumberSelector;

public class SetTargetFragment$$ViewBinder<T extends net.veltalio.watch.mywatch.SetTargetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.targetPicker, "field 'mTargetPicker'");
    target.mTargetPicker = finder.castView(view, R.id.targetPicker, "field 'mTargetPicker'");
    view = finder.findRequiredView(source, R.id.topInfo, "field 'mTopInfo'");
    target.mTopInfo = finder.castView(view, R.id.topInfo, "field 'mTopInfo'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.bmi1, "field 'mBmi1'");
    target.mBmi1 = finder.castView(view, R.id.bmi1, "field 'mBmi1'");
    view = finder.findRequiredView(source, R.id.bmi2, "field 'mBmi2'");
    target.mBmi2 = finder.castView(view, R.id.bmi2, "field 'mBmi2'");
    view = finder.findRequiredView(source, R.id.bmi3, "field 'mBmi3'");
    target.mBmi3 = finder.castView(view, R.id.bmi3, "field 'mBmi3'");
    view = finder.findRequiredView(source, R.id.bmi4, "field 'mBmi4'");
    target.mBmi4 = finder.castView(view, R.id.bmi4, "field 'mBmi4'");
    view = finder.findRequiredView(source, R.id.bmi5, "field 'mBmi5'");
    target.mBmi5 = finder.castView(view, R.id.bmi5, "field 'mBmi5'");
    view = finder.findRequiredView(source, R.id.bmiTips, "field 'mBmiTips'");
    target.mBmiTips = finder.castView(view, R.id.bmiTips, "field 'mBmiTips'");
    view = finder.findRequiredView(source, R.id.bmiState, "field 'mBmiState'");
    target.mBmiState = finder.castView(view, R.id.bmiState, "field 'mBmiState'");
  }

  /**
   * Clears every field assigned in bind, so the fragment keeps no references to the views after
   * its view is gone.
   */
  @Override public void unbind(T target) {
    target.mTargetPicker = null;
    target.mTopInfo = null;
    target.mTitleBar = null;
    target.mBmi1 = null;
    target.mBmi2 = null;
    target.mBmi3 = null;
    target.mBmi4 = null;
    target.mBmi5 = null;
    target.mBmiTips = null;
    target.mBmiState = null;
  }
}
