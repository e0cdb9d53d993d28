/*
 * Connects SedentaryModeFragment's five annotated fields to the views of its inflated layout. No
 * click handlers are attached here, because the fragment installs its own listeners in
 * onViewInflated. unbind clears the same five fields.
 */
package net.veltalio.watch.mywatch;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.CommonSwitchButtonListItem;

public class SedentaryModeFragment$$ViewBinder<T extends SedentaryModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sedentaryModeBtn, "field 'sedentaryListItem'");
    target.sedentaryListItem = finder.castView(view, R.id.sedentaryModeBtn, "field 'sedentaryListItem'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.lunchBreakFreeModeBtn, "field 'lunchBreakFreeListItem'");
    target.lunchBreakFreeListItem = finder.castView(view, R.id.lunchBreakFreeModeBtn, "field 'lunchBreakFreeListItem'");
    view = finder.findRequiredView(source, R.id.infoText, "field 'mInfoText'");
    target.mInfoText = finder.castView(view, R.id.infoText, "field 'mInfoText'");
  }

  @Override
  public void unbind(T target) {
    target.sedentaryListItem = null;
    target.mTitleBar = null;
    target.mListView = null;
    target.lunchBreakFreeListItem = null;
    target.mInfoText = null;
  }
}
