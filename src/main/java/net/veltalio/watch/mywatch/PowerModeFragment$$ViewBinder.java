/*
 * Wires PowerModeFragment's title bar and list fields to their views by id, and nulls both in
 * unbind so no view references outlive the layout.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class PowerModeFragment$$ViewBinder<T extends PowerModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mList'");
    target.mList = finder.castView(view, R.id.listView, "field 'mList'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mList = null;
  }
}
