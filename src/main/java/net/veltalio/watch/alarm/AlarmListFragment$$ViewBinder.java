/*
 * Binds an AlarmListFragment's title bar, tips text and list view to its fields by resource id,
 * and clears them again on unbind. findRequiredView fails if a view is absent, and the quoted
 * string names the field in that error.
 */
package net.veltalio.watch.alarm;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class AlarmListFragment$$ViewBinder<T extends AlarmListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.tips, "field 'mTips'");
    target.mTips = finder.castView(view, R.id.tips, "field 'mTips'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  /**
   * Nulls all three fields so the fragment no longer holds the views once they are torn down.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mTips = null;
    target.mListView = null;
  }
}
