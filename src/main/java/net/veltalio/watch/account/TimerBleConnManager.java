/*
 * Runs a periodic java.util.Timer that is started in init and cancelled in release. It first fires
 * 10 s after start and then every 5 minutes. Each tick may check for app updates every 2 hours and
 * reset an OTA whose status reads 1. Then, if Bluetooth is on and a device address is stored, it
 * either posts a ConnectWatchEvent when not authed or chooses a watch action. That action is a
 * time sync every 48 hours or after a time-zone change; otherwise it queries the server status
 * every 4 hours. Sync times persist in AppSettings, while lastSyncTime and failCount live in
 * fields used only by the timer thread.
 */
package net.veltalio.watch.account;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.TimeZoneChangedEvent;
import net.veltalio.watch.event.ConnectWatchEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.OtaProgressEvent;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.ota.OtaUpdateManager;
import net.veltalio.watch.ota.UpdateManager;
import net.veltalio.watch.user.UserManager;

import rx.Observer;
import rx.schedulers.Schedulers;

public class TimerBleConnManager extends BaseManager {

    private static final String TAG = "";
    private final Object lock = new Object();
    private static volatile TimerBleConnManager instance;

    /**
     * In memory only, so the first tick after each start runs the update check.
     */
    private long lastSyncTime = 0;

    private Timer timer = null;
    /**
     * Counts consecutive ticks that see OTA status 1.
     */
    private int failCount = 0;

