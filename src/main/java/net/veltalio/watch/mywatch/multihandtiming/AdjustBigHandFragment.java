/*
 * Guides the user through moving the watch hands by hand and then sending the time. On entry it
 * posts a manual-hand command for the first hand. The watch's reply reaches onEventMainThread,
 * which starts a 60-second retry countdown on btnAdjustTime and shows the title bar's end button.
 * Taps on that button move to the second hand and finally post the set-time command with the clock
 * view's hour and minute. adjustStep picks the hand, timingState tracks command progress, and the
 * tip view's tag records which prompt is showing so it is not replayed.
 */
package net.veltalio.watch.mywatch.multihandtiming;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.CountDownButtonHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.AdjustTimeClock;
import net.veltalio.watch.widget.RichTextView;

public class AdjustBigHandFragment extends BaseFragment {

    public static final String TAG = "AdjustBigHandFragment";

    @Bind(R.id.titleBarFrame)
    TitleBarLayout titleBarLayout;
    @Bind(R.id.adjustTimeTip)
    RichTextView mAdjustTimeTip;
    @Bind(R.id.adjust_time_clock)
    AdjustTimeClock clockView;
    @Bind(R.id.adjust_time_button)
    TextView btnAdjustTime;

    private final int STATE_IDLE = 0;
    private final int STATE_RUNNING = 1;
    private final int STATE_MANUAL_HAND = 2;
    private final int STATE_FAILED = 3;

    /**
     * Values of adjustStep; startManualHand turns step 0 into hand code 1 and step 1 into hand
     * code 2.
     */
    private final int HAND_SECOND = 0;
    private final int HAND_HOUR = 1;

    private WatchManager watchManager;
    private CountDownButtonHelper retryCountdown;
    private int adjustStep = 0;
    /**
     * Set to RUNNING by startManualHand, moved to MANUAL_HAND only by a reply that arrives while
     * RUNNING, and reset by resetTiming; the countdown's finish updates the views but leaves this
     * field unchanged.
     */
    private int timingState = STATE_IDLE;
    private final int RETRY_TIMEOUT_SECONDS = 60;

