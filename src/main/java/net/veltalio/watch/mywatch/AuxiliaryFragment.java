/*
 * Settings screen for auxiliary watch features: turning off the watch's Bluetooth, high-accuracy
 * step mode, step correction and two linked activities, plus, in alpha builds only, a lab section
 * with vibration time, live temperature, a Bluetooth power-save switch and multi-hand timing. User
 * actions post a QueueCommandEvent that wraps a RequestEvent onto the EventBus, often after
 * opening a blocking loading dialog that is kept in mWaitDialog. The watch's replies come back as
 * MessageEvents in onEventMainThread. That handler dismisses the dialog, shows a toast and, on
 * failure, resets the affected switch from the stored settings.
 */
package net.veltalio.watch.mywatch;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.mywatch.multihandtiming.AdjustMultiHandTimeActivity;
import net.veltalio.watch.widget.CommonListItem;
import net.veltalio.watch.widget.CommonSwitchButtonListItem;

public class AuxiliaryFragment extends BaseFragment {

    public static final String TAG = AuxiliaryFragment.class.getSimpleName();

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.btSwitchListItem)
    CommonSwitchButtonListItem mBtSwitchListItem;

    @Bind(R.id.weChat)
    CommonListItem mWeChat;

    @Bind(R.id.temp)
    CommonListItem mTemp;

    @Bind(R.id.lab)
    LinearLayout mLab;

    @Bind(R.id.accurateStepSwitch)
    CommonSwitchButtonListItem accurateStepSwitch;

    @Bind(R.id.others)
    TextView mOthers;

    @Bind(R.id.vibration)
    CommonListItem mVibration;

    @Bind(R.id.multiHandTiming)
    CommonListItem mMultiHandTiming;

    @Bind(R.id.blePowerSaveSwitch)
    CommonSwitchButtonListItem blePowerSaveSwitch;

    @Bind(R.id.stepCorrect)
    CommonListItem stepCorrect;

    /**
     * Holds only the most recently opened loading dialog; each action overwrites it, and every
     * reply dismisses whatever dialog it currently holds.
     */
    private Dialog mWaitDialog;

    /**
     * The power-save value last requested. It is written to AppSettings only when the success
     * reply arrives, so the stored value stays the last one the watch confirmed, which the failure
     * path then restores.
     */
    private boolean mPendingBlePowerSave;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragement_auxiliary, container, false);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        // 初始化标题
        mTitleBar.setTitle(getString(R.string.set_auxiliary_functions), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleStartButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        mWeChat.setArrowDisplay(true);
        mWeChat.setTitleAndInfo(getString(R.string.wechat_sports), null);
        // The Bluetooth switch starts as on exactly when the watch is authed. Its listener is
        // attached afterwards, so this initial state never sends a command.
        mBtSwitchListItem.setCheckUpdate(WatchManager.getInstance().isAuthed());
        mBtSwitchListItem.setTexts(getString(R.string.watch_bluetooth_switch), getString(R.string.watch_bluetooth_switch_info));
        mBtSwitchListItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching off while authed does anything; switching on, or any toggle while
                // not authed, sends nothing and leaves the switch as the user set it.
                if (WatchManager.getInstance().isAuthed() && !isChecked) {
                    mWaitDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.watch_ble_closeing), false);
                    EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_CLOSE_BLE)));
                }
            }
        });
        accurateStepSwitch.setTexts(getString(R.string.high_accuracy_switch), getString(R.string.high_accuracy_switch_info));
        // Stored step mode 1 shows the switch as on; any other value shows it as off.
        accurateStepSwitch.setCheckUpdate(AppSettings.getInstance().getStepMode() == 1);
        accurateStepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (WatchManager.getInstance().isAuthed()) {
                    mWaitDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.setting_please_wait), false);
                    // Sends 1 for on and 0 for off. The switch keeps the new position unless a
                    // failure reply restores it from the stored step mode.
                    EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_STEP_MODE, new int[]{isChecked ? 1 : 0})));
                }
            }
        });
        stepCorrect.setArrowDisplay(true);
        stepCorrect.setTitleAndInfo(getString(R.string.set_step_correct), null);

        // The lab views are only set up in alpha builds; otherwise the section is hidden and its
        // items keep their layout defaults.
        if (!BaseApp.getInstance().isAlphaBuild()) {
            mLab.setVisibility(View.GONE);
        } else {
            mLab.setVisibility(View.VISIBLE);
            mVibration.setArrowDisplay(true);
            int vibrateTime = AppSettings.getInstance().getVibrationTime();
            // A stored vibration time of 0 is treated as unset. It is replaced with 1000 and
            // saved, so the info line and later reads both see 1000.
            if (vibrateTime == 0) {
                vibrateTime = 1000;
                AppSettings.getInstance().setVibrationTime(vibrateTime);
            }
            mTemp.setArrowDisplay(true);
            mTemp.setTitleAndInfo("实时温度", null);
            mVibration.setTitleAndInfo(getString(R.string.vibration_time_title), getString(R.string.vibration_time, vibrateTime));
            blePowerSaveSwitch.setTexts("蓝牙省电开关", "打开后手表蓝牙在静止且没有数据传输时会自动关闭");
            blePowerSaveSwitch.setCheckUpdate(AppSettings.getInstance().isBlePowerSaveOn());
            // Attached after the initial state is set, so restoring the stored value does not send
            // a request.
            blePowerSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (WatchManager.getInstance().isAuthed()) {
                        // The preference is saved once the watch confirms the change.
                        mPendingBlePowerSave = isChecked;
                        mWaitDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.setting_please_wait), false);
                        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_BLE_POWER_SAVE_SWITCH, new int[]{isChecked ? 1 : 0})));
                    }
                }
            });
            mMultiHandTiming.setArrowDisplay(true);
            mMultiHandTiming.setTitleAndInfo("多指针校准", null);
        }
    }

    @OnClick(R.id.stepCorrect)
    void onClickStepCorrect() {
        //判断这一个小时内是否已经校准过了
        long nowTime = System.currentTimeMillis();
        long lastTime = AppSettings.getInstance().getLastStepCorrectTime();
        DateUtils.isSameHour(nowTime, lastTime);
        // The correction is sent only when the last recorded correction time falls in a different
        // hour from now. Within the same hour the success toast is shown and nothing is sent to
        // the watch.
        if (!DateUtils.isSameHour(nowTime, lastTime)) {
            mWaitDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.watch_step_correct_setting), false);
            EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_STEP_CORRECT)));
        } else {
            ToastUtils.showToastRes(getActivity(), R.string.watch_step_correct_success);
        }
    }

    @OnClick(R.id.vibration)
    void onClickVibration() {
        net.veltalio.watch.command.DialogUtils.showSingleNumSelectDialog(getActivity(), R.string.vibration_time_title, R.string.vibration_time_unit,
                1000, 2000, 50, 50, new net.veltalio.watch.command.DialogUtils.ValueSelectListener() {
                    @Override
                    public void onValueSelected(int value) {
                        // A selected value of 0 sends nothing. No loading dialog is opened here,
                        // so the reply handler's dismiss acts on whatever mWaitDialog last held.
                        if (value != 0) {
                            EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_VIB_TIME, new int[]{value})));
                        }
                    }
                });
    }

    @OnClick(R.id.temp)
    void onClickTemp() {
        // Opens no dialog; the reply is decoded and shown as a toast in the
        // WATCH_GET_REALTIME_TEMP_RESP case.
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_REALTIME_TEMP)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the base class's automatic event registration, which the onEventMainThread
        // handler below depends on to receive replies.
        setAutoRegisterEvent(true);
        // Posted before the view exists. Its reply, WATCH_GET_STEP_MODE_RESP, is ignored by the
        // handler, and the switch takes its state from AppSettings when the view is inflated.
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_STEP_MODE)));
    }

    // ===========微信运动界面========
    @OnClick(R.id.weChat)
    void onClickWeChatSports() {
        Intent intent = new Intent();
        // Only the component is set from the activity's base context; the launch itself goes
        // through the fragment's startActivity.
        intent.setClass(getActivity().getBaseContext(), WeChatSportsActivity.class);
        startActivity(intent);
    }

    //多指针校准
    @OnClick(R.id.multiHandTiming)
    void onClickMultiHandTiming() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getBaseContext(), AdjustMultiHandTimeActivity.class);
        startActivity(intent);
    }

    /**
     * Called on the main thread for each watch reply; cases not listed here fall out of the switch
     * untouched.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_SET_STEP_MODE_FAIL_RESP:
                ToastUtils.showToastRes(getActivity(), R.string.set_step_mode_failed);
                DialogUtils.dismissDialog(mWaitDialog);
                // Restores the switch from the stored step mode, undoing the position the user
                // chose.
                accurateStepSwitch.setCheckUpdate(AppSettings.getInstance().getStepMode() == 1);
                break;
            case WATCH_SET_STEP_MODE_RESP:
            // Vibration-time success shares the step-mode success toast text.
            case WATCH_SET_VIB_TIME_RESP:
                ToastUtils.showToastRes(getActivity(), R.string.set_step_mode_succeed);
                DialogUtils.dismissDialog(mWaitDialog);
                break;
            case WATCH_SET_VIB_TIME_FAILED_RESP:
                ToastUtils.showToastRes(getActivity(), R.string.set_step_mode_failed);
                DialogUtils.dismissDialog(mWaitDialog);
                break;
            case WATCH_SET_BLE_POWER_SAVE_SWITCH_RESP:
                // The confirmed value is saved here, the only place mPendingBlePowerSave reaches
                // AppSettings.
                AppSettings.getInstance().setBlePowerSaveOn(mPendingBlePowerSave);
                ToastUtils.showToast(getActivity(), "设置蓝牙省点开关成功！");
                DialogUtils.dismissDialog(mWaitDialog);
                break;
            case WATCH_SET_BLE_POWER_SAVE_SWITCH_FAILED_RESP:
                DialogUtils.dismissDialog(mWaitDialog);
                // The stored value was not updated for this request, so the switch returns to the
                // last confirmed state.
                blePowerSaveSwitch.setCheckUpdate(AppSettings.getInstance().isBlePowerSaveOn());
                break;
            case WATCH_GET_STEP_MODE_RESP:
            case WATCH_GET_VIB_TIME_FAILED_RESP:
                break;
            case WATCH_GET_VIB_TIME_RESP:
                // The info line is rebuilt from AppSettings rather than from the reply bytes.
                mVibration.setTitleAndInfo(getString(R.string.vibration_time_title), getString(R.string.vibration_time, AppSettings.getInstance().getVibrationTime()));
                break;
            case WATCH_CLOSE_BLE_RESP:
                DialogUtils.dismissDialog(mWaitDialog);
                ToastUtils.showToastRes(getActivity(), R.string.watch_ble_close_success);
                // After Bluetooth is closed the screen is popped, matching the title bar's back
                // button.
                getFragmentManager().popBackStack();
                break;
            case WATCH_CLOSE_BLE_FAIL_RESP:
                DialogUtils.dismissDialog(mWaitDialog);
                ToastUtils.showToastRes(getActivity(), R.string.watch_ble_close_failed);
                // Re-syncs the switch with the current authed state, putting it back on if the
                // watch is still authed.
                mBtSwitchListItem.setCheckUpdate(WatchManager.getInstance().isAuthed());
                break;
            case WATCH_GET_REALTIME_TEMP_RESP:
                // Only the first two bytes of the payload are decoded into the temperature value
                // shown in the toast.
                byte[] tmpByte = ByteUtils.copyRange(event.bytes, 0, 2);
                double temp1 = CommonUtils.decodeSignedFraction(tmpByte);
                ToastUtils.showToast(getActivity(), "temp1:" + temp1);
                break;
            case WATCH_SET_STEP_CORRECT_RESP:
                DialogUtils.dismissDialog(mWaitDialog);
                // A flag of 1 reports success; any other value shows the failure toast.
                int flag = ByteUtils.bytesToInt(event.bytes);
                if (flag == 1) {
                    ToastUtils.showToastRes(getActivity(), R.string.watch_step_correct_success);
                } else {
                    ToastUtils.showToastRes(getActivity(), R.string.watch_step_correct_failed);
                }
                break;
            case WATCH_SET_STEP_CORRECT_FAILED_RESP:
                DialogUtils.dismissDialog(mWaitDialog);
                ToastUtils.showToastRes(getActivity(), R.string.watch_step_correct_failed);
                break;
        }
    }

}
