/*
 * Connects MyWatchFragment's annotated fields and click methods to the views of an inflated
 * layout. bind looks up each id in source through the Finder, casts the view to the field's
 * declared type and stores it on the target. It then attaches click listeners to three buttons
 * that call the fragment's reminder, time and alarm methods. unbind clears the same twelve fields.
 * bind must run after the layout exists and before any of these fields are read.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class MyWatchFragment$$ViewBinder<T extends net.veltalio.watch.mywatch.MyWatchFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws an exception naming the field when the id is absent, so a layout
        // missing any of these views stops binding at once instead of leaving a null field. The
        // description string is used only in that message.
        view = finder.findRequiredView(source, R.id.power, "field 'mPower'");
        target.mPower = finder.castView(view, R.id.power, "field 'mPower'");
        view = finder.findRequiredView(source, R.id.state, "field 'mState'");
        target.mState = finder.castView(view, R.id.state, "field 'mState'");
        view = finder.findRequiredView(source, R.id.reminderImg, "field 'mReminderImg'");
        target.mReminderImg = finder.castView(view, R.id.reminderImg, "field 'mReminderImg'");
        view = finder.findRequiredView(source, R.id.reminderTxt, "field 'mReminderTxt'");
        target.mReminderTxt = finder.castView(view, R.id.reminderTxt, "field 'mReminderTxt'");
        view = finder.findRequiredView(source, R.id.timeImg, "field 'mTimeImg'");
        target.mTimeImg = finder.castView(view, R.id.timeImg, "field 'mTimeImg'");
        view = finder.findRequiredView(source, R.id.timeTxt, "field 'mTimeTxt'");
        target.mTimeTxt = finder.castView(view, R.id.timeTxt, "field 'mTimeTxt'");
        view = finder.findRequiredView(source, R.id.alarmImg, "field 'mAlarmImg'");
        target.mAlarmImg = finder.castView(view, R.id.alarmImg, "field 'mAlarmImg'");
        view = finder.findRequiredView(source, R.id.alarmTxt, "field 'mAlarmTxt'");
        target.mAlarmTxt = finder.castView(view, R.id.alarmTxt, "field 'mAlarmTxt'");
        view = finder.findRequiredView(source, R.id.topInfo, "field 'mTopInfo'");
        target.mTopInfo = finder.castView(view, R.id.topInfo, "field 'mTopInfo'");
        view = finder.findRequiredView(source, R.id.unbind, "field 'mUnbind'");
        target.mUnbind = finder.castView(view, R.id.unbind, "field 'mUnbind'");
        view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.listView, "field 'mList'");
        target.mList = finder.castView(view, R.id.listView, "field 'mList'");
        // The three buttons get no field. Each listener holds the target and calls its method, and
        // DebouncingOnClickListener ignores a further tap until the current one has been handled,
        // so a quick double tap runs the method once.
        view = finder.findRequiredView(source, R.id.reminderBtn, "method 'reminderOnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.reminderOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.timeBtn, "method 'timeOnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.timeOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.alarmBtn, "method 'alarmOnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.alarmOnClick();
            }
        });
    }

    /**
     * After this, each of the twelve bound fields is null until bind runs again, so code that
     * reads them in between must expect null.
     */
    @Override public void unbind(T target) {
        target.mPower = null;
        target.mState = null;
        target.mReminderImg = null;
        target.mReminderTxt = null;
        target.mTimeImg = null;
        target.mTimeTxt = null;
        target.mAlarmImg = null;
        target.mAlarmTxt = null;
        target.mTopInfo = null;
        target.mUnbind = null;
        target.mTitleBar = null;
        target.mList = null;
    }
}
