/*
 * Forwards phone events and app notifications to the watch as WATCH_SEND_NOTIFY requests, each on
 * its own background thread. SMS and app notifications are forwarded only if the screen is off;
 * incoming calls only if the phone is still ringing after the configured delay. Each path waits 3
 * seconds, then posts a TimedQueueCommandEvent on EventBus if WatchManager reports authed.
 * Otherwise it polls once a second for up to two minutes, stamping the event with the time the
 * wait began. The singleton keeps no state of its own.
 */
package net.veltalio.watch.account;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.TimedQueueCommandEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.main.MainApp;

public class NotifyManager {

    private static final String TAG = "";
    private static final boolean DEBUG = Logger.enabled;

    private static NotifyManager instance;

    private NotifyManager() {
    }

    /**
     * Lazy singleton; the lock is taken on every call, not only on first creation.
     */
    public static NotifyManager getInstance() {
        synchronized (NotifyManager.class) {
            if (instance == null) {
                instance = new NotifyManager();
            }
            return instance;
        }
    }

    /**
     * Callers forward a message only when this returns false, so nothing is sent while the phone
     * screen is on.
     */
    private boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
        boolean isScreenOn = pm.isScreenOn();
        return isScreenOn;
    }

    /**
     * 短信和来电广播
     */
    public void handlePhoneEvent(Intent intent) {
        // "broadcast_receiver" carries the original broadcast action. A missing call_state
        // defaults to -1, which never equals CALL_STATE_RINGING, so the call branch returns early.
        String broadcast_receiver = intent.getStringExtra("broadcast_receiver");
        int call_state = intent.getIntExtra("call_state",-1);
        if (TextUtils.equals("android.provider.Telephony.SMS_RECEIVED", broadcast_receiver)) {
            boolean isScreenOn = isScreenOn(MainApp.getInstance());
            CommonUtils.logIfEnabled("sendNotify SMS isScreenOn = " + isScreenOn, true, "notifyLog.txt");

            // The screen is checked here, at receipt, not after the 3 s wait inside
            // sendWhenScreenOn.
            if (!isScreenOn && DndHelper.isFlagElevenEnabled()) {
                CommonUtils.logIfEnabled("sendNotify SMS2", true, "notifyLog.txt");
                sendWhenScreenOn(WatchCommand.WATCH_SEND_NOTIFY, DndHelper.bitAt(11));
            }
        } else if (TextUtils.equals("android.intent.action.PHONE_STATE", broadcast_receiver)) {
            // Only the ringing state is forwarded; offhook and idle broadcasts are ignored.
            if (call_state != TelephonyManager.CALL_STATE_RINGING) {
                return;
            }
            if (!DndHelper.isFlagTenEnabled()) {
                return;
            }
            // Runs on its own thread because it may sleep for the user-configured delay.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    int delay = AppSettings.getInstance().getCallNotifyDelay();
                    // A delay of 0 or less skips the sleep. With a delay of 5, it sleeps 5 s and
                    // then re-checks the call state, so a call answered or dropped within those 5
                    // s sends nothing.
                    if (delay > 0) {
                        try {
                            TimeUnit.SECONDS.sleep(delay);
                        } catch (InterruptedException e) {
                            // An interrupt only ends the sleep early; the call-state check still
                            // runs.
                            e.printStackTrace();
                        }
                    }
                    TelephonyManager telephonyManager = (TelephonyManager)MainApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                        // sendWhenScreenOn adds another 3 s on a further thread, so with a 5 s
                        // delay and an authed watch the command is posted about 8 s after ringing
                        // starts.
                        sendWhenScreenOn(WatchCommand.WATCH_SEND_NOTIFY, DndHelper.bitAt(10));
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Returns at once; the delayed screen check and sending happen on a new thread.
     */
    public void onNotificationPosted(String notificationPackageName) {
        Logger.generalLog.warn(TAG, "onNotificationPosted 通知包名 = " + notificationPackageName);
        CommonUtils.logIfEnabled("onNotificationPosted 通知包名 = "+ notificationPackageName, true, "notifyLog.txt");

        final String packageName = notificationPackageName;
        final WatchManager watchManager = WatchManager.getInstance();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 3 s before reading the screen state, so a notification the user reacts
                    // to quickly by turning the screen on is not forwarded.
                    TimeUnit.SECONDS.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean isScreenOn = isScreenOn(MainApp.getInstance());
                Logger.thirdLog.error(TAG, "notifyAppNotification isScreenOn:" + isScreenOn);
                // DndHelper decides per package whether this notification may be forwarded.
                if (!isScreenOn && DndHelper.isRemindAllowedDefault(packageName)) {
                    if (watchManager.isAuthed()) {
                        CommonUtils.logIfEnabled(""+ packageName, true, "notifyLog.txt");
                        // Already authed: the event is stamped with the current time.
                        TimedQueueCommandEvent queueCommandEvent = new TimedQueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SEND_NOTIFY, new int[]{DndHelper.bitAt(0)}), System.currentTimeMillis());
                        EventBus.post(queueCommandEvent);
                    } else {
                        // trueTime marks the start of the wait and is passed to the event, so the
                        // queue sees when the notification arrived, not when auth finished.
                        long trueTime = System.currentTimeMillis();
                        while(!watchManager.isAuthed()) {
                            try {
                                TimeUnit.SECONDS.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (watchManager.isAuthed()) {
                                CommonUtils.logIfEnabled(""+ packageName, true, "notifyLog.txt");
                                TimedQueueCommandEvent queueCommandEvent = new TimedQueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SEND_NOTIFY, new int[]{DndHelper.bitAt(0)}), trueTime);
                                EventBus.post(queueCommandEvent);
                                return;
                            }
                            // Gives up silently after 2*60*1000 = 120000 ms. Auth is tested before
                            // this check, so auth at about 120 s still sends.
                            if (System.currentTimeMillis() - trueTime > 2*60*1000) {
                                return;
                            }
                        }
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**延时消息,有效时间2min, 超时没发出去就算发送无效
     */
    private void sendWhenScreenOn(final WatchCommand command, final int index) {
        // An index of -1 builds the request without an int array; any other value is sent as a
        // one-element array.
        final WatchManager watchManager = WatchManager.getInstance();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.SECONDS.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Unlike the notification path, the timestamp is taken after the 3 s sleep.
                long trueTime = System.currentTimeMillis();
                if (!watchManager.isAuthed()) {
                    while(!watchManager.isAuthed()) {
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (watchManager.isAuthed()) {
                            // Same event construction as the authed branch below, but stamped with
                            // the time waiting began.
                            TimedQueueCommandEvent queueCommandEvent = index == -1 ?
                                    new TimedQueueCommandEvent(new RequestEvent(command), trueTime)
                                    : new TimedQueueCommandEvent(new RequestEvent(command, new int[]{index}), trueTime);
                            EventBus.post(queueCommandEvent);
                            return;
                        }
                        // Same 120000 ms window as in onNotificationPosted; after it the command
                        // is dropped.
                        if (System.currentTimeMillis() - trueTime > 2*60*1000) {
                            return;
                        }
                    }
                } else {
                    TimedQueueCommandEvent queueCommandEvent = index == -1 ?
                            new TimedQueueCommandEvent(new RequestEvent(command), trueTime)
                            : new TimedQueueCommandEvent(new RequestEvent(command, new int[]{index}), trueTime);
                    EventBus.post(queueCommandEvent);
                }
            }
        };
        new Thread(runnable).start();
    }
}