    public static TimerBleConnManager getInstance() {
        if (instance == null) {
            // 多个线程同时检查，保证只有一个线程能够新建对象，提高效率
            synchronized (TimerBleConnManager.class) {
                if (instance == null) {
                    Logger.generalLog.warn(TAG, "new a TimerBleConnManager instance");
                    instance = new TimerBleConnManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean init() {
        boolean result = super.init();
        startConnTimer();
        return result;
    }

    @Override
    public void release() {
        if (Logger.enabled) Logger.generalLog.warn(TAG, "release");
        stopConnTimer();
        super.release();
    }

    /**
     * Creates a new Timer each call; stopConnTimer should run before any restart.
     */
    private void startConnTimer() {
        Logger.generalLog.warn(TAG, "startstartConnTimerConnTimer");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BusEvent event;
                long currentTime = System.currentTimeMillis();
                // 2*3600*1000 = 7200000 ms. The update check runs before the Bluetooth checks, so
                // it happens even with Bluetooth off.
                if (lastSyncTime == 0 || currentTime - lastSyncTime >= 2 * 3600 * 1000) {
                    lastSyncTime = currentTime;
                    Logger.generalLog.warn(TAG, "startConnTimer2");
                    checkAppUpdate();
                }

                if (OtaUpdateManager.getInstance().getStatus() == 1) {
                    ++failCount;
                } else {
                    failCount = 0;
                }
                // With a threshold of 1, the first tick that sees status 1 resets the counter,
                // calls updateOta(-1) and posts OtaProgressEvent(5, 0).
                if (failCount >= 1) {
                    failCount = 0;
                    WatchManager.getInstance().updateOta(-1);
                    EventBus.post(new OtaProgressEvent(5, 0));
                }
                // From here on nothing is posted unless Bluetooth is on and a device address is
                // saved.
                if (!CommonUtils.isBluetoothEnabled()) {
                    return;
                }
                String mDeviceAddress = AppSettings.getInstance().getDeviceAddress();
                if (mDeviceAddress == null) {
                    return;
                }

                // Not authed: a ConnectWatchEvent is posted at the end of the tick.
                if (!WatchManager.getInstance().isAuthed()) {
                    Logger.generalLog.warn(TAG, "startConnTimer BleConnWatchCtrlEvent");
                    event = new ConnectWatchEvent();
                } else {
                    // Values below 100 count as unset and are seeded with now, so the first time
                    // sync waits a full 48 hours.
                    if (AppSettings.getInstance().getLastTimingTime() < 100) {
                        AppSettings.getInstance().setLastTimingTime(currentTime);
                    }
                    Calendar calendar = Calendar.getInstance();
                    // ZONE_OFFSET is the raw offset in ms and excludes daylight saving, so a DST
                    // switch is not seen as a zone change. For example, UTC+8 gives 28800000.
                    int zone = calendar.get(Calendar.ZONE_OFFSET);
                    // 0 counts as unset. In a UTC+0 zone it stays 0 and is simply rewritten with 0
                    // on each tick.
                    if (AppSettings.getInstance().getTimeZoneOffset() == 0) {
                        AppSettings.getInstance().setTimeZoneOffset(zone);
                    }
                    Logger.generalLog.warn(TAG, "zone = " + zone);

                    // The SN request is posted at once, separate from the event chosen below.
                    if (AppSettings.getInstance().getSn() == null) {
                        Logger.generalLog.warn(TAG, "The sn is null!");
                        event = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_PCBA_SN));
                        EventBus.post(event);
                    }
                    // 48*3600*1000 = 172800000 ms, which still fits in an int. A due time sync
                    // takes priority over the zone check.
                    if (currentTime > AppSettings.getInstance().getLastTimingTime() + 48 * 3600 * 1000) {
                        Logger.generalLog.warn(TAG, "It's time to timing!");
                        CommonUtils.logIfEnabled("It's time to timing!", true, "timingLog.txt");
                        AppSettings.getInstance().setLastTimingTime(currentTime);
                        event = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SYNC_SYSTEM_TIME));
                    } else if (AppSettings.getInstance().getTimeZoneOffset() == zone){
                        if (currentTime > AppSettings.getInstance().getLastStatusSyncTime() + 4 * 3600 * 1000) {
                            Logger.generalLog.warn(TAG, "It's time to sync active status!");
                            CommonUtils.logIfEnabled("It's time to sync active status!", true, "timingLog.txt");
                            AppSettings.getInstance().setLastStatusSyncTime(currentTime);
                            // lastStatusSyncTime is set before the reply arrives, and onError is
                            // empty, so a failed query waits another 4 hours (14400000 ms).
                            UserManager.getInstance().queryStatus(WatchManager.getInstance().getPcbaSn())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                @Override
                                public void onCompleted() {

                                }
                                @Override
                                public void onError(Throwable e) {
                                }
                                @Override
                                public void onNext(Object o) {
                                    handleStatus((String)o);
                                }

                                private void handleStatus(String status) {
                                    // Either server status resets the watch by queuing
                                    // WATCH_SET_INACTIVATE_STATUS with false and an empty argument
                                    // array.
                                    if (TextUtils.equals(status, "inactive") || TextUtils.equals(status, "unregister")) {
                                        // 此时将手表状态重置为未激活;
                                        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_INACTIVATE_STATUS, false, new int[0])));
                                        Logger.generalLog.warn(TAG, "反激活手表成功！");
                                        CommonUtils.logIfEnabled("inactive success!", true, "timingLog.txt");
                                    }
                                }
                            });
                        }
                        return;
                    } else {
                        // Zone changed: announce it, store the new offset so later ticks compare
                        // against it, and resync the watch clock.
                        Logger.generalLog.warn(TAG, "The time zone has changes!");
                        CommonUtils.logIfEnabled("The time zone has changes!", true, "timingLog.txt");
                        EventBus.post(new TimeZoneChangedEvent());
                        AppSettings.getInstance().setTimeZoneOffset(zone);
                        event = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SYNC_SYSTEM_TIME));
                    }
                }
                // Each path that reaches here has set event to a ConnectWatchEvent or a time-sync
                // command.
                EventBus.post(event);
            }
        }, 10*1000, 5*60*1000);
    }

    /**
     * Google Play builds skip the self-update check.
     */
    private void checkAppUpdate() {
        if (!BaseApp.getInstance().isGooglePlayBuild()) {
            UpdateManager.getInstance().checkUpdate(false);
        }
    }

    /**
     * Nulls the field, so a second call does nothing.
     */
    public void stopConnTimer() {
        if (timer != null) {
            Logger.generalLog.warn(TAG, "stopConnTimer");
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }
}
