/*
 * Wires FindPhoneFragment's title bar, ringtone section, tips text, list and switch fields to the
 * views in its layout, and clears them again. bind finds each id through the Finder and casts the
 * view into the matching field. unbind nulls the same five fields once the view is torn down.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class FindPhoneFragment$$ViewBinder<T extends FindPhoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent; the quoted field name only labels that
    // failure.
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.selectRing, "field 'mSelectRing'");
    target.mSelectRing = finder.castView(view, R.id.selectRing, "field 'mSelectRing'");
    view = finder.findRequiredView(source, R.id.tips, "field 'mTips'");
    target.mTips = finder.castView(view, R.id.tips, "field 'mTips'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.findPhoneSwitch, "field 'mFindPhoneSwitch'");
    target.mFindPhoneSwitch = finder.castView(view, R.id.findPhoneSwitch, "field 'mFindPhoneSwitch'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mSelectRing = null;
    target.mTips = null;
    target.mListView = null;
    target.mFindPhoneSwitch = null;
  }
}
