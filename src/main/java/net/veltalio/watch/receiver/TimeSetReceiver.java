/*
 * Queues a watch time sync when the system clock is set, as long as the watch is authed. It stores
 * the current time through AppSettings.setTimeChangedAt, then posts a QueueCommandEvent carrying
 * WATCH_SYNC_SYSTEM_TIME. Every received action is logged, but only ACTION_TIME_CHANGED is acted
 * on.
 */
package net.veltalio.watch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

public class TimeSetReceiver extends BroadcastReceiver {
    private static final String TAG = "a";
    private static final boolean DEBUG = Logger.enabled;

 
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.generalLog.debug(TAG, "接收到广播 " + action);
        CommonUtils.logIfEnabled("receive bc action = " + action, true, "notifyLog.txt");

        // Other actions end after the log lines. When the watch is not authed, the change is
        // neither stored nor synced.
        if (TextUtils.equals(Intent.ACTION_TIME_CHANGED, action)) {
            if (WatchManager.getInstance().isAuthed()) {
                Logger.generalLog.debug(TAG, "The time has changes!");
                CommonUtils.logIfEnabled("The time has changes!", true, "timingLog.txt");
                // newTimeZone holds epoch milliseconds, not an offset.
                long newTimeZone = System.currentTimeMillis();
                AppSettings.getInstance()
                        .setTimeChangedAt(newTimeZone);
                EventBus.post(new QueueCommandEvent(new RequestEvent(
                        WatchCommand.WATCH_SYNC_SYSTEM_TIME)));
            }
        }
    }

    
}
