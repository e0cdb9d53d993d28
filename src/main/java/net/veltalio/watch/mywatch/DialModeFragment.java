/*
 * Screen that lets the user choose between two dial modes in a radio list. onCreate builds the
 * adapter with the starting index taken from the stored dial mode. A tap, when no OTA is running
 * and the watch is authed, selects the entry. If that entry differs from the stored mode, a
 * loading dialog opens and a WATCH_SET_MODE request is queued with the stored power mode and the
 * new index. Replies dismiss the dialog and, on failure, restore the selection; state-change
 * events refresh the list.
 */
package net.veltalio.watch.mywatch;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.adapter.RadioListAdapter;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.StateChangedEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;

public class DialModeFragment extends BaseFragment {
    public static final String TAG = DialModeFragment.class.getSimpleName();

    @Bind(R.id.listView)
    ListView mList;

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    private RadioListAdapter adapter;

    private Dialog mWaitDialog = null;

    /**
     * Two options, one per dial mode. The click handler works with list positions from the
     * adapter, not with these keys.
     */
    private static SparseArray<RadioListAdapter.Option> modeInfos = new SparseArray<>(2);
    static {
        modeInfos.put(-70385664, new RadioListAdapter.Option(R.string.dial_mode_query, R.string.dial_mode_query_tip));
        modeInfos.put(-70385663, new RadioListAdapter.Option(R.string.dial_mode_roll, R.string.dial_mode_roll_tip));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dial_mode, container, false);
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        // The adapter is built in onCreate, which runs before the view is inflated, so it is set
        // by now.
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When isOtaRunning() returns true, the tap is ignored after a toast.
                if (WatchManager.getInstance().isOtaRunning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                    return;
                }
                if (WatchManager.getInstance().isAuthed()) {
                    // The selection moves before the watch replies; a failure reply moves it back.
                    adapter.setSelectedIndex(position);
                    // Re-tapping the mode already stored sends nothing and opens no dialog.
                    if (AppSettings.getInstance().getDialMode() != adapter.getSelectedIndex()) {
                        mWaitDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.dial_mode_setting), false);
                        // The power mode is passed through unchanged from settings, so only the
                        // dial mode changes.
                        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_MODE, AppSettings.getInstance().getPowerMode(), adapter.getSelectedIndex())));
                    }
                }

            }
        });
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        // Any stored dial mode other than 0 starts on index 1; for example, a stored 0 selects
        // index 0 and a stored 1 selects index 1.
        adapter = new RadioListAdapter(getActivity(), modeInfos, AppSettings.getInstance().getDialMode() == 0 ? 0 : 1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 初始化标题
        mTitleBar.setTitle(getString(R.string.my_watch_dial_mode), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
    }


    @Override
    public void onStop() {
        super.onStop();
    }



    public void onEventMainThread(StateChangedEvent event) {
        if (Logger.enabled) Logger.generalLog.debug(TAG, "onNewState: state=" + event.state);
        // Any watch state change redraws the list through the adapter.
        adapter.refresh();
    }

    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_SET_MODE_FAILED_RESP:
                // Uses the stored dial mode directly as the index. Without a break, this case
                // falls through so the dialog is dismissed on failure as well as success.
                adapter.setSelectedIndex(AppSettings.getInstance().getDialMode());
                ToastUtils.showToastRes(getActivity(), R.string.dial_mode_set_failed);
            case WATCH_SET_MODE_RESP:
                DialogUtils.dismissDialog(mWaitDialog);
                break;
        }
    }
}
