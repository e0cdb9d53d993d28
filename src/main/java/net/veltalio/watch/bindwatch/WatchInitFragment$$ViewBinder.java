/*
 * Connects WatchInitFragment's four @Bind fields: the bind button, the watch image, the MAC input
 * and the title bar. Each ID is looked up in source as a required view and cast to the field's
 * type, with the quoted field name used in the failure message. unbind sets all four fields back
 * to null.
 */
package net.veltalio.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class WatchInitFragment$$ViewBinder<T extends WatchInitFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bind, "field 'mBind'");
    target.mBind = finder.castView(view, R.id.bind, "field 'mBind'");
    view = finder.findRequiredView(source, R.id.watchImage, "field 'mWatchImage'");
    target.mWatchImage = finder.castView(view, R.id.watchImage, "field 'mWatchImage'");
    view = finder.findRequiredView(source, R.id.mac, "field 'mMac'");
    target.mMac = finder.castView(view, R.id.mac, "field 'mMac'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
  }

  @Override public void unbind(T target) {
    target.mBind = null;
    target.mWatchImage = null;
    target.mMac = null;
    target.mTitleBar = null;
  }
}
