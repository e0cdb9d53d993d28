/*
 * Edits one stored alarm: the time through two number selectors, the repeat days through a dialog,
 * and the name through an input dialog. The alarm is read from AppSettings by its 1-based slot and
 * held in one field, which the selector listeners, the RepeatEvent handler and saveAlarm all
 * change. A name is written to AppSettings as soon as it is confirmed, while time and days reach
 * the watch only on save. Saving posts a set-alarm command and shows a progress dialog. A success
 * reply closes it and returns to the list, and a failure reply stays with a toast.
 */
package net.veltalio.watch.alarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RepeatEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.TextEvent;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.AlarmInfo;
import net.veltalio.watch.widget.NumberSelector;

public class SetAlarmFragment extends BaseFragment {
    public static final String TAG = "SetAlarmFragment";
    private static final String ARG_INDEX = "index";

    private static final boolean DEBUG = Logger.enabled;

    private AlarmInfo alarm;
    /**
     * Set by any time or repeat edit but not by a name edit; the back button only asks before
     * leaving when it is true.
     */
    private boolean changed = false;
    private Dialog progressDialog;
    /**
     * Labels for week-mask bits 1-7 at index bit minus one, in the same order the list screen
     * uses.
     */
    private final int[] weekdayStrings = {R.string.alarm_six, R.string.alarm_five, R.string.alarm_four, R.string.alarm_three,
            R.string.alarm_two, R.string.alarm_one, R.string.alarm_seven};

