/*
 * Shows a step-target picker and a BMI panel, and sends a newly chosen target to the watch.
 * onViewInflated works out a BMI from the stored height and weight. It highlights one of five
 * category labels and tints the header to match. It then loads the stored target, fits it to the
 * picker's grid and range, and keeps the picker's value in targetSteps. The title bar's end button
 * is wired in onResume. If the target is unchanged it closes the activity. If the target changed
 * and the watch is authed, it shows a loading dialog and queues a WATCH_SET_TARGET command. The
 * reply comes back through onEventMainThread, which closes the dialog and either finishes the
 * activity or shows a failure toast.
 */
package net.veltalio.watch.mywatch;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.NumberSelector;

public class SetTargetFragment extends BaseFragment {

    public static final String TAG = "SetTargetFragment";

    @Bind(R.id.targetPicker)
    NumberSelector mTargetPicker;
    @Bind(R.id.topInfo)
    LinearLayout mTopInfo;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.bmi1)
    TextView mBmi1;
    @Bind(R.id.bmi2)
    TextView mBmi2;
    @Bind(R.id.bmi3)
    TextView mBmi3;
    @Bind(R.id.bmi4)
    TextView mBmi4;
    @Bind(R.id.bmi5)
    TextView mBmi5;
    @Bind(R.id.bmiTips)
    TextView mBmiTips;
    @Bind(R.id.bmiState)
    TextView mBmiState;

    /**
     * Set once in onViewInflated from AppSettings; it is not updated when the stored values
     * change.
     */
    float bmiValue;
    /**
     * The value sent to the watch; the picker listener overwrites it on each change.
     */
    private int targetSteps;

    /**
     * Set when the command is sent so the reply handler can dismiss the same dialog.
     */
    private Dialog progressDialog = null;

    private void updateBmiView(float bmiValue) {
        // Rounds to one decimal place before classifying, so the band and the tip text use the
        // same number: 22.46 becomes 224.6, rounds to 225, giving 22.5.
        float value = (float) (Math.round(bmiValue * 10)) / (float) 10;

        // The bands are below 18.5, 18.5 to 24, above 24 to 27, above 27 to 30, and anything else.
        // The limits 24, 27 and 30 fall in the lower band, so 24.0 is normal and 24.1 is the third
        // band. Each call highlights only the one label it picks.
        if (value < 18.5) {

            mBmi1.setBackgroundResource(R.drawable.bmi_focus);
            mBmi1.setTextColor(getResources().getColorStateList(R.color.bmi_silm_text_color));

            mBmiState.setText(R.string.set_target_bmi_silm);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.purple_gradlient_bg));

        } else if ((value >= 18.5) && (value <= 24)) {

            mBmi2.setBackgroundResource(R.drawable.bmi_focus);
            mBmi2.setTextColor(getResources().getColorStateList(R.color.bmi_normal_text_color));

            mBmiState.setText(R.string.set_target_bmi_normal);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.green_gradlient_bg));

        } else if ((value > 24) && (value <= 27)) {

            mBmi3.setBackgroundResource(R.drawable.bmi_focus);
            mBmi3.setTextColor(getResources().getColorStateList(R.color.bmi_fat_text_color));

            mBmiState.setText(R.string.set_target_bmi_fat);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.yellow_gradlient_bg));

        } else if ((value > 27) && (value <= 30)) {

            mBmi4.setBackgroundResource(R.drawable.bmi_focus);
            mBmi4.setTextColor(getResources().getColorStateList(R.color.bmi_obesity_text_color));

            mBmiState.setText(R.string.set_target_bmi_obesity);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.orange_gradlient_bg));

        } else {
            mBmi5.setBackgroundResource(R.drawable.bmi_focus);
            mBmi5.setTextColor(getResources().getColorStateList(R.color.bmi_serve_obesity_text_color));

            mBmiState.setText(R.string.set_target_bmi_serve_obesity);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.red_gradlient_bg));
        }

        // Shows the rounded value, not the raw bmiValue, in the tip text.
        mBmiTips.setText(getString(R.string.set_target_bmi_tip, value));
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.fragment_set_target, container, false);
    }

    @Override
    public void onViewInflated(View root) {
        super.onViewInflated(root);
        // The float cast applies before each division, so a height of 175 gives 1.75 rather than
        // an integer 1. Height divided by 100 and weight divided by 2 go to
        // CommonUtils.divideBySquare, and updateBmiView treats the result as the BMI.
        bmiValue = CommonUtils.divideBySquare((float) AppSettings.getInstance().getHeight() / 100, (float) AppSettings.getInstance().getWeight() / 2);
        updateBmiView(bmiValue);

        targetSteps = AppSettings.getInstance().getTargetSteps();
        // A value off the 1000 grid is cut down to the multiple below, so 7500 becomes 7000. The
        // result is then kept within 1000 to 20000, the picker's range.
        if (targetSteps % 1000 != 0) {
            targetSteps = targetSteps - targetSteps % 1000;
        }
        // The lower clamp also catches results that the rounding above pushes to zero or below.
        // For example, 500 becomes 0 and then 1000, and -1500 becomes -1000 and then 1000.
        if (targetSteps < 1000) {
            targetSteps = 1000;
        } else if (targetSteps > 20000) {
            targetSteps = 20000;
        }

        // The range and step match the clamping above, so setValue always receives a value that
        // lies on the picker's grid.
        mTargetPicker.setMaxValue(20000);
        mTargetPicker.setMinValue(1000);
        mTargetPicker.setStep(1000);
        mTargetPicker.setValue(targetSteps);
        mTargetPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        // The listener only records the value; nothing is sent until the title bar's end button is
        // pressed.
        mTargetPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector numberPicker, int oldVal, int newVal) {
                Logger.generalLog.debug(TAG, "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                SetTargetFragment.this.targetSteps = newVal;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the base fragment's automatic event registration, which onEventMainThread
        // relies on to receive the watch's replies.
        setAutoRegisterEvent(true);
    }

    /**
     * Handles only the two replies to the set-target command and ignores every other target.
     * Success finishes the host activity. Failure keeps the screen open with the chosen value, so
     * the user can press the button again.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_SET_TARGET_RESP: {
                DialogUtils.dismissDialog(progressDialog);
                getActivity().finish();
                break;
            }
            case WATCH_SET_TARGET_FAILED_RESP: {
                DialogUtils.dismissDialog(progressDialog);
                ToastUtils.showToastRes(getActivity(), R.string.set_target_failed);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up on every resume, so the click listener always reads the current targetSteps
        // field.
        mTitleBar.setTitle(getString(R.string.my_watch_set_target), false);
        mTitleBar.setTitleEndButtonText(getString(R.string.util_common_complete));
        mTitleBar.setTitleEndButtonTextColor(Color.WHITE);
        mTitleBar.setTitleEndButtonDrawable(null);
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleEndButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the stored target. When the watch is not authed, a changed
                // target does nothing: no dialog appears and the screen stays open.
                if (targetSteps != AppSettings.getInstance().getTargetSteps()){
                    if (WatchManager.getInstance().isAuthed()){
                        Logger.generalLog.debug(TAG, "WATCH_SET_TARGET mTarget = " + targetSteps);
                        // Uses the lib.util DialogUtils to show the dialog, while the reply
                        // handler uses the command package's DialogUtils to dismiss it. The false
                        // argument is passed through to that helper.
                        progressDialog = net.veltalio.watch.lib.util.DialogUtils.showLoadingDialog(getActivity(), getString(R.string.set_target_setting), false);
                        // Wraps the command and the new target in a RequestEvent inside a
                        // QueueCommandEvent. The result comes back later as a MessageEvent.
                        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, targetSteps)));
                    }
                }else{
                    SetTargetFragment.this.getActivity().finish();
                }
            }
        });
        mTitleBar.refresh();

    }


}
