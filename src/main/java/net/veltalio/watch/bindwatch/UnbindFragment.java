/*
 * Shows the unbind screen, where one tap on the unbind text forgets the paired watch. The click
 * handler wipes the watch's stored identity and battery in AppSettings, marks the app unbound and
 * posts a DisconnectWatchEvent. It then resets the sync bookkeeping, shows a success toast and
 * closes the hosting activity. onResume sets the title bar each time the screen comes back.
 */
package net.veltalio.watch.bindwatch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.event.DisconnectWatchEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;

public class UnbindFragment extends BaseFragment {
    public static final String TAG = UnbindFragment.class.getSimpleName();
    @Bind(R.id.unbind)
    TextView mUnbind;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_unbind, parent, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        mUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MAC, name, version, serial and battery are all cleared and the unbound flag is
                // set before the disconnect event is posted.
                AppSettings.getInstance().setWatchMac((String)null);

                AppSettings.getInstance().setWatchName((String)null);

                AppSettings.getInstance().setWatchVersion((String)null);
                AppSettings.getInstance().setWatchSerial((String)null);
                AppSettings.getInstance().setWatchBattery(0);
                AppSettings.getInstance().setUnbound(true);

                EventBus.post(new DisconnectWatchEvent(true));

                // Sync time, count and watch state return to zero and needSync is set to true; all
                // of this happens after the event is posted.
                AppSettings.getInstance().setLastSyncTime(0L);
                AppSettings.getInstance().setSyncedDataCount(0);
                AppSettings.getInstance().setWatchState(0);
                AppSettings.getInstance().setNeedSync(true);

                ToastUtils.showToastRes(getActivity(), R.string.bind_unbind_success);
                // finish() closes the host activity, so the screen is left after a single unbind.
                // getActivity() must not be null at this point.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is applied again on every resume, not only once.
        mTitleBar.setTitle(getString(R.string.bind_unbind), true);
        mTitleBar.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
