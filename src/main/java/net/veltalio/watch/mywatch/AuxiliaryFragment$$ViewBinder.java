/*
 * Connects an AuxiliaryFragment's view fields and click handlers to the views found in a given
 * source. bind looks up each id through the finder and casts the result into the matching field.
 * For five of those views it also attaches a debouncing listener that forwards the tap to a
 * handler method on the target. unbind clears all eleven fields again.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class AuxiliaryFragment$$ViewBinder<T extends AuxiliaryFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup's description string names the field, and the handler method if there is one, so
   * that a missing view produces an error naming what could not be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each setOnClickListener call must stay directly
    // after the lookup of the view it belongs to.
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.btSwitchListItem, "field 'mBtSwitchListItem'");
    target.mBtSwitchListItem = finder.castView(view, R.id.btSwitchListItem, "field 'mBtSwitchListItem'");
    view = finder.findRequiredView(source, R.id.weChat, "field 'mWeChat' and method 'onClickWeChatSports'");
    target.mWeChat = finder.castView(view, R.id.weChat, "field 'mWeChat'");
    // The debouncing listener drops taps that arrive in quick succession, so a double tap runs the
    // handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.onClickWeChatSports();
      }
    });
    view = finder.findRequiredView(source, R.id.temp, "field 'mTemp' and method 'onClickTemp'");
    target.mTemp = finder.castView(view, R.id.temp, "field 'mTemp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.onClickTemp();
      }
    });
    view = finder.findRequiredView(source, R.id.multiHandTiming, "field 'mMultiHandTiming' and method 'onClickMultiHandTiming'");
    target.mMultiHandTiming = finder.castView(view, R.id.multiHandTiming, "field 'mMultiHandTiming'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.onClickMultiHandTiming();
      }
    });
    view = finder.findRequiredView(source, R.id.lab, "field 'mLab'");
    target.mLab = finder.castView(view, R.id.lab, "field 'mLab'");
    view = finder.findRequiredView(source, R.id.accurateStepSwitch, "field 'accurateStepSwitch'");
    target.accurateStepSwitch = finder.castView(view, R.id.accurateStepSwitch, "field 'accurateStepSwitch'");
    view = finder.findRequiredView(source, R.id.others, "field 'mOthers'");
    target.mOthers = finder.castView(view, R.id.others, "field 'mOthers'");
    view = finder.findRequiredView(source, R.id.vibration, "field 'mVibration' and method 'onClickVibration'");
    target.mVibration = finder.castView(view, R.id.vibration, "field 'mVibration'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.onClickVibration();
      }
    });
    view = finder.findRequiredView(source, R.id.blePowerSaveSwitch, "field 'blePowerSaveSwitch'");
    target.blePowerSaveSwitch = finder.castView(view, R.id.blePowerSaveSwitch, "field 'blePowerSaveSwitch'");
    view = finder.findRequiredView(source, R.id.stepCorrect, "field 'stepCorrect' and method 'onClickStepCorrect'");
    target.stepCorrect = finder.castView(view, R.id.stepCorrect, "field 'stepCorrect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.onClickStepCorrect();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views, and each one still holds
   * the target through the final parameter captured in bind.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mBtSwitchListItem = null;
    target.mWeChat = null;
    target.mTemp = null;
    target.mMultiHandTiming = null;
    target.mLab = null;
    target.accurateStepSwitch = null;
    target.mOthers = null;
    target.mVibration = null;
    target.blePowerSaveSwitch = null;
    target.stepCorrect = null;
  }
}
