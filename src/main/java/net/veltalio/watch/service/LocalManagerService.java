/*
 * Keeps the watch link and helper managers alive while the app runs, and stops the app side three
 * minutes after it goes to the background. onCreate initialises WatchManager and
 * TimerBleConnManager, asks over EventBus for a watch connection and an app list reload, and
 * listens for system time changes. Application stop, start and destroy events arrive through
 * EventBus. Stop takes a partial wake lock and schedules a delayed stop message on a Handler on
 * the service's thread, start cancels that message, and destroy stops the service unless an OTA
 * update is running. The subscription and wakeLock fields are guarded by synchronized(this).
 */
package net.veltalio.watch.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import net.veltalio.watch.account.AppInfoManager;
import net.veltalio.watch.account.NotifyManager;
import net.veltalio.watch.account.TimerBleConnManager;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.event.ReloadAppListEvent;
import net.veltalio.watch.event.ConnectWatchEvent;
import net.veltalio.watch.lib.base.BaseService;
import net.veltalio.watch.lib.event.OnApplicationDestroyCtrlEvent;
import net.veltalio.watch.lib.event.OnApplicationStartCtrlEvent;
import net.veltalio.watch.lib.event.OnApplicationStopCtrlEvent;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.receiver.TimeSetReceiver;

import rx.Subscription;

public final class LocalManagerService extends BaseService implements Handler.Callback {
    private static final String TAG = LocalManagerService.class.getSimpleName();

    /**
     * Created in onCreate on the service's thread; it delivers the delayed stop message back to
     * handleMessage.
     */
    private Handler handler;

    private final int pid;

    private Subscription subscription;

    private WatchManager watchManager;
    private TimerBleConnManager timerBleConnManager;
    private AppInfoManager appInfoManager;

    private PowerManager.WakeLock wakeLock;

    private TimeSetReceiver timeSetReceiver;

    public LocalManagerService() {
        super();

        pid = android.os.Process.myPid();
    }

    /**
     * While an OTA update runs this returns at once, leaving the service and any pending messages
     * in place.
     */
    private void handleAppDestroy() {
        if (Logger.enabled)
            Logger.generalLog.warn(TAG, "onApplicationDestroy:");

        // While an OTA update runs, destroy is ignored and the service stays up.
        if (WatchManager.getInstance().isOtaRunning()) {
            return;
        }

        watchManager.release();
        synchronized (this) {
            // 352915712 = app start message, 352915713 = app stop message
            for (int what = 352915712; what <= 352915713; what++) {
                // Clears both the start and stop messages so none fires after stopSelf.
                handler.removeMessages(what);
            }
        }

        stopSelf();
    }


    private void handleAppStart() {
        if (Logger.enabled)
            Logger.generalLog.warn(TAG, "onApplicationStart:");

        synchronized (this) {
            if (this.subscription != null) {
                return;
            }

        }
    }

    private void handleAppStop() {
        if (Logger.enabled)
            Logger.generalLog.warn(TAG, "onApplicationStop:");

        // The wake lock is released first, so it is dropped even when there is no subscription.
        releaseWakeLock();

        synchronized (this) {
            if (subscription == null) {
                return;
            }

            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Takes at most one partial wake lock, with no timeout; a second call while one is held does
     * nothing. Handler delays count uptime, which halts in deep sleep, so the lock lets the
     * three-minute stop message fire on time.
     */
    private void acquireWakeLock() {
        synchronized (this) {

            if (wakeLock != null) {
                return;
            }

            if (Logger.enabled) {
                Logger.generalLog.warn(TAG, "acquireWakeLock:");
            }

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Once the lock is gone, further calls return early instead of releasing it again.
     */
    private void releaseWakeLock() {
        synchronized (this) {

            if (wakeLock == null) {
                return;
            }


            if (Logger.enabled) {
                Logger.generalLog.warn(TAG, "releaseWakeLock:");
            }

            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * Only the stop message is handled; any other value is logged in hex and false is returned, so
     * the Handler's own handleMessage still runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            // app stop message
            case 352915713:
                handleAppStop();
                return true;
            default:
                Logger.generalLog.warn(TAG, "handleMessage: Unknown msg=" + Integer.toHexString(msg.what));
                break;
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.generalLog.warn(TAG, "onCreate");

        handler = new Handler(this);

        EventBus.register(this);

        watchManager = WatchManager.getInstance();
        watchManager.init();

        EventBus.post(new ConnectWatchEvent());

        timerBleConnManager = TimerBleConnManager.getInstance();
        timerBleConnManager.init();

        appInfoManager = AppInfoManager.getInstance();

        EventBus.postSticky(new ReloadAppListEvent());

        timeSetReceiver = new TimeSetReceiver();
        registerReceiver(timeSetReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the wake lock and subscription before the managers are released.
        handleAppStop();

        watchManager.release();

        appInfoManager.release();

        timerBleConnManager.release();

        EventBus.unregister(this);

        unregisterReceiver(timeSetReceiver);
    }


    /**
     * A pending stop is carried out now instead of firing after destruction; handleAppDestroy then
     * removes the message.
     */
    public void onEvent(OnApplicationDestroyCtrlEvent event) {
        if (Logger.enabled)
            Logger.secondLog.debug(TAG, "onEvent: " + event);

        if (handler.hasMessages(352915713)) {
            handleAppStop();
        }

        handleAppDestroy();
    }

    public void onEvent(OnApplicationStartCtrlEvent event) {
        if (Logger.enabled)
            Logger.secondLog.debug(TAG, "onEvent: " + event);

        // Returning to the foreground drops the wake lock. If the stop is still pending,
        // cancelling it is enough; otherwise the app had already stopped and is started again.
        releaseWakeLock();

        if (handler.hasMessages(352915713)) {
            handler.removeMessages(352915713);
        } else {
            handleAppStart();
        }
    }

    public void onEvent(OnApplicationStopCtrlEvent event) {
        if (Logger.enabled)
            Logger.secondLog.debug(TAG, "onEvent: " + event);

        // The CPU stays awake until the delayed stop runs or the app returns, and each new stop
        // event restarts the 180000 ms countdown rather than adding a second message.
        acquireWakeLock();

        // stop the app after three minutes in the background
        handler.removeMessages(352915713);
        handler.sendEmptyMessageDelayed(352915713, 180000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.thirdLog.debug(TAG, "onStartCommand(Intent intent, int flags, int startId)");

        // A null intent carries no extras, so it goes straight to the superclass.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        String packageName = intent.getStringExtra("package_name");
        String notificationSender = intent.getStringExtra("broadcast_receiver");

        // The two extras are checked separately, so one intent can trigger both notification
        // handling and phone event handling.
        if (!TextUtils.isEmpty(packageName))
            NotifyManager.getInstance().onNotificationPosted(packageName);
        if (!TextUtils.isEmpty(notificationSender))
            NotifyManager.getInstance().handlePhoneEvent(intent);

        return super.onStartCommand(intent, flags, startId);
    }
}
