/*
 * Shows a two-option radio list for the watch power mode and asks the watch to switch when the
 * user picks the other option. onCreate builds the adapter with the saved mode preselected,
 * onViewInflated attaches it, and each StateChangedEvent redraws it. Auto event registration is
 * turned on in onCreate. A pick only acts while WatchManager reports an authed watch, and the
 * command is queued as an event on EventBus.
 */
package net.veltalio.watch.mywatch;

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
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.StateChangedEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.TitleBarLayout;

public class PowerModeFragment extends BaseFragment {
    public static final String TAG = "PowerModeFragment";

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.listView)
    ListView mList;

    private RadioListAdapter modeAdapter;

    // 列表项 id 为 key：普通模式、低功耗模式
    private static SparseArray<RadioListAdapter.Option> modeItems = new SparseArray<RadioListAdapter.Option>(2);

    static {
        // Ascending key order puts the normal-mode option first in the SparseArray and the
        // low-mode option second.
        modeItems.put(-70385664, new RadioListAdapter.Option(R.string.power_mode_normal, R.string.power_mode_normal_tip));
        modeItems.put(-70385663, new RadioListAdapter.Option(R.string.power_mode_low, R.string.power_mode_low_tip));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dial_mode, container, false);
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        // modeAdapter is created in onCreate, which runs before the view is inflated, so it is
        // already set here.
        mList.setAdapter(modeAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without an authed watch, the tap changes neither the selection nor the stored
                // mode.
                if (WatchManager.getInstance().isAuthed()) {
                    modeAdapter.setSelectedIndex(position);
                    // A command is queued only when the tapped index differs from the stored mode.
                    // For example, stored mode 1 and a tap on row 0 queue WATCH_SET_MODE with 0
                    // and the saved level, while tapping the current row sends nothing. The stored
                    // mode itself is not written here.
                    if (AppSettings.getInstance().getPowerMode() != modeAdapter.getSelectedIndex()) {
                        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_MODE, modeAdapter.getSelectedIndex(), AppSettings.getInstance().getPowerModeLevel())));
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAutoRegisterEvent(true);
        // Stored mode 0 preselects row 0; any other stored value preselects row 1.
        modeAdapter = new RadioListAdapter(getActivity(), modeItems, AppSettings.getInstance().getPowerMode() == 0 ? 0 : 1);
    }

    /**
     * Redraws the list on each StateChangedEvent, so the radio rows are refreshed after each
     * reported state change.
     */
    public void onEventMainThread(StateChangedEvent e) {
        if (Logger.enabled) {
            Logger.generalLog.debug(TAG, "onNewState: state=" + e.state);
        }

        modeAdapter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mTitleBar.setTitle(getString(R.string.my_watch_power_mode), true);
        mTitleBar.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Logger.enabled) Logger.generalLog.debug(TAG, "onStop");
    }

}
