/*
 * Looks up each required view of StepCounterNewFragment's layout by resource id, casts it into the
 * matching field of the target, and routes taps on the progress circle to showSteperCountDetail.
 * unbind only clears those fields.
 */
package net.veltalio.watch.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class StepCounterNewFragment$$ViewBinder<T extends StepCounterNewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted text names
    // the field in that error, so every view bound here must exist.
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.circleProgressView, "field 'mCircleProgressView' and method 'showSteperCountDetail'");
    target.mCircleProgressView = finder.castView(view, R.id.circleProgressView, "field 'mCircleProgressView'");
    // The debouncing listener filters rapid repeat taps, so only one detail action starts per
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showSteperCountDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.calInfoText, "field 'mCalInfoTex'");
    target.mCalInfoTex = finder.castView(view, R.id.calInfoText, "field 'mCalInfoTex'");
    view = finder.findRequiredView(source, R.id.xlistView, "field 'mXListView'");
    target.mXListView = finder.castView(view, R.id.xlistView, "field 'mXListView'");
    view = finder.findRequiredView(source, R.id.headerLayout, "field 'mHeaderLayout'");
    target.mHeaderLayout = finder.castView(view, R.id.headerLayout, "field 'mHeaderLayout'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mCircleProgressView = null;
    target.mCalInfoTex = null;
    target.mXListView = null;
    target.mHeaderLayout = null;
  }
}
