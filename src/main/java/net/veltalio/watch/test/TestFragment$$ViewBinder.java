/*
 * Fills TestFragment's view fields from a layout and clears them again. bind looks up each id in
 * source, types the view to match its field and stores it on target. unbind sets the same twenty
 * fields back to null. The pairs must stay in step with the @Bind annotations in TestFragment,
 * since the id, the field and its type are all written out here by hand.
 */
package net.veltalio.watch.test;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.SwitchButton;
import net.veltalio.watch.widget.AlarmClockView;

/**
 * T may be TestFragment or any subclass of it, so one binder fills the same fields for all of
 * them.
 */
public class TestFragment$$ViewBinder<T extends TestFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds one id in source and stores the view in one field. castView returns
   * the view typed as that field's declared class, such as EditText, ListView or AlarmClockView.
   * The quoted text names the field in the error raised when an id is missing, so bind stops at
   * the first missing view and leaves the later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bindMac, "field 'mBindMac'");
    target.mBindMac = finder.castView(view, R.id.bindMac, "field 'mBindMac'");
    view = finder.findRequiredView(source, R.id.conStatus, "field 'mConStatus'");
    target.mConStatus = finder.castView(view, R.id.conStatus, "field 'mConStatus'");
    // Field names do not always echo their ids: handHour fills mHour, handMinute fills mMinute and
    // listView1 fills mList. When renaming either side, change the id, the field and both quoted
    // descriptions together.
    view = finder.findRequiredView(source, R.id.handHour, "field 'mHour'");
    target.mHour = finder.castView(view, R.id.handHour, "field 'mHour'");
    view = finder.findRequiredView(source, R.id.handMinute, "field 'mMinute'");
    target.mMinute = finder.castView(view, R.id.handMinute, "field 'mMinute'");
    view = finder.findRequiredView(source, R.id.notifyIdx, "field 'mNotifyIdx'");
    target.mNotifyIdx = finder.castView(view, R.id.notifyIdx, "field 'mNotifyIdx'");
    view = finder.findRequiredView(source, R.id.notifyName, "field 'mNotifyName'");
    target.mNotifyName = finder.castView(view, R.id.notifyName, "field 'mNotifyName'");
    view = finder.findRequiredView(source, R.id.switchButton, "field 'mSwitchButton'");
    target.mSwitchButton = finder.castView(view, R.id.switchButton, "field 'mSwitchButton'");
    view = finder.findRequiredView(source, R.id.startHour, "field 'mStartHour'");
    target.mStartHour = finder.castView(view, R.id.startHour, "field 'mStartHour'");
    view = finder.findRequiredView(source, R.id.startMinute, "field 'mStartMinute'");
    target.mStartMinute = finder.castView(view, R.id.startMinute, "field 'mStartMinute'");
    view = finder.findRequiredView(source, R.id.endHour, "field 'mEndHour'");
    target.mEndHour = finder.castView(view, R.id.endHour, "field 'mEndHour'");
    view = finder.findRequiredView(source, R.id.endMinute, "field 'mEndMinute'");
    target.mEndMinute = finder.castView(view, R.id.endMinute, "field 'mEndMinute'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.target, "field 'mTarget'");
    target.mTarget = finder.castView(view, R.id.target, "field 'mTarget'");
    view = finder.findRequiredView(source, R.id.powerMode, "field 'mPowerMode'");
    target.mPowerMode = finder.castView(view, R.id.powerMode, "field 'mPowerMode'");
    view = finder.findRequiredView(source, R.id.handMode, "field 'mHandMode'");
    target.mHandMode = finder.castView(view, R.id.handMode, "field 'mHandMode'");
    view = finder.findRequiredView(source, R.id.alarmIdx, "field 'mAlarmIdx'");
    target.mAlarmIdx = finder.castView(view, R.id.alarmIdx, "field 'mAlarmIdx'");
    view = finder.findRequiredView(source, R.id.listView1, "field 'mList'");
    target.mList = finder.castView(view, R.id.listView1, "field 'mList'");
    view = finder.findRequiredView(source, R.id.alarmClock, "field 'mAlarmClock'");
    target.mAlarmClock = finder.castView(view, R.id.alarmClock, "field 'mAlarmClock'");
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");
    view = finder.findRequiredView(source, R.id.power, "field 'mPower'");
    target.mPower = finder.castView(view, R.id.power, "field 'mPower'");
  }

  /**
   * Clears exactly the fields bind set, so the fragment holds no view references once its layout
   * is released. Code that reads these fields after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.mBindMac = null;
    target.mConStatus = null;
    target.mHour = null;
    target.mMinute = null;
    target.mNotifyIdx = null;
    target.mNotifyName = null;
    target.mSwitchButton = null;
    target.mStartHour = null;
    target.mStartMinute = null;
    target.mEndHour = null;
    target.mEndMinute = null;
    target.mName = null;
    target.mTarget = null;
    target.mPowerMode = null;
    target.mHandMode = null;
    target.mAlarmIdx = null;
    target.mList = null;
    target.mAlarmClock = null;
    target.mVersion = null;
    target.mPower = null;
  }
}
