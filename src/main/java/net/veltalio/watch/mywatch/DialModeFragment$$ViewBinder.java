/*
 * Binds DialModeFragment's title bar and list view fields to the views in a source, and nulls both
 * fields on unbind. No click listeners are attached here.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class DialModeFragment$$ViewBinder<T extends DialModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    // findRequiredView raises an error naming the field if the list id is absent from the source.
    view = finder.findRequiredView(source, R.id.listView, "field 'mList'");
    target.mList = finder.castView(view, R.id.listView, "field 'mList'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mList = null;
  }
}
