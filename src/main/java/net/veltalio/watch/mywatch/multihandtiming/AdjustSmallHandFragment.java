/*
 * Guides the user through aligning three small watch hands, one at a time. It sends a manual-hand
 * command over the event bus and reacts to the watch's reply events. step picks the hand (second,
 * then func1, then func2), and startManualHandAdjust posts the command for it and arms a retry
 * countdown. onEventMainThread moves the screen to connected on a success reply or back to idle on
 * a failure. The title-bar end button advances step, and after the third hand it hands over to
 * AdjustTimeFragment.
 */
package net.veltalio.watch.mywatch.multihandtiming;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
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
import net.veltalio.watch.main.AdjustTimeFragment;
import net.veltalio.watch.widget.RichTextView;

public class AdjustSmallHandFragment extends BaseFragment {

    private final String tag = AdjustSmallHandFragment.class.getSimpleName();

    /**
     * UI states passed to updateState; STATE_DONE has no effect there.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_RETRY = 1;
    private final int STATE_CONNECTED = 2;
    private final int STATE_DONE = 3;

    /**
     * Values of step, in the order the end button walks through them.
     */
    private final int HAND_SECOND = 0;
    private final int HAND_FUNC1 = 1;
    private final int HAND_FUNC2 = 2;
    private int step = HAND_SECOND;
    /**
     * 0 when idle, 1 after a command is sent, 2 once a success reply arrives; only resetToIdle
     * sets it back to 0.
     */
    private int manualAdjusting = 0;


    @Bind(R.id.adjustTimeTip)
    RichTextView mAdjustTimeTip;
    @Bind(R.id.adjust_time_button)
    TextView btnAdjustTime;

    @Bind(R.id.secondHand)
    ImageButton mSecondHand;
    @Bind(R.id.funcHand1)
    ImageButton mFuncHand1;
    @Bind(R.id.funcHand2)
    ImageButton mFuncHand2;


    private WatchManager watchManager;
    private CountDownButtonHelper countDown;
    /**
     * Length of the retry countdown handed to CountDownButtonHelper.
     */
    private final int RETRY_SECONDS = 60;