    /**
     * The alarm is read from AppSettings here when the fragment is built, and again from the index
     * argument when the system recreates the fragment.
     */
    public static SetAlarmFragment newInstance(int index) {
        SetAlarmFragment fragment = new SetAlarmFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        fragment.loadAlarm(index);
        return fragment;
    }

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.set_alarm_name)
    TextView nameView;
    @Bind(R.id.hourSelector)
    NumberSelector hourSelector;
    @Bind(R.id.minuteSelector)
    NumberSelector minuteSelector;
    @Bind(R.id.repeatModeText)
    TextView repeatView;

    /**
     * 判断某一位是否选中。
     *
     * @param day 1-7
     * @return 选中为true，否则为false
     */
    private boolean isDayChecked(int day) {
        // With day limited to 1-7, bit 0 is never tested; mask 0x06 checks days 1 and 2.
        return ((alarm.getWeek() & (1 << day)) != 0);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_set_alarm, container, false);
    }

    /**
     * Sets repeatView unconditionally, so it must only run once the views are bound.
     */
    public void updateRepeatText() {
        String repeatInfo = null;

        if (alarm.getWeek() == 0) {
            repeatInfo = getString(R.string.alarm_only_once);

        } else if (alarm.getWeek() == 0xfe) {
            repeatInfo = getString(R.string.alarm_everyday);
        } else if (alarm.getWeek() == 0x7c) {
            repeatInfo = getString(R.string.alarm_weekday);
        } else {
            repeatInfo = getString(R.string.alarm_week);
            for (int i = 7; i > 0; i--) {
                if (isDayChecked(i)) {
                    repeatInfo += getString(weekdayStrings[i - 1]);
                }
            }
        }

        repeatView.setText(repeatInfo);

    }

    public void loadAlarm(int index) {
        // index is the 1-based settings slot, and AlarmInfo is built from the stored long value.
        long value = AppSettings.getInstance().getAlarmValue(index);
        alarm = new AlarmInfo(value);
    }

    public void saveAlarm(Context context) {
        // The repeat flag follows the mask, and the last argument is always 0x81, the code the
        // list's toggle sends for on, so saving also switches the alarm on.
        alarm.setRepeat(alarm.getWeek() != 0);
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_ALARM_CLOCK, alarm.getHour(),
                alarm.getMinute(), alarm.getWeek(), alarm.isRepeat() ? 1 : 0,
                alarm.getIndex(), 0x81)));
        // Closed by either set reply, or by onStop if the screen stops first.
        progressDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.alarm_setting), false);//设置闹钟
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // When no name is stored, the name text keeps the layout's default.
        if (alarm != null) {
            String name = AppSettings.getInstance().getAlarmName(alarm.getIndex());
            if (name != null && !name.isEmpty()) {
                nameView.setText(name);//设置闹钟名称
            }
        }
        mTitleBar.setTitle(getString(R.string.set_alarm_title), true);
        mTitleBar.refresh();
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleEndButtonTextColor(getResources().getColor(R.color.text_center_color));
        mTitleBar.setTitleEndButtonText(getString(R.string.set_alarm_done_btn));
        // With unsaved edits, back asks first: confirm saves and leaves only on a success reply,
        // while cancel pops without saving. With no edits, a simulated back key leaves.
        mTitleBar.setTitleStartButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changed) {
                    DialogUtils.showDoubleChoiceDialog(v.getContext(), getString(R.string.set_alarm_warm_tip),
                            new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm(View v) {
                                    saveAlarm(v.getContext());
                                }
                            }, new DialogUtils.CancelListener() {
                                @Override
                                public void onCancel(View v) {
                                    getFragmentManager().popBackStack();
                                }
                            });
                } else {
                    CommonUtils.simulateKeyPress(KeyEvent.KEYCODE_BACK);
                }

            }
        });
        // Done always saves, even when nothing changed.
        mTitleBar.setTitleEndButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveAlarm(v.getContext());
            }
        });

        hourSelector.setMaxValue(23);
        hourSelector.setMinValue(0);
        hourSelector.setStep(1);
        // This starting value is replaced by the stored hour once both listeners are set.
        hourSelector.setValue(12);
        hourSelector.setFormatter(NumberSelector.getTwoDigitFormatter());
        hourSelector.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.generalLog.warn(TAG, "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                alarm.setHour(newVal);
                changed = true;
            }
        });

        minuteSelector.setMaxValue(59);
        minuteSelector.setMinValue(0);
        minuteSelector.setStep(1);
        minuteSelector.setValue(10);
        minuteSelector.setFormatter(NumberSelector.getTwoDigitFormatter());
        minuteSelector.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.generalLog.warn(TAG, "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                alarm.setMinute(newVal);
                changed = true;
            }
        });

        // Shows the stored time in place of the starting values 12 and 10.
        hourSelector.setValue(alarm.getHour());
        minuteSelector.setValue(alarm.getMinute());

        updateRepeatText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps an alarm that newInstance already loaded. After the system recreates the fragment
        // the field is null, so the slot is taken from the arguments.
        if (alarm == null && getArguments() != null) {
            loadAlarm(getArguments().getInt(ARG_INDEX));
        }
        setAutoRegisterEvent(true);
    }

    /**
     * Removes the sticky event so the same name is not delivered again later. A non-empty name is
     * saved to AppSettings at once, apart from Done, and an empty one is ignored.
     */
    public void onEventMainThread(TextEvent event) {
        String name = event.text;
        EventBus.removeStickyEvent(event);
        if (!name.isEmpty()) {
            nameView.setText(name);
            AppSettings.getInstance().setAlarmName(alarm.getIndex(), name);
        }
    }

    /**
     * A mask of zero means the alarm rings once, so repeat turns off with it.
     */
    public void onEventMainThread(RepeatEvent event) {
        alarm.setWeek(event.repeatMask);
        alarm.setRepeat(event.repeatMask != 0);
        updateRepeatText();
        changed = true;
    }

    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            // Success returns to the list, while failure keeps the edits on screen so the user can
            // save again.
            case WATCH_SET_ALARM_CLOCK_RESP:
                DialogUtils.dismissDialog(progressDialog);
                getFragmentManager().popBackStack();
                break;
            case WATCH_SET_ALARM_CLOCK_FAILED_RESP:
                DialogUtils.dismissDialog(progressDialog);
                ToastUtils.showToastRes(getActivity(), R.string.set_alarm_failure);
                break;
            default:
                break;
        }

    }

    @Override
    public void onStop() {
        // Dismissed before stopping so the dialog does not stay up if no reply arrives while the
        // screen is visible.
        DialogUtils.dismissDialog(progressDialog);
        super.onStop();

    }

    @OnClick(R.id.set_alarm_name_line)
    void showAlarmNameEdit() {
        // The stored name is cut to its first 15 characters before it fills the input, so a
        // 20-character name shows only 15.
        String originStr = "";
        if (!TextUtils.isEmpty(AppSettings.getInstance().getAlarmName(alarm.getIndex()))) {
            originStr = AppSettings.getInstance().getAlarmName(alarm.getIndex());
            if (originStr.length() > 15) {
                originStr = originStr.substring(0, 15);
            }
        }
        net.veltalio.watch.command.DialogUtils.showInputDialog(getActivity(), getString(R.string.set_alarm_name), originStr,
                getString(R.string.alarm_name_max_length), new net.veltalio.watch.command.DialogUtils.TextInputListener() {
                    @Override
                    public void onTextConfirmed(CharSequence text) {
                        String name = text.toString();
                        // The name goes out as a TextEvent instead of being set here; the
                        // TextEvent handler shows it and saves it.
                        EventBus.post(new TextEvent(name));
                    }
                });
    }


    @OnClick(R.id.set_alarm_weekdays_line)
    void showRepeatInfo() {
        // Opens the repeat dialog with the current week mask.
        RetryTypeDialogFragment.newInstance(alarm.getWeek()).show(getFragmentManager(), "AlarmRetryTypeDialogFragment");
    }

}
