/*
 * Lets the user choose between two step modes on the watch, 0 for the balance scheme and 1 for
 * high performance, marked with a tick on two list items. onCreate reads stepMode from AppSettings
 * before the view exists. onViewInflated then fills in the texts and draws the tick. Tapping the
 * unselected item shows a loading dialog, moves the tick and updates stepMode straight away, then
 * queues WATCH_SET_STEP_MODE with the new mode. The reply handler dismisses the dialog. On success
 * it pops this fragment; on failure it reloads stepMode from AppSettings and redraws the tick.
 */
package net.veltalio.watch.mywatch;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.CommonTickListItem;

public class StepModeChoiceFragment extends BaseFragment {

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.balanceSchemeListItem)
    CommonTickListItem balanceListItem;
    @Bind(R.id.highPerformanceModeListItem)
    CommonTickListItem highPerformanceListItem;

    /**
     * Assigned on each selection so the reply handler can dismiss the dialog that selection
     * opened.
     */
    private Dialog progressDialog;

    public static final String TAG = "StepModeChoiceFragment";
    /**
     * Holds 0 or 1 as sent to the watch; updateArrowDisplay shows any value other than 0 as high
     * performance.
     */
    private int stepMode = 0;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_watch_locationmode, container, false);
    }

    @Override
    protected void onViewInflated(View root) {
        super.onViewInflated(root);
        mTitleBar.setTitle(getString(R.string.set_location_mode), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
        // The back button pops this fragment from the back stack rather than finishing the
        // activity.
        mTitleBar.setTitleStartButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        balanceListItem.setTexts(getString(R.string.balance_scheme), getString(R.string.balance_scheme_info));
        highPerformanceListItem.setTexts(getString(R.string.high_performance_mode),
                getString(R.string.high_performance_mode_info));
        updateArrowDisplay();

    }

    /**
     * Shows exactly one tick: balance when stepMode is 0, otherwise high performance.
     */
    private void updateArrowDisplay() {
        if (stepMode == 0) {
            balanceListItem.setArrowDisplay(true);
            highPerformanceListItem.setArrowDisplay(false);
        } else {
            balanceListItem.setArrowDisplay(false);
            highPerformanceListItem.setArrowDisplay(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        // Read here, before the view is inflated, so onViewInflated can draw the tick from it.
        stepMode = AppSettings.getInstance().getStepMode();
    }

    /**
     * On failure, stepMode is restored from AppSettings because the click handlers already changed
     * it before the watch answered. This puts the tick back on the stored mode. Other event
     * targets are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_SET_STEP_MODE_RESP: {
                ToastUtils.showToastRes(getActivity(), R.string.set_step_mode_succeed);
                DialogUtils.dismissDialog(progressDialog);
                getFragmentManager().popBackStack();
                break;
            }
            case WATCH_SET_STEP_MODE_FAIL_RESP: {
                ToastUtils.showToastRes(getActivity(), R.string.set_step_mode_failed);
                DialogUtils.dismissDialog(progressDialog);
                stepMode = AppSettings.getInstance().getStepMode();
                updateArrowDisplay();
                break;
            }
            default:
                break;
        }
    }

    @OnClick(R.id.balanceSchemeListItem)
    void selectBalanceMode() {
        // Tapping the mode that is already selected does nothing, so no command or dialog is
        // created. Otherwise the UI and stepMode change before the reply arrives.
        if (stepMode != 0) {
            progressDialog = net.veltalio.watch.lib.util.DialogUtils.showLoadingDialog(getActivity(), getString(R.string.setting_please_wait), false);
            balanceListItem.setArrowDisplay(true);
            highPerformanceListItem.setArrowDisplay(false);
            stepMode = 0;
            EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_STEP_MODE, 0x0)));
        }
    }

    @OnClick(R.id.highPerformanceModeListItem)
    void selectHighPerformanceMode() {
        // Same flow as selectBalanceMode, with mode 1.
        if (stepMode != 1) {
            progressDialog = net.veltalio.watch.lib.util.DialogUtils.showLoadingDialog(getActivity(), getString(R.string.setting_please_wait), false);
            balanceListItem.setArrowDisplay(false);
            highPerformanceListItem.setArrowDisplay(true);
            stepMode = 1;
            EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_STEP_MODE, 0x1)));
        }
    }
}