    /**
     * Sends the hour and minute shown on clockView, which onViewInflated sets to 0:00.
     */
    private void sendSetTime() {
        int hour = clockView.getHour();
        int minutes = clockView.getMinute();
        QueueCommandEvent queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_SET_TIME, hour, minutes));
        EventBus.post(queueCommandEvent);
    }


    /**
     * 根据不同的手针动画阶段，显示相应的tips
     */
    private void showStepTip(int state) {
        String tips = "";
        // adjustStep picks the prompt, and state only chooses between the manual-hand text and the
        // other text; any step other than 0 or 1 leaves the current tip unchanged.
        switch (adjustStep) {
            case 0:
                tips = state == STATE_MANUAL_HAND ? "按手表按键将分针调至12点位置\n完成后点击“下一步”" : getString(R.string.adjust_time_second_hand_tips0);
                break;
            case 1:
                tips = state == STATE_MANUAL_HAND ? "按手表按键将时针调至12点位置\n完成后点击“同步时间”" : "校准失败,请点击下方按钮\n重新进行校准";
                break;
            default:
                return;
        }
        showTip(tips);
    }

    private void showTip(String tips) {
        // Each call replays the fade-in, which is why the callers compare the tag before showing a
        // prompt again.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mAdjustTimeTip.setText(tips);
        mAdjustTimeTip.setVisibility(View.VISIBLE);
        mAdjustTimeTip.startAnimation(fadeInAnimation);
    }

    /**
     * 根据校时状态显示相应的视图
     */
    private void setTimingState(int state) {
        switch (state) {
            case STATE_IDLE:
                btnAdjustTime.setEnabled(true);
                setTitleEndButtonVisible(false);
                // The tag is null until the first prompt; the cast relies on only Integer states
                // being stored there.
                if (mAdjustTimeTip.getTag() == null || (int) mAdjustTimeTip.getTag() != STATE_IDLE) {
                    mAdjustTimeTip.setTag(STATE_IDLE);
                    showStepTip(STATE_IDLE);
                }
                break;
            case STATE_RUNNING:
                // Cancelling first stops the old countdown from firing its onFinish after it has
                // been replaced.
                if (retryCountdown != null) {
                    retryCountdown.cancel();
                }
                // Created here but not started; it starts only in the MANUAL_HAND branch after the
                // watch replies.
                retryCountdown = new CountDownButtonHelper(btnAdjustTime, getString(R.string.adjust_time_manual_retry), RETRY_TIMEOUT_SECONDS, 1, R.string.adjust_time_manual_retry_tips, getActivity());
                retryCountdown.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        setTimingState(STATE_IDLE);
                    }
                });
                // The prompt below is shown without a tag check, so every retry replays it; the
                // tag is set so that the MANUAL_HAND branch after the reply does not replay it
                // again.
                if (mAdjustTimeTip.getTag() == null || (int) mAdjustTimeTip.getTag() != STATE_MANUAL_HAND) {
                    mAdjustTimeTip.setTag(STATE_MANUAL_HAND);
                }
                showStepTip(STATE_MANUAL_HAND);
                break;
            case STATE_MANUAL_HAND:
                setTitleEndButtonVisible(true);
                if (mAdjustTimeTip.getTag() == null || (int) mAdjustTimeTip.getTag() != STATE_MANUAL_HAND) {
                    mAdjustTimeTip.setTag(STATE_MANUAL_HAND);
                    showStepTip(STATE_MANUAL_HAND);
                }
                // Relies on the RUNNING branch having created retryCountdown.
                retryCountdown.start();
                break;
            case STATE_FAILED:
                break;
        }
    }

    private void setTitleEndButtonVisible(boolean b) {
        if (b) {
            titleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
            titleBarLayout.setTitleEndButtonTextColor(getResources().getColor(R.color.text_center_color));
            titleBarLayout.setTitleEndButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap relabels the button, switches to the second hand and asks the
                    // watch to move it; later taps send the time.
                    if (adjustStep == HAND_SECOND) {
                        titleBarLayout.setTitleEndButtonText("同步时间");
                        adjustStep = HAND_HOUR;
                        startManualHand();
                    } else if (adjustStep == HAND_HOUR) {
                        sendSetTime();
                    }
                }
            });
        } else {
            titleBarLayout.setTitleEndButtonVisibility(View.GONE);
        }
    }

    private void startManualHand() {
        timingState = STATE_RUNNING;
        int hand = 0;
        // Example: the call from onViewInflated has adjustStep 0 and sends hand 1; after the first
        // title-button tap, adjustStep is 1 and hand 2 is sent.
        switch (adjustStep) {
            case HAND_SECOND:
                hand = 1;
                break;
            case HAND_HOUR:
                hand = 2;
                break;
            default:
                break;
        }
        QueueCommandEvent queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_MANUAL_HAND, new int[]{hand}));
        EventBus.post(queueCommandEvent);
        setTimingState(STATE_RUNNING);
    }

    private void resetTiming() {
        timingState = STATE_IDLE;
        setTimingState(STATE_IDLE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.fragment_adjust_big_hand, group, false);
    }

    @Override
    public void onViewInflated(View v) {
        super.onViewInflated(v);
        titleBarLayout.setTitle("分针校准", false);
        titleBarLayout.setTitleStartButtonVisibility(View.VISIBLE);
        titleBarLayout.setTitleEndButtonText(getString(R.string.adjust_time_second_hand));
        clockView.setTime(0, 0);
        btnAdjustTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WatchManager.getInstance().isOtaRunning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                    return;
                }
                int tipRes = 0;
                // True when no bound device id is stored. A retry needs a bound and authenticated
                // watch, and it repeats the current adjustStep.
                if (!!TextUtils.isEmpty(AppSettings.getInstance().getBoundDeviceId())) {
                    tipRes = R.string.adjust_time_tip_bind;
                    ToastUtils.showToastRes(v.getContext(), tipRes);
                } else if (watchManager.isAuthed()) {
                    startManualHand();
                } else {
                    tipRes = R.string.adjust_time_tip_connect;
                    ToastUtils.showToastRes(v.getContext(), tipRes);
                }
            }
        });
        // Runs on entry without the checks the button applies; this first call creates
        // retryCountdown.
        startManualHand(); // 直接手动校准
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        watchManager = WatchManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // retryCountdown exists once onViewInflated has called startManualHand.
        retryCountdown.cancel();
    }

    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_TIMING_START_TIMING_RESP:
            case WATCH_TIMING_MANUAL_HAND_RESP:
                // Replies to both the start-timing and the manual-hand commands arrive here; the
                // views switch to MANUAL_HAND and the countdown starts even if timingState was not
                // RUNNING.
                if (timingState == STATE_RUNNING) {
                    timingState = STATE_MANUAL_HAND;
                }
                setTimingState(STATE_MANUAL_HAND);
                break;
            case WATCH_TIMING_START_TIMING_FAIL_RESP:
            case WATCH_TIMING_MANUAL_HAND_FAIL_RESP:
                Logger.ninthLog.debug(TAG, "The command is timeout : WATCH_TIMING_START_TIMING");
                // A failed or timed-out command returns the screen to IDLE, which enables the
                // button for a retry.
                resetTiming();
                break;
            case WATCH_TIMING_SET_TIME_RESP:
                ToastUtils.showToastRes(getActivity().getBaseContext(), R.string.adjust_time_sync_success);
                // Success closes the whole activity; the toast is shown through the activity's
                // base context.
                getActivity().finish();
                break;
            case WATCH_TIMING_SET_TIME_FAIL_RESP:
                Logger.ninthLog.debug(TAG, "The command is timeout : WATCH_TIMING_SET_TIME");
                // Failure keeps the screen open, and the title button still sends the time on the
                // next tap.
                ToastUtils.showToastRes(getActivity().getBaseContext(), R.string.adjust_time_sync_failed);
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
