/*
 * Second step of time adjustment: the user sets hour and minute on the clock view and confirms
 * with the title end button, which sends WATCH_TIMING_SET_TIME with those values. state keeps a
 * second submission out: only idle submits, waiting holds until a reply, a success finishes the
 * activity and a failure returns to idle. On the WA4Variant4 model the minute-hand link is hidden,
 * the clock starts at 0:00 and a manual-hand command with argument 1 is queued on inflation. A
 * start-timing reply also triggers a set-time command.
 */
package net.veltalio.watch.main;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.AdjustTimeClock;
import net.veltalio.watch.widget.RichTextView;

public class AdjustTimeFragment extends BaseFragment {
    public static final String TAG = "AdjustTimeFragment";
    @Bind(R.id.adjust_time_clock) AdjustTimeClock clockView;
    @Bind(R.id.adjustMin) TextView adjustMin;
    @Bind(R.id.adjustTimeTip) RichTextView mAdjustTimeTip;
    @Bind(R.id.titleBarFrame) TitleBarLayout titleBarLayout;
    private WatchManager watchManager;

    /**
     * Must match the literal case labels in setState.
     */
    private final int stateIdle = 0;
    private final int stateWaiting = 1;
    private final int stateDone = 2;

    private int state = stateIdle;

    /**
     * The state goes to waiting before posting, so a second tap on the end button is ignored until
     * a reply arrives.
     */
    private void submitTime() {
        setState(stateWaiting);
        int hour = clockView.getHour();
        int min = clockView.getMinute();
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_SET_TIME, hour, min)));
    }

    /**
     * Maps the number to the constant of the same value; any other number leaves state unchanged.
     */
    private void setState(int state) {
        switch (state) {
            case 0:
                this.state = stateIdle;
                break;
            case 1:
                this.state = stateWaiting;
                break;
            case 2:
                this.state = stateDone;
                break;
        }
    }


    private void showTip(int tipId) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mAdjustTimeTip.setText(getString(tipId));
        mAdjustTimeTip.setVisibility(View.VISIBLE);
        mAdjustTimeTip.startAnimation(fadeInAnimation);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_adjust_time, container, false);
        return view;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // WA4Variant4 gets its own tip and no minute-hand link; the check is repeated below for
        // the clock setup.
        if (watchManager.isWA4Variant4()) {
            showTip(R.string.adjust_time_tip2);
            adjustMin.setVisibility(View.INVISIBLE);
        } else {
            showTip(R.string.adjust_time_tip);
        }

        // setFlags replaces all paint flags with the underline flag, so anti-aliasing must be set
        // again afterward.
        adjustMin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        adjustMin.getPaint().setAntiAlias(true);

        titleBarLayout.setTitle(getString(R.string.adjust_hour_hand_title), false);
        titleBarLayout.refresh();
        titleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
        titleBarLayout.setTitleEndButtonTextColor(getResources()
                .getColor(R.color.text_center_color));
        titleBarLayout.setTitleEndButtonText(getString(R.string.util_common_complete));
        titleBarLayout.setTitleEndButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only idle submits; waiting and done ignore the tap.
                if (state == stateIdle) {
                    submitTime();
                }
            }
        });
        clockView.setAdjustEnable(true);
        if (watchManager.isWA4Variant4()) {
            // The clock starts at 0:00 for this model, and the queued command tells the watch to
            // use manual hand mode.
            clockView.setTime(0,0);
            EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_MANUAL_HAND, 1)));
        }
        // Resets to idle so a reinflated view accepts a submit again.
        setState(stateIdle);
    }

    /**
     * Queues the same manual-hand command as the WA4Variant4 path, then shows a reminder dialog
     * with an image; its button listener does nothing.
     */
    @OnClick(R.id.adjustMin) void onClickAdjustMin() {
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_MANUAL_HAND, 1)));
        DialogUtils.showReminderDialog(getActivity(), null, getString(R.string.adjust_time_min_hand_tips), null, getString(R.string.util_common_remind_know), R.drawable.pic_timing_min, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        watchManager = WatchManager.getInstance();
    }

    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_TIMING_START_TIMING_RESP:
                // Sends the clock's current time without moving state to waiting, so a tap on the
                // end button can still submit again.
                int hour = clockView.getHour();
                int min = clockView.getMinute();
                EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_SET_TIME, hour, min)));
                break;
            case WATCH_TIMING_MANUAL_HAND_RESP:
                break;
            case WATCH_TIMING_SET_TIME_RESP:
                // Finishing the activity makes AdjustTimeActivity.onDestroy queue the stop-timing
                // command.
                setState(stateDone);
                ToastUtils.showToastRes(getActivity().getBaseContext(), R.string.adjust_time_sync_success);
                getActivity().finish();
                break;
            case WATCH_TIMING_START_TIMING_FAIL_RESP:
                Logger.generalLog.debug(TAG, "The command is timeout : WATCH_TIMING_START_TIMING");
                // A start-timing failure only logs and returns to idle, with no toast to the user.
                setState(stateIdle);
                break;
            case WATCH_TIMING_SET_TIME_FAIL_RESP:
                Logger.generalLog.debug(TAG, "The command is timeout : WATCH_TIMING_SET_TIME");
                // Failure tells the user and returns to idle, so the end button can resubmit the
                // same clock time.
                ToastUtils.showToastRes(getActivity().getBaseContext(), R.string.adjust_time_sync_failed);
                setState(stateIdle);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
