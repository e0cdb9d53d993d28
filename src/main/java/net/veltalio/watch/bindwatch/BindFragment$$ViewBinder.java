/*
 * Connects BindFragment's five view fields to the inflated layout: bind looks up each id, casts
 * the view to the field's type and stores it, and routes noVibrate clicks to onClickNoVibrate.
 * unbind sets every field back to null. Ids and field names must stay in step with the @Bind and
 * @OnClick annotations in BindFragment.
 */
package net.veltalio.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class BindFragment$$ViewBinder<T extends net.veltalio.watch.bindwatch.BindFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup uses findRequiredView, which throws when the id is absent, so fragment_bind must
    // contain all five ids.
    view = finder.findRequiredView(source, R.id.watchVibrate, "field 'mWatchVibrate'");
    target.mWatchVibrate = finder.castView(view, R.id.watchVibrate, "field 'mWatchVibrate'");
    view = finder.findRequiredView(source, R.id.bindConfirm, "field 'mBindConfirm'");
    target.mBindConfirm = finder.castView(view, R.id.bindConfirm, "field 'mBindConfirm'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.watchMac, "field 'mWatchMac'");
    target.mWatchMac = finder.castView(view, R.id.watchMac, "field 'mWatchMac'");
    view = finder.findRequiredView(source, R.id.noVibrate, "field 'mNoVibrate' and method 'onClickNoVibrate'");
    target.mNoVibrate = finder.castView(view, R.id.noVibrate, "field 'mNoVibrate'");
    // The debouncing listener drops a click that follows too closely on the previous one, so a
    // double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNoVibrate();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mWatchVibrate = null;
    target.mBindConfirm = null;
    target.mTitleBar = null;
    target.mWatchMac = null;
    target.mNoVibrate = null;
  }
}
