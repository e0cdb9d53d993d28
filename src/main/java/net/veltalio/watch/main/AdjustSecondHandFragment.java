/*
 * Drives the second-hand calibration step of watch time adjustment. Once the view is inflated, it
 * queues a manual-hand command right away, and again on each button press if no OTA update is
 * running and the device is bound and authed. The watch's replies arrive as MessageEvents on the
 * main thread. adjustState records progress, while applyState redraws image, rotating hand, tip,
 * title end button and a retry countdown on the button for one of four states. The tip view's tag
 * records which tip is showing, so a repeated state skips the fade-in. The title end button, shown
 * while adjusting, replaces this fragment with AdjustTimeFragment.
 */
package net.veltalio.watch.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import net.veltalio.watch.widget.RichTextView;
import net.veltalio.watch.widget.RotateHandView;

public class AdjustSecondHandFragment extends BaseFragment {
    private final String TAG = AdjustSecondHandFragment.class.getSimpleName();
    @Bind(R.id.adjustTimeTip) RichTextView mAdjustTimeTip;
    @Bind(R.id.adjustSecondImage) ImageView mAdjustSecondImage;
    @Bind(R.id.adjust_time_button) TextView btnAdjustTime;
    @Bind(R.id.rotateHand) RotateHandView mRotateHand;
    private CountDownButtonHelper retryCountdown;
    @Bind(R.id.titleBarFrame) TitleBarLayout titleBarLayout;
    private WatchManager watchManager;

    /**
     * These values must stay equal to the literal case labels 0 to 3 in applyState, which switches
     * on the numbers rather than the constants.
     */
    private final int stateIdle = 0;
    private final int stateRetry = 1;
    private final int stateAdjusting = 2;
    private final int stateSuccess = 3;

    private int adjustState = stateIdle;
    /**
     * Length of the retry countdown that CountDownButtonHelper shows on the adjust button.
     */
    private final int timeoutSeconds = 60;

