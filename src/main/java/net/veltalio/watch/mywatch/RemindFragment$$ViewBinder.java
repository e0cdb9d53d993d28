/*
 * Copies each of twelve views from the inflated layout into the matching field of a
 * RemindFragment, looked up by resource id and cast to the field's type. Two of those views, the
 * sedentary entry and the call delay entry, also get click listeners that call back into the
 * fragment. unbind undoes bind by clearing the same twelve fields, so bind has to run again before
 * the fragment touches any of them.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class RemindFragment$$ViewBinder<T extends RemindFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call is given a text naming the field (and any method) that wants the
   * view, so a missing id can be reported by name. The next castView then converts the view to the
   * field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.dndstModeBtn, "field 'mDndstModeBtn'");
    target.mDndstModeBtn = finder.castView(view, R.id.dndstModeBtn, "field 'mDndstModeBtn'");
    view = finder.findRequiredView(source, R.id.sedentaryModeBtn, "field 'mSedentaryModeBtn' and method 'openSedentaryModeOnClick'");
    target.mSedentaryModeBtn = finder.castView(view, R.id.sedentaryModeBtn, "field 'mSedentaryModeBtn'");
    // The listener is attached to the local view found just above, before that variable is reused
    // for the next id. The debouncing base class drops a click that follows another too closely,
    // so one tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openSedentaryModeOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.callSwitchBtnListItem, "field 'callSwitchButton'");
    target.callSwitchButton = finder.castView(view, R.id.callSwitchBtnListItem, "field 'callSwitchButton'");
    view = finder.findRequiredView(source, R.id.callDelayNotifyListItem, "field 'callDelayNotifyItem' and method 'openDelayNotifyOnClick'");
    target.callDelayNotifyItem = finder.castView(view, R.id.callDelayNotifyListItem, "field 'callDelayNotifyItem'");
    // Same pattern as the sedentary entry: a tap on the call delay item is forwarded to
    // openDelayNotifyOnClick on the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDelayNotifyOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.smsSwitchBtnListItem, "field 'smsSwitchButton'");
    target.smsSwitchButton = finder.castView(view, R.id.smsSwitchBtnListItem, "field 'smsSwitchButton'");
    view = finder.findRequiredView(source, R.id.appTotalSwitch, "field 'mAppTotalSwitch'");
    target.mAppTotalSwitch = finder.castView(view, R.id.appTotalSwitch, "field 'mAppTotalSwitch'");
    view = finder.findRequiredView(source, R.id.callSwitchBtn, "field 'mCallSwitchBtn'");
    target.mCallSwitchBtn = finder.castView(view, R.id.callSwitchBtn, "field 'mCallSwitchBtn'");
    view = finder.findRequiredView(source, R.id.smsSwitchBtn, "field 'mSmsSwitchBtn'");
    target.mSmsSwitchBtn = finder.castView(view, R.id.smsSwitchBtn, "field 'mSmsSwitchBtn'");
    view = finder.findRequiredView(source, R.id.appSwitch, "field 'mAppSwitch'");
    target.mAppSwitch = finder.castView(view, R.id.appSwitch, "field 'mAppSwitch'");
    view = finder.findRequiredView(source, R.id.listView2, "field 'mListView2'");
    target.mListView2 = finder.castView(view, R.id.listView2, "field 'mListView2'");
    view = finder.findRequiredView(source, R.id.selectApp, "field 'mSelectApp'");
    target.mSelectApp = finder.castView(view, R.id.selectApp, "field 'mSelectApp'");
  }

  /**
   * Clears every field set in bind so the fragment no longer holds its views once the layout is
   * gone; after this, any field access before a fresh bind sees null.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mDndstModeBtn = null;
    target.mSedentaryModeBtn = null;
    target.callSwitchButton = null;
    target.callDelayNotifyItem = null;
    target.smsSwitchButton = null;
    target.mAppTotalSwitch = null;
    target.mCallSwitchBtn = null;
    target.mSmsSwitchBtn = null;
    target.mAppSwitch = null;
    target.mListView2 = null;
    target.mSelectApp = null;
  }
}