    /**
     * Marks an adjustment as pending, maps step to the hand code the command carries, queues the
     * command and switches to STATE_RETRY. Example: HAND_FUNC1 (1) sends {3}, HAND_FUNC2 (2) sends
     * {4}, and the second hand or any unknown step sends {0}.
     */
    private void startManualHandAdjust() {
        manualAdjusting = 1;
        //这里根据手的选择发送手启动手走指令,
        int i;
        switch (step) {
            case 0:
                i = 0;
                break;
            case 1:
                i = 3;
                break;
            case 2:
                i = 4;
                break;
            default:
                i = 0;
        }
        // The watch's answer is expected back as a MessageEvent handled in onEventMainThread.
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_MANUAL_HAND, new int[]{i})));
        updateState(STATE_RETRY);
    }

    /**
     * Disables all three hand buttons, then re-enables only the one for position, so the enabled
     * button marks the current hand; an unknown position leaves all three disabled.
     */
    private void highlightHand(int position) {
        mSecondHand.setEnabled(false);
        mFuncHand1.setEnabled(false);
        mFuncHand2.setEnabled(false);

        switch (position) {
            case HAND_SECOND:
                mSecondHand.setEnabled(true);
                break;
            case HAND_FUNC1:
                mFuncHand1.setEnabled(true);
                break;
            case HAND_FUNC2:
                mFuncHand2.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Bind(R.id.titleBarFrame)
    TitleBarLayout titleBarLayout;

    /**
     * Every call replaces the text, makes the tip visible and replays the fade-in.
     */
    private void showTip(String tip) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mAdjustTimeTip.setText(tip);
        mAdjustTimeTip.setVisibility(View.VISIBLE);
        mAdjustTimeTip.startAnimation(anim);
    }

    /**
     * When state is STATE_CONNECTED, shows the instruction to press the watch's upper button until
     * the pointer stands straight up. Otherwise it shows the retry text, which is a string
     * resource for the second hand. An unknown step shows nothing.
     */
    private void showStepTip(int state) {
        String tip = "";
        switch (step) {
            case HAND_SECOND:
                if (state == STATE_CONNECTED) {
                    tip = "按手表上键将下面小表盘指针调至竖直向上位置\n完成后点击“下一步”";
                } else {
                    tip = getString(R.string.adjust_time_second_hand_tips0);
                }
                break;
            case HAND_FUNC1:
                if (state == STATE_CONNECTED) {
                    tip = "按手表上键将左侧小表盘指针调至竖直向上位置\n完成后点击“下一步”";
                } else {
                    tip = "校准失败,请点击下方按钮\n重新进行校准";
                }
                break;
            case HAND_FUNC2:
                if (state == STATE_CONNECTED) {
                    tip = "按手表上键将右侧小表盘指针调至竖直向上位置\n完成后点击“下一步”";
                } else {
                    tip = "校准失败,请点击下方按钮\n重新进行校准";
                }
                break;
            default:
                return;
        }
        showTip(tip);
    }

    private void showTitleEndButton(boolean visible) {
        if (visible) {
            titleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
            titleBarLayout.setTitleEndButtonTextColor(getResources().getColor(R.color.text_center_color));
            titleBarLayout.setTitleEndButtonText(getString(R.string.adjust_time_second_hand));
            titleBarLayout.setTitleEndButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Advances second to func1 to func2. A tap on func2 replaces this fragment
                    // with AdjustTimeFragment and returns before any command is sent, and any
                    // other step returns unchanged.
                    if (step == HAND_SECOND) {
                        step = HAND_FUNC1;
                    } else if (step == HAND_FUNC1) {
                        step = HAND_FUNC2;
                    } else if (step == HAND_FUNC2) {
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
                                .replace(R.id.fragment_container, new AdjustTimeFragment())
                                .commit();
                        return;
                    } else
                        return;
                    highlightHand(step);
                    // 校准下一步手,App 发启动手校准指令
                    startManualHandAdjust();
                }
            });
        } else {
            titleBarLayout.setTitleEndButtonVisibility(View.GONE);
        }
    }


    /**
     * STATE_RETRY builds a fresh countdown on the adjust button and shows the connected tip.
     * STATE_CONNECTED shows the end button and starts that countdown. When the countdown finishes,
     * the screen drops to STATE_IDLE, which re-enables the button and hides the end button.
     */
    private void updateState(int state) {
        switch (state) {
            case STATE_IDLE:
                btnAdjustTime.setEnabled(true);
                showTitleEndButton(false);
                // The tag guard reshows the idle tip only when the previous state differs, so
                // repeated idle calls don't replay the animation.
                if (mAdjustTimeTip.getTag() == null || (int) mAdjustTimeTip.getTag() != STATE_IDLE) {
                    mAdjustTimeTip.setTag(STATE_IDLE);//用来标识界面状态
                    showStepTip(STATE_IDLE);
                }
                break;
            case STATE_RETRY:
                // Cancels the earlier countdown so two timers don't drive the same button.
                if (countDown != null) {
                    countDown.cancel();
                }
                countDown = new CountDownButtonHelper(btnAdjustTime, getString(R.string.adjust_time_manual_retry),
                        RETRY_SECONDS, 1, R.string.adjust_time_manual_retry_tips, getActivity());
                countDown.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        updateState(STATE_IDLE);
                    }
                });

                // Setting the tag to STATE_CONNECTED here means the later STATE_CONNECTED reply
                // finds a matching tag and skips reshowing the tip.
                if (mAdjustTimeTip.getTag() == null || (int) mAdjustTimeTip.getTag() != STATE_CONNECTED) {
                    mAdjustTimeTip.setTag(STATE_CONNECTED);//用来标识界面状态
                }
                // Shown without the tag check, so each new command replays the tip.
                showStepTip(STATE_CONNECTED);
                break;
            case STATE_CONNECTED:
                showTitleEndButton(true);
                if (mAdjustTimeTip.getTag() == null || (int) mAdjustTimeTip.getTag() != STATE_CONNECTED) {
                    mAdjustTimeTip.setTag(STATE_CONNECTED);//用来标识界面状态
                    showStepTip(STATE_CONNECTED);
                }

                // Needs the countDown created by an earlier STATE_RETRY, which
                // startManualHandAdjust triggers when the view is inflated.
                countDown.start();
                break;
            case STATE_DONE:
                break;
        }
    }

    /**
     * Used when the watch reports a failure; clears the pending flag before returning to idle.
     */
    private void resetToIdle() {
        manualAdjusting = 0;
        updateState(STATE_IDLE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_adjust_small_hand, container, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        titleBarLayout.setTitle("小表盘校准", false);
        titleBarLayout.setTitleStartButtonVisibility(View.VISIBLE);

        // Enables the button for the current step before the first command goes out.
        highlightHand(step);

        btnAdjustTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: an OTA update in progress blocks first, then a bound
                // watch id is required, then an authenticated connection. Only after all three
                // does the command go out again.
                if (WatchManager.getInstance().isOtaRunning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                    return;
                }
                if (!TextUtils.isEmpty(AppSettings.getInstance().getBoundWatchId())) {
                    if (watchManager.isAuthed()) {
                        startManualHandAdjust();
                    } else {
                        ToastUtils.showToastRes(v.getContext(), R.string.adjust_time_tip_connect);
                    }
                } else {
                    ToastUtils.showToastRes(v.getContext(), R.string.adjust_time_tip_bind);
                }
            }
        });

        // Sends the command for the current step as soon as the view is ready, without the binding
        // and auth checks the button makes.
        startManualHandAdjust();//进入到这个fragment之后直接启动手动校准

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        // Must be set before the adjust button's click handler calls isAuthed.
        watchManager = WatchManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown created for the last command sent.
        countDown.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A success for either start-timing or manual-hand moves to STATE_CONNECTED and promotes
     * manualAdjusting from 1 to 2. Either failure reply, logged as a timeout, resets to idle, and
     * other targets are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_TIMING_START_TIMING_RESP:
            case WATCH_TIMING_MANUAL_HAND_RESP:
                if (manualAdjusting == 1) {
                    manualAdjusting = 2;
                }
                updateState(STATE_CONNECTED);
                break;
            case WATCH_TIMING_START_TIMING_FAIL_RESP:
            case WATCH_TIMING_MANUAL_HAND_FAIL_RESP:
                Logger.ninthLog.debug(tag, "The command is timeout : WATCH_TIMING_START_TIMING");
                resetToIdle();
                break;
            default:
                break;
        }
    }

}
