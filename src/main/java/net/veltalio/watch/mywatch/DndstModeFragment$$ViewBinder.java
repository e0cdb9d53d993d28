/*
 * Wires DndstModeFragment's view fields to the views in its inflated layout, and clears them
 * again. bind looks up each id through the Finder and casts the view into the matching field.
 * unbind nulls the same five fields, so the fragment holds no view references after teardown.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class DndstModeFragment$$ViewBinder<T extends DndstModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted field name only
    // labels that failure.
    view = finder.findRequiredView(source, R.id.topInfo, "field 'mTopInfo'");
    target.mTopInfo = finder.castView(view, R.id.topInfo, "field 'mTopInfo'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.tips, "field 'mTips'");
    target.mTips = finder.castView(view, R.id.tips, "field 'mTips'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.dndstSwitch, "field 'mDndstSwitch'");
    target.mDndstSwitch = finder.castView(view, R.id.dndstSwitch, "field 'mDndstSwitch'");
  }

  @Override public void unbind(T target) {
    target.mTopInfo = null;
    target.mTitleBar = null;
    target.mTips = null;
    target.mListView = null;
    target.mDndstSwitch = null;
  }
}