    /**
     * Sets retry, queues WATCH_TIMING_MANUAL_HAND with argument 0, then arms a fresh countdown
     * through applyState; the countdown only starts when a response moves the screen to adjusting.
     */
    private void startManualCalibration() {
        adjustState = stateRetry;
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_MANUAL_HAND, 0)));
        applyState(stateRetry);
    }

    /**
     * Only updates views; callers set adjustState themselves, and resetState and onFinish show
     * idle without a response.
     */
    private void applyState(int state) {
        switch (state) {
            case 0:
                mAdjustSecondImage.setImageResource(R.drawable.adjust_second_image01_r22);
                btnAdjustTime.setEnabled(true);
                mRotateHand.stop();
                mRotateHand.setVisibility(ImageView.INVISIBLE);
                setTitleEndButtonVisible(false);
                // Tag 0 means the idle tip is already shown, so returning to idle twice does not
                // replay the fade-in.
                if (mAdjustTimeTip.getTag() != null && (Integer) mAdjustTimeTip.getTag() == 0) {
                    break;
                }
                showTip(R.string.adjust_time_second_hand_tips0);
                mAdjustTimeTip.setTag(0);
                break;
            case 1:
                mAdjustSecondImage.setImageResource(R.drawable.adjust_second_image01_r22);
                // Cancelling the previous helper first keeps two countdowns from driving the same
                // button when calibration restarts.
                if (retryCountdown != null) {
                    retryCountdown.cancel();
                }
                // The helper is created here but not started; case 2 starts it, so it needs this
                // case to have run first or retryCountdown is null.
                retryCountdown = new CountDownButtonHelper(btnAdjustTime, getString(R.string.adjust_time_manual_retry), timeoutSeconds, 1, R.string.adjust_time_manual_retry_tips, getActivity());
                retryCountdown.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        applyState(stateIdle);
                    }
                });
                mRotateHand.stop();
                mRotateHand.setVisibility(ImageView.INVISIBLE);
                // Tag 2 is shared with the adjusting case because both show tips2, so going retry
                // to adjusting keeps the tip without replaying it.
                if (mAdjustTimeTip.getTag() != null && (Integer) mAdjustTimeTip.getTag() == 2) {
                    break;
                }
                showTip(R.string.adjust_time_second_hand_tips2);
                mAdjustTimeTip.setTag(2);
                break;
            case 2:
                mAdjustSecondImage.setImageResource(R.drawable.adjust_second_image02_r22);
                mRotateHand.start();
                // An already visible hand only needs a redraw after start; otherwise making it
                // visible brings the first draw.
                if (mRotateHand.getVisibility() == ImageView.VISIBLE) {
                    mRotateHand.invalidate();
                } else {
                    mRotateHand.setVisibility(ImageView.VISIBLE);
                }
                setTitleEndButtonVisible(true);
                if (mAdjustTimeTip.getTag() == null || (Integer) mAdjustTimeTip.getTag() != 2) {
                    showTip(R.string.adjust_time_second_hand_tips2);
                    mAdjustTimeTip.setTag(2);
                }
                // Example: retry arms a 60-second countdown; a manual-hand response lands here and
                // starts it; if no failure event arrives, onFinish shows idle once it runs out.
                retryCountdown.start();
                break;
            case 3:
                mAdjustSecondImage.setImageResource(R.drawable.adjust_second_image02_r22);
                btnAdjustTime.setEnabled(true);
                mRotateHand.stop();
                mRotateHand.setVisibility(ImageView.VISIBLE);
                btnAdjustTime.setText(R.string.adjust_time_second_hand_success);
                // Success uses tag 3 although the text matches tip 2, so moving from adjusting to
                // success fades the tip in again.
                if (mAdjustTimeTip.getTag() != null && (Integer) mAdjustTimeTip.getTag() == 3) {
                    break;
                }
                showTip(R.string.adjust_time_second_hand_tips2);
                mAdjustTimeTip.setTag(3);
                break;
        }
    }

    private void showTip(int tipId) {
        // The fade-in is loaded anew on each call, so every shown tip animates from the start.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mAdjustTimeTip.setText(getString(tipId));
        mAdjustTimeTip.setVisibility(View.VISIBLE);
        mAdjustTimeTip.startAnimation(fadeInAnimation);
    }

    private void setTitleEndButtonVisible(boolean visible) {
        if (visible) {
            titleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
            titleBarLayout.setTitleEndButtonTextColor(getResources()
                    .getColor(R.color.text_center_color));
            titleBarLayout.setTitleEndButtonText(getString(R.string.adjust_time_second_hand));
            // The listener is set each time the button is shown, replacing the one from before.
            titleBarLayout.setTitleEndButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // go on to the hour/minute hand adjustment
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left,
                                    R.anim.in_from_left, R.anim.out_from_right)
                            .replace(R.id.fragment_container, new AdjustTimeFragment())
                            .commit();
                }
            });
        } else {
            titleBarLayout.setTitleEndButtonVisibility(View.GONE);
        }
    }

    private void resetState() {
        // Used after a failure response so the button and tip return to their starting look.
        adjustState = stateIdle;
        applyState(adjustState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_adjust_second_hand, container, false);

        return view;
    }

    @Override
    public void onViewInflated(View view) {
        // Bound fields are usable only after super.onViewInflated, so the title bar and button are
        // set up after it.
        super.onViewInflated(view);
        titleBarLayout.setTitle(getString(R.string.adjust_second_hand_title), false);
        titleBarLayout.refresh();
        btnAdjustTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an OTA update blocks everything, then an empty bound device
                // id asks for binding, then lack of auth asks for connection.
                if (WatchManager.getInstance().isOtaRunning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                } else if (!TextUtils.isEmpty(AppSettings.getInstance().getBindDeviceId())) {
                    if (watchManager.isAuthed()) {
                        startManualCalibration();
                    } else {
                        ToastUtils.showToastRes(v.getContext(), R.string.adjust_time_tip_connect);
                    }
                } else {
                    ToastUtils.showToastRes(v.getContext(), R.string.adjust_time_tip_bind);
                }
            }
        });
        // Calibration starts as soon as the screen appears, without a button press.
        startManualCalibration();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Auto registration lets onEventMainThread receive MessageEvents; watchManager is fetched
        // here, before onViewInflated reads it.
        setAutoRegisterEvent(true);
        watchManager = WatchManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // retryCountdown was created by startManualCalibration in onViewInflated, and the
        // countdown stops with the fragment.
        retryCountdown.cancel();
    }

    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_TIMING_START_TIMING_RESP:
            case WATCH_TIMING_MANUAL_HAND_RESP:
                // adjustState moves only from retry, but the UI switches to adjusting on any
                // success response, restarting the countdown each time.
                if (adjustState == stateRetry) {
                    adjustState = stateAdjusting;
                }
                applyState(stateAdjusting);
                break;
            case WATCH_TIMING_START_TIMING_FAIL_RESP:
            case WATCH_TIMING_MANUAL_HAND_FAIL_RESP:
                // The log text names START_TIMING even for a manual-hand failure.
                Logger.generalLog.debug(TAG, "The command is timeout : WATCH_TIMING_START_TIMING");
                resetState();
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
