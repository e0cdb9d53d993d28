/*
 * Runs the watch scan screen. It checks Bluetooth and location permission, starts the wave
 * animation and posts the events that request a scan, then waits for results on the event bus.
 * startScanWatch and stopScanWatch switch the search button between a disabled, blank state during
 * a scan and an enabled retry state afterwards. Results arrive through the onEventMainThread
 * handlers, and each handler clears its sticky event before acting. onCreate must run before the
 * first scan, because it creates permissionChecker and resets BleScanManager; onViewInflated then
 * starts that first scan itself.
 */
package net.veltalio.watch.bindwatch;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.PermissionHelper;
import net.veltalio.watch.event.DisconnectWatchEvent;
import net.veltalio.watch.event.ScanMessageEvent;
import net.veltalio.watch.event.ScanStartedEvent;
import net.veltalio.watch.event.WatchFoundEvent;
import net.veltalio.watch.event.ScanStoppedEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.event.ScanRequestEvent;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.BannerItem;
import net.veltalio.watch.widget.WaterWaveView;

/**
 * Scan screen. A WatchFoundEvent received here saves the found watch and opens BindActivity, and a
 * ScanStoppedEvent only ends the scan.
 */
public class ScanFragment extends BaseFragment {
    public static final String TAG = ScanFragment.class.getSimpleName();
    @Bind(R.id.searchBtn)
    Button mSearchBtn;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.scanAnim)
    ImageView mScanAnim;
    @Bind(R.id.watchWave)
    WaterWaveView mWatchWave;
    @Bind(R.id.findWatchView)
    RelativeLayout mFindWatchView;
    Animation findAnim;
    Animation findAnimSecond;
    private PermissionHelper permissionChecker;
    /**
     * Taken from mScanAnim in onViewInflated. stopScanWatch dereferences it, so no stop may run
     * before the view is inflated.
     */
    private AnimationDrawable scanDrawable;
    private boolean ignoreNextResume;

    private void startScanWatch() {
        Logger.generalLog.debug(TAG, "startScanWatch");
        // Without Bluetooth the scan is not started, and the button keeps its current state and
        // text.
        if (!CommonUtils.isBluetoothEnabled()) {
            Logger.generalLog.debug(TAG, "startScanWatch 蓝牙未打开");
            ToastUtils.showToastRes(getActivity(), R.string.bind_open_bt_tip);
            return;
        }
        // When requestPermission returns false, this call ends without touching the scan UI.
        if (!permissionChecker.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }

        // Views left from an earlier result are cleared before the new scan.
        mFindWatchView.removeAllViews();
        mWatchWave.start();

        // Disabling the button blocks a second start while this scan runs; stopScanWatch enables
        // it again.
        updateSearchButton(false);
        Logger.generalLog.debug(TAG, "startScanWatch 开始扫描");

        // ScanStartedEvent is always posted before ScanRequestEvent(0).
        EventBus.post(new ScanStartedEvent());
        EventBus.post(new ScanRequestEvent(0));
    }

    private void updateSearchButton(boolean enabled) {
        if (enabled) {
            mSearchBtn.setEnabled(true);
            mSearchBtn.setText(R.string.bind_start_research);
        } else {
            mSearchBtn.setText("");
            mSearchBtn.setEnabled(false);
        }
    }

    private void stopScanWatch() {
        Logger.generalLog.debug(TAG, "stopScanWatch");
        updateSearchButton(true);
        mWatchWave.stop();
        if (scanDrawable.isRunning()) {
            scanDrawable.stop();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_scan, parent, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Drops any WatchFoundEvent still kept as sticky, so a record from an earlier scan does not
        // trigger binding as soon as this screen registers.
        EventBus.removeStickyEvent(WatchFoundEvent.class);

        // The cast requires the scanAnim view's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        scanDrawable = (AnimationDrawable) mScanAnim.getDrawable();
        findAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.watch_find_anim);
        findAnimSecond = AnimationUtils.loadAnimation(getActivity(), R.anim.watch_find_anim);

        mSearchBtn.setText(R.string.bind_start_search);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanWatch();
            }
        });
        // The scan starts on its own once the view is ready; the click listener only starts it
        // again.
        startScanWatch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // release() runs before init() on the shared instance, so each creation of this fragment
        // repeats that pair.
        BleScanManager.getInstance().release();
        BleScanManager.getInstance();
        BleScanManager.getInstance().init();
        // The first onResume follows creation, so DisconnectWatchEvent is posted only when the user returns
        // to this screen.
        ignoreNextResume = true;
        setAutoRegisterEvent(true);
        // permissionChecker is built here, before onViewInflated calls startScanWatch, which
        // dereferences it.
        permissionChecker = new PermissionHelper(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.generalLog.debug(TAG, "ScanFragment onDestroy");
    }

    public void onEventMainThread(ScanMessageEvent event) {
        ToastUtils.showToastRes(getContext(), event.messageRes);
    }

    public void onEventMainThread(WatchFoundEvent event) {
        // Removing the sticky copy stops this same watch from being handed to the screen again
        // later.
        EventBus.removeStickyEvent(event);
        // stopScanWatch runs first, so the button is already enabled again if the user comes back
        // from BindActivity.
        stopScanWatch();
        WatchManager.getInstance().saveDeviceInfo(event.getWatch().getMac(), event.getWatch().getModel());

        BannerItem banner = new BannerItem();
        banner.setTitle(event.getWatch().getMac());
        banner.setAddress(event.getWatch().getMac());
        banner.setModel(event.getWatch().getModel());
        Intent intent = new Intent();
        intent.setClass(getActivity(), BindActivity.class);
        Bundle bundle = new Bundle();
        //Bundle里面塞入你要传的对象，此对象必须经过序列化，否则会传递不了
        bundle.putSerializable("watchinfo", banner);
        //塞入到intent中
        intent.putExtras(bundle);
        // The MAC goes out as the banner title and address and as the "mac" extra.
        intent.putExtra("mac", event.getWatch().getMac());
        startActivity(intent);
    }

    /**
     * This handler removes the sticky event just as the WatchFoundEvent handler does, but no
     * binding follows. The screen only returns to its idle state.
     */
    public void onEventMainThread(ScanStoppedEvent event) {
        EventBus.removeStickyEvent(event);
        stopScanWatch();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ignoreNextResume) {
            // Every resume after the first posts DisconnectWatchEvent(true) before the title is
            // reset, for example on return from BindActivity.
            EventBus.post(new DisconnectWatchEvent(true));
        } else {
            ignoreNextResume = false;
        }
        mTitleBar.setTitle(getString(R.string.bind_search_watch), true);
        mTitleBar.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
