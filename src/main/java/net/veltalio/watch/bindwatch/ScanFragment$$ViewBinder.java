/*
 * Connects ScanFragment's five @Bind view fields to the views in its layout and releases them
 * again. bind looks the fields up one after another, and unbind clears the same fields.
 */
package net.veltalio.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class ScanFragment$$ViewBinder<T extends ScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the ID is absent from source.
    // castView does the same when the view's type does not fit the field.
    view = finder.findRequiredView(source, R.id.searchBtn, "field 'mSearchBtn'");
    target.mSearchBtn = finder.castView(view, R.id.searchBtn, "field 'mSearchBtn'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.scanAnim, "field 'mScanAnim'");
    target.mScanAnim = finder.castView(view, R.id.scanAnim, "field 'mScanAnim'");
    view = finder.findRequiredView(source, R.id.watchWave, "field 'mWatchWave'");
    target.mWatchWave = finder.castView(view, R.id.watchWave, "field 'mWatchWave'");
    view = finder.findRequiredView(source, R.id.findWatchView, "field 'mFindWatchView'");
    target.mFindWatchView = finder.castView(view, R.id.findWatchView, "field 'mFindWatchView'");
  }

  /**
   * After unbind, all five view fields are null, so the fragment must not use them again.
   */
  @Override public void unbind(T target) {
    target.mSearchBtn = null;
    target.mTitleBar = null;
    target.mScanAnim = null;
    target.mWatchWave = null;
    target.mFindWatchView = null;
  }
}
