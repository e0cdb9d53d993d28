/*
 * Handles system broadcasts. Every broadcast first makes sure a process-wide call-state listener
 * is registered. Its action is then forwarded to LocalManagerService, and only after that does the
 * action-specific handling run. Time and time-zone changes queue a watch time sync, and Bluetooth
 * state changes update AppSettings and post an event. Package changes request an app-list reload,
 * and a Wi-Fi connection starts four BackUpDataService actions. CallStateListener sends ringing to
 * LocalManagerService and posts StopRingtoneEvent when a call goes idle or off-hook.
 */
package net.veltalio.watch.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Calendar;

import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.ReloadAppListEvent;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.TimeZoneChangedEvent;
import net.veltalio.watch.event.BluetoothStateEvent;
import net.veltalio.watch.event.StopRingtoneEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.notification.AppNlService;
import net.veltalio.watch.service.BackUpDataService;
import net.veltalio.watch.service.LocalManagerService;

public class SystemBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemBroadcastReceiver";
    private static final boolean DEBUG = Logger.enabled;
    /**
     * Shared by all receiver instances in the process. The first onReceive creates and registers
     * it with the Context of that broadcast, and nothing in this class resets it, so later
     * broadcasts reuse it.
     */
    static CallStateListener callListener = null;

    /**
     * Starts BackUpDataService with the given code under the "doAction" extra. The intent is built
     * on the MainApp context but started through the receiver's context, and each call is a
     * separate startService request.
     */
    private void startBackUpAction(Context context,int action) {
        Intent BackupServiceIntent = new Intent(MainApp.get(), BackUpDataService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("doAction", action);
        BackupServiceIntent.putExtras(bundle);
        context.startService(BackupServiceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registration happens at most once per process because the field is static. From then on
        // TelephonyManager calls the listener on every call-state change, whichever broadcast
        // arrived.
        if (callListener == null) {
            callListener = new CallStateListener(context);
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            mTelephonyMgr.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        final String action = intent.getAction();
        Logger.generalLog.debug(TAG, "接收到广播 " + action);
        CommonUtils.logIfEnabled("receive bc action = " + action, true, "notifyLog.txt");
        // Every action reaches LocalManagerService under "broadcast_receiver", including actions
        // that none of the branches below handle, and this happens before that handling.
        Intent serviceIntent = new Intent(context, LocalManagerService.class);
        serviceIntent.putExtra("broadcast_receiver", action);
        context.startService(serviceIntent);

        // Runs only while the watch is authed. The sticky TimeZoneChangedEvent is posted first, then
        // the new offset is stored, then a time sync is requested.
        if (TextUtils.equals(Intent.ACTION_TIMEZONE_CHANGED, action)) {
            if (WatchManager.getInstance().isAuthed()) {
                Logger.generalLog.debug(TAG, "The time zone has changes!");
                CommonUtils.logIfEnabled("The time zone has changes!", true, "timingLog.txt");
                EventBus.postSticky(new TimeZoneChangedEvent());
                // ZONE_OFFSET is the raw offset from UTC in milliseconds without daylight saving,
                // for example 28800000 for UTC+8.
                int newTimeZone = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
                AppSettings.getInstance()
                        .setTimeZoneOffset(newTimeZone);
                EventBus.post(new QueueCommandEvent(new RequestEvent(
                        WatchCommand.WATCH_SYNC_SYSTEM_TIME)));
            }
        }

        // Unlike the time-zone branch, no sticky event is posted here: the moment of the change is
        // stored, then a sync is queued. TimeSetReceiver does the same work for this action.
        if (TextUtils.equals(Intent.ACTION_TIME_CHANGED, action)) {
            if (WatchManager.getInstance().isAuthed()) {
                Logger.generalLog.debug(TAG, "The time has changes!");
                CommonUtils.logIfEnabled("The time has changes!", true, "timingLog.txt");
                // Despite its name, newTimeZone holds the current wall-clock time in epoch
                // milliseconds.
                long newTimeZone = System.currentTimeMillis();
                AppSettings.getInstance()
                        .setTimeChangedAt(newTimeZone);
                EventBus.post(new QueueCommandEvent(new RequestEvent(
                        WatchCommand.WATCH_SYNC_SYSTEM_TIME)));
            }
        }

        // Only the settled ON and OFF states change the stored flag and post BluetoothStateEvent.
        // TURNING_ON and TURNING_OFF broadcasts, and a device with no adapter (getDefaultAdapter
        // returns null), leave everything unchanged.
        if (TextUtils.equals(BluetoothAdapter.ACTION_STATE_CHANGED, action)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                    && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                AppSettings.getInstance().setBluetoothEnabled(true);
                Logger.generalLog.debug(TAG, "蓝牙已打开！");
                EventBus.post(new BluetoothStateEvent(true));
            } else if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()
                    && bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                AppSettings.getInstance().setBluetoothEnabled(false);
                Logger.generalLog.debug(TAG, "蓝牙已关闭！");
                EventBus.post(new BluetoothStateEvent(false));
            }
        }

        // On API 18 or later, LocalManagerService is started a second time, this time without the
        // action extra, together with AppNlService. Below API 18 only the earlier start at the top
        // of onReceive happens.
        if (TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, action)) {
            MainApp.get().onStartup();
            MainApp.get().onShutdown();
            if (Build.VERSION.SDK_INT >= 18) {
                context.startService(new Intent(context, LocalManagerService.class));
                Intent notifyServiceIntent = new Intent(context, AppNlService.class);
                context.startService(notifyServiceIntent);
            }
        } else if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)
                || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action)
                || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)) {
            // Install, replace and removal all post the same sticky ReloadAppListEvent, so a
            // subscriber that registers after the broadcast still receives it.
            Logger.generalLog.debug(TAG, "onReceive 应用安装卸载广播");
            EventBus.postSticky(new ReloadAppListEvent());
        } else if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {
            ConnectivityManager cwjManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi network is checked. A connectivity change while Wi-Fi is not
            // connected, for example with mobile data only, starts no backup. Each broadcast seen
            // while Wi-Fi is connected starts all four actions again, in this order.
            NetworkInfo info = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                startBackUpAction(context,538313508);
                startBackUpAction(context,538313512);
                startBackUpAction(context,538313507);
                startBackUpAction(context,538313513);
            }
        }
    }

    /**
     * Reacts to call-state changes. Ringing is forwarded to LocalManagerService with the raw state
     * in "call_state". Idle and off-hook post StopRingtoneEvent.
     */
    class CallStateListener extends PhoneStateListener {
        private Context context;

        /**
         * The context is the one from the broadcast that created the listener, and it is used for
         * every later startService.
         */
        public CallStateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumberIgnore) {
            // The incoming number is ignored. Only RINGING forwards the raw state under
            // "call_state", with ACTION_PHONE_STATE_CHANGED as the "broadcast_receiver" extra.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Intent intent = new Intent(this.context, LocalManagerService.class);
                    intent.putExtra("broadcast_receiver", TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                    intent.putExtra("call_state", state);
                    this.context.startService(intent);
                    Logger.generalLog.debug(TAG, "TelephonyManager.ACTION_PHONE_STATE_CHANGED state:" + state);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                // Falls through into the empty default, so nothing runs after the StopRingtoneEvent post.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    EventBus.post(new StopRingtoneEvent());
                default:

            }

            // The superclass call runs after the switch for every state, including unknown ones
            // that reach default.
            super.onCallStateChanged(state, incomingNumberIgnore);
        }


    }
}
