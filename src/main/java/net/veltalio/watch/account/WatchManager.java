/*
 * Drives one Bluetooth LE watch link: it connects to a saved or newly chosen device, enables
 * notifications, sends an access command, and once authorized turns replies and notifications into
 * AppSettings values, stored records and EventBus events. Outgoing requests go through
 * sendCommandInBackground, a single-thread executor and a queue guarded by mCommandLock that keeps
 * one command in flight; processNextCommand posts that command as a RequestEvent,
 * onEventAsync(RequestEvent) writes it, and mTimeoutRunnable resends or abandons it. Incoming GATT
 * traffic becomes CharacteristicEvents, which are handled under mDeviceLock. History sync pulls
 * walk, run and sleep packets and then temperature packets one index at a time, moving the shared
 * clock mSyncTime backwards from now. Firmware updates are delegated to an OtaTransfer, which also
 * sees the raw traffic while it runs.
 */
package net.veltalio.watch.account;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.veltalio.watch.command.CommandHelper;
import net.veltalio.watch.command.CommandPacket;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.ActivatedEvent;
import net.veltalio.watch.event.DisconnectWatchEvent;
import net.veltalio.watch.event.WatchAuthFailedEvent;
import net.veltalio.watch.event.ClearTempEvent;
import net.veltalio.watch.event.WatchAuthorizedEvent;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.BluetoothStateEvent;
import net.veltalio.watch.event.FirmwareUnpackedEvent;
import net.veltalio.watch.event.AuthedLinkLostEvent;
import net.veltalio.watch.event.SyncFailedEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.StopRingtoneEvent;
import net.veltalio.watch.event.ConnectWatchEvent;
import net.veltalio.watch.event.OtaStateEvent;
import net.veltalio.watch.event.StartLocalOtaEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.SyncFinishedEvent;
import net.veltalio.watch.event.DelayedTimeSyncEvent;
import net.veltalio.watch.event.BindTimeoutEvent;
import net.veltalio.watch.event.OtaProgressEvent;
import net.veltalio.watch.event.StickySyncProgressEvent;
import net.veltalio.watch.event.StateChangedEvent;
import net.veltalio.watch.event.SyncProgressEvent;
import net.veltalio.watch.event.SystemTimeSyncedEvent;
import net.veltalio.watch.event.TextFlagEvent;
import net.veltalio.watch.event.TimedQueueCommandEvent;
import net.veltalio.watch.event.WatchSettingsChangedEvent;
import net.veltalio.watch.model.AlarmInfo;
import net.veltalio.watch.model.BannerItem;
import net.veltalio.watch.model.BleDevice;
import net.veltalio.watch.model.DevicePacket;
import net.veltalio.watch.model.Result;
import net.veltalio.watch.model.SedentaryInfo;
import net.veltalio.watch.model.SleepRecord;
import net.veltalio.watch.model.StepRecord;
import net.veltalio.watch.model.TimingStats;
import net.veltalio.watch.ota.ActivationSender;
import net.veltalio.watch.ota.OtaTransfer;
import net.veltalio.watch.ota.OtaUpdateManager;
import net.veltalio.watch.ota.OtaUpgrader;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.provider.SleepRecordManager;
import net.veltalio.watch.provider.StepRecordStore;
import net.veltalio.watch.provider.WearRecordManager;
import net.veltalio.watch.user.UserManager;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Singleton obtained through getInstance. init must run before any connection events arrive,
 * because it registers the onEvent handlers with EventBus and creates mLinkTiming, which the
 * connection callbacks use.
 */
@TargetApi(18)
public class WatchManager extends BaseManager {

    private static final String TAG = "g";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile WatchManager sInstance;
    /**
     * Built with the no-argument constructor, so command timeouts and the bind give-up run on the
     * looper of the thread that constructed the manager.
     */
    private Handler mHandler = new Handler();
    /**
     * Resend budget of the command in flight, copied from its queue entry's code. mTimeoutRunnable
     * decrements it before deciding to resend, so a budget of 0 gives no resend, 2 gives one
     * resend and 5 gives four.
     */
    private int mReSendTimes = 2;
    /**
     * Set on WATCH_ACCESS_SUCCESS and cleared when the link drops. It only decides whether a
     * disconnect counts as losing an authorized link; command gating uses isAuthed, which reads
     * the BleDevice state instead.
     */
    private boolean mAuthed = false;
    /**
     * A single thread, so sendCommandInBackground enqueues requests one at a time in submission
     * order, and callers on the main thread never wait for mCommandLock.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by the first ConnectWatchEvent that finds the device still CONNECTING. The next such
     * event forces a reconnect and clears the flag.
     */
    private boolean mConnectRetry = false;

    private int mTempTotalPackets;
    private StepRecord mWalkRecord;
    private SleepRecord mSleepRecord;
    /**
     * Timestamp of the slot being decoded during a history sync. Each start method resets it to
     * now, rounded down to that kind's slot size, and the packet handlers move it backwards as
     * they consume values, because packets arrive newest first.
     */
    private Calendar mSyncTime;
    /**
     * Packet counts per history kind, read from WATCH_SYNC_GET_TOTAL_PACKET_RESP; a count of zero
     * means that kind is skipped.
     */
    private int mWalkTotal;
    private int mRunTotal;
    private int mSleepTotal;
    /**
     * Current firmware update driver. The OTA event handlers replace it under mDeviceLock, and
     * release disposes of it.
     */
    private OtaTransfer mOtaController;
    /**
     * Sends the activation code held by UserManager. The acknowledgements in
     * WATCH_BIG_PACKET_TRANS_RESP are fed back to it.
     */
    private ActivationSender mBigPacketSender;

    /**
     * Fires when the command in flight got no reply in time. While budget remains, it reposts the
     * same RequestEvent and rearms itself for 3 s. Once the budget is spent, an unflagged command
     * is dropped and the queue advances, while a flagged one is reported as a timeout MessageEvent
     * followed by a DisconnectWatchEvent. Example: a budget of 2 gives one resend, so a flagged
     * command is given up about 6 s after its first send.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            WatchCommand timedOut = null;
            RequestEvent timedOutCommand = null;
            synchronized (mCommandLock) {
            // A reply may already have cleared the command between arming and firing; there is
            // nothing to do then.
            if (mCurrentCommand == null) {
                return;
            }
            mReSendTimes--;
            Logger.generalLog.warn(TAG, "mRunnable: "
                    + "mReSendTimes = " + mReSendTimes + ", "
                    + "mSendCommand = " + mCurrentCommand.source);
            // Reposting the RequestEvent makes onEventAsync(RequestEvent) rebuild and rewrite the
            // packet. The rearm is always 3 s, even when the first delay was 2 s.
            if (mReSendTimes > 0) {
                EventBus.post(mCurrentCommand);
                mHandler.postDelayed(mTimeoutRunnable, 3000L);
            } else {
                mCommandBusy = false;
                // Unflagged commands end quietly, with no failure event and no disconnect.
                if (!mCurrentCommand.flag) {
                    synchronized (mCommandLock) {
                        mCommandBusy = false;
                        clearCurrentCommand();
                        processNextCommand();
                    }
                    return;
                }

                WatchCommand messageType;

                switch (mCurrentCommand.source) {
                    case WATCH_SYNC_GET_TOTAL_PACKET:
                        // The timeout reply code is the request code + 200 (see
                        // toTimeoutResponse). Sync steps also post a sticky SyncFailedEvent.
                        messageType = toTimeoutResponse(mCurrentCommand.source);
                        EventBus.postSticky(new SyncFailedEvent());
                        break;
                    // The packet-data steps also clear mSyncing, because no further packet request
                    // will follow for them.
                    case WATCH_SYNC_GET_DATA:
                    case WATCH_SYNC_GET_SLEEP_DATA:
                    case WATCH_SYNC_GET_RUN_DATA:
                        mSyncing = false;
                        messageType = toTimeoutResponse(mCurrentCommand.source);
                        EventBus.postSticky(new SyncFailedEvent());
                        break;
                    case WATCH_SYNC_GET_TOTAL_TEMP_PACKET:
                        messageType = toTimeoutResponse(mCurrentCommand.source);
                        EventBus.postSticky(new SyncFailedEvent());
                        break;
                    case WATCH_SYNC_GET_TEMP_DATA:
                        mSyncing = false;
                        messageType = toTimeoutResponse(mCurrentCommand.source);
                        EventBus.postSticky(new SyncFailedEvent());
                        break;
                    case WATCH_SEND_NOTIFY:
                    case WATCH_SET_NOTIFY:
                    case WATCH_SET_NAME:
                    case WATCH_GET_NAME:
                    case WATCH_SET_ALARM_CLOCK:
                    case WATCH_GET_ALARM_CLOCK:
                    case WATCH_SET_TARGET:
                    case WATCH_GET_TARGET:
                    case WATCH_SET_VIB_TIME:

                    case WATCH_GET_VIB_TIME:
                    case WATCH_SET_MODE:
                    case WATCH_TIMING_START_TIMING:
                    case WATCH_TIMING_STOP_TIMING:
                    case WATCH_TIMING_MANUAL_HAND:
                    case WATCH_SET_HAND_POSITION:
                    case WATCH_TIMING_SET_TIME:
                    case WATCH_SET_NOTIFY_SWITCH:
                    case WATCH_GET_NOTIFY_SWITCH:
                    case WATCH_SET_NOTIFY_DNDST:
                    case WATCH_SYNC_SYSTEM_TIME:
                    case WATCH_SET_DNDST_MODE:
                    case WATCH_FORCE_ACCESS:
                    case WATCH_GET_POWER:
                    case WATCH_SYNC_DISCONNECT:
                    case WATCH_FIND_WATCH:
                    case WATCH_RESTORE_FACTORY:
                    case WATCH_GET_PCBA_SN:
                    case WATCH_GET_WATCH_SN:
                    case WATCH_GET_THREE_ALARM_CLOCK:
                    case WATCH_SYNC_CLEAR_FLASH:
                    case WATCH_START_SEND_REAL_STEP:
                    case WATCH_STOP_SEND_REAL_STEP:
                    case WATCH_GET_COMPASS_CALIBRATE_STATE:
                    case WATCH_START_COMPASS_CALIBRATE:
                    case WATCH_STOP_COMPASS_CALIBRATE:
                    case WATCH_OTA_SEND_CHECKSUM:
                    case WATCH_OTA_DISCONNECT:
                    case WATCH_OTA_START_UPDATE:
                    case WATCH_OTA_SEND_DATA_LENGTH:
                    case WATCH_OTA_SEND_DATA:
                    case WATCH_OTA_SEND_STOP_UPDATE:
                    case WATCH_GET_SYSTEM_TIME:
                    case WATCH_SET_SEDENTARY:
                    case WATCH_GET_SEDENTARY:
                    case WATCH_SET_STEP_MODE:
                    case WATCH_GET_STEP_MODE:
                    case WATCH_CLOSE_BLE:
                    case WATCH_GET_ACTIVATE_STATUS:
                    case WATCH_SET_INACTIVATE_STATUS:
                    case WATCH_GET_REALTIME_TEMP:
                    case WATCH_SET_STEP_CORRECT:
                    case WATCH_SET_BLE_POWER_SAVE_SWITCH:
                    case WATCH_GET_BLE_POWER_SAVE_SWITCH:
                        messageType = toTimeoutResponse(mCurrentCommand.source);
                        break;
                    // Any source not listed is reported as WATCH_COMMON_FAILED_RESP rather than a
                    // command-specific timeout code.
                    default:
                        messageType = WatchCommand.WATCH_COMMON_FAILED_RESP;
                        break;
                }
                // Captured so the events can be posted after leaving mCommandLock, and so the
                // later identity check can tell whether a reply replaced the command in the
                // meantime.
                timedOut = messageType;
                timedOutCommand = mCurrentCommand;

                Logger.generalLog.warn(TAG, "Command : " + mCurrentCommand.source + " is time out!!");
            }
            }
            // Posted outside mCommandLock: main-thread handlers (AuxiliaryFragment's
            // WATCH_CLOSE_BLE_FAIL_RESP) call isAuthed(), which takes mDeviceLock.
            if (timedOut != null) {
                EventBus.post(new MessageEvent(timedOut));
                // A flagged command that times out ends with a DisconnectWatchEvent, whose handler
                // disconnects the link.
                EventBus.post(new DisconnectWatchEvent());
                synchronized (mCommandLock) {
                    // A reply may have cleared the command while the events were posted, and the
                    // queue has then moved on.
                    if (mCurrentCommand == timedOutCommand) {
                        mCommandBusy = false;
                        clearCurrentCommand();
                        processNextCommand();
                    }
                }
            }
        }
    };

    /**
     * Bind give-up, armed for 60 s by onEventAsync(ConnectWatchEvent) when a specific watch is
     * chosen. WATCH_ACCESS_SUCCESS or a forgetting disconnect cancels it. If it fires, the chosen
     * address and model are forgotten, a sticky BindTimeoutEvent is posted and the link is closed.
     */
    private Runnable mDisconnectRunnable = new Runnable() {
        @Override
        public void run() {
            saveDeviceInfo(null, null);
            EventBus.postSticky(new BindTimeoutEvent());
            disconnectGatt();
        }
    };

    /**
     * Callbacks from BleDevice. Reads are only logged, while write completions and notifications
     * go through postCharacteristic, so all protocol handling happens later in
     * onEventAsync(CharacteristicEvent) under mDeviceLock.
     */
    private final BleDevice.Callback mGattCallback = new BleDevice.Callback() {

        @Override
        public void onCharacteristicWrite(BleDevice gatt, UUID uuid, byte[] values, boolean success) {
            if (Logger.enabled) {
                Logger.generalLog.warn(TAG, "onWrite: values=" + ByteUtils.toHexString(values) + " device=" + gatt.getMac());
            }
            // inbound false marks a write completion, which handleCharacteristicWrite takes.
            postCharacteristic(gatt, uuid, values, success, false);
        }

        @Override
        public void onCharacteristicRead(BleDevice gatt, UUID uuid, byte[] values, boolean success) {
            if (Logger.enabled) {
                Logger.generalLog.warn(TAG, "onRead: values=" + ByteUtils.toHexString(values) + " device=" + gatt.getMac());
            }
        }

        @Override
        public void onCharacteristicChanged(BleDevice gatt, UUID uuid, byte[] values) {
            if (Logger.enabled) {
                Logger.generalLog.warn(TAG, "onChange: values=" + ByteUtils.toHexString(values) + " device=" + gatt.getMac() + " UUID =" + uuid);
            }
            // Notifications are always passed on with success set to true.
            postCharacteristic(gatt, uuid, values, true, true);
        }

        @Override
        public void onMtuChanged(BleDevice gatt, int mtu, int status) {
            Logger.generalLog.warn(TAG, "onMtuChanged: mtu=" + mtu);
            // Only a negotiated MTU of exactly 207 starts the OTA info exchange; any other value
            // is just logged.
            if (mtu == 207) {
                mOtaController.sendOtaInfo();
            }
        }

        @Override
        public void onStateChanged(BleDevice gatt, BleDevice.State state) {
            // The link-lost event is posted once per authorized session: mAuthed is cleared here
            // and is set again only by WATCH_ACCESS_SUCCESS. The event carries the connection time
            // measured by mLinkTiming.
            if (mAuthed) {
                if (state == BleDevice.State.DISCONNECTED) {
                    mLinkTiming.stop();
                    mAuthed = false;
                    EventBus.postSticky(new AuthedLinkLostEvent(mLinkTiming.getCount()));
                }
            }
            Logger.generalLog.warn(TAG, "onNewState: state=" + state + " device=" + gatt.getMac());
            // Every state change is relayed, including those of an unauthorized link;
            // onEventAsync(StateChangedEvent) acts on CONNECTED.
            EventBus.post(new StateChangedEvent(gatt, state));
        }
    };
    /**
     * The active connection. postCharacteristic compares each callback's device with this
     * reference by identity, so callbacks from a replaced connection object are dropped.
     */
    private BleDevice mGatt;
    /**
     * The one request awaiting its reply, or null. Replies that carry no values of their own read
     * the parameters to persist from its ids and text.
     */
    private RequestEvent mCurrentCommand;
    private TimingStats mLinkTiming;
    /**
     * Guards mGatt and serializes characteristic handling, command writes and changes of the OTA
     * controller.
     */
    private final Object mDeviceLock = new Object();
    private boolean mFlag = false;
    /**
     * Pending commands, each a Result whose data is the RequestEvent and whose code is its resend
     * budget; guarded by mCommandLock.
     */
    private final LinkedList<Result> mCommandQueue = new LinkedList<>();
    private final Object mCommandLock = new Object();
    /**
     * True from the moment processNextCommand posts a command until that command is cleared or
     * abandoned; while it is true, no other command is sent.
     */
    private boolean mCommandBusy = false;
    /**
     * Last temperature packet index accepted; -1 before the first packet, so the next expected
     * index is always the cursor plus one.
     */
    private int mTempPacketIndex = -1;
    /**
     * End of the newest sleep segment already stored, persisted through AppSettings.
     * saveSleepRecord drops or trims records that end before it.
     */
    private long mLastSyncTime = 0L;
    /**
     * End time captured from the first packet of the current sleep pass; it becomes mLastSyncTime
     * when the pass completes.
     */
    private long mSleepEndTime = 0L;
    /**
     * Sleep decoder state: 255 means nothing is pending, 3 means a run-length marker was just
     * seen, and 0 to 2 means the next byte is that state's length.
     */
    private int mSleepState = 255;
    /**
     * The walk, run and sleep cursors follow the same rule as mTempPacketIndex.
     */
    private int mWalkPacketIndex = -1;
    private int mRunPacketIndex = -1;
    private int mSleepPacketIndex = -1;
    /**
     * True while a history pass is pulling packets. It is exposed through isSyncing and cleared on
     * completion, on timeout of a data step and on disconnect.
     */
    private boolean mSyncing = false;
    /**
     * Set when a 65535 gap marker is the last value of a walk or run packet, so the first value of
     * the next packet is read as the gap length.
     */
    private boolean mPendingWalkStep = false;
    private Timer mTimer = null;
    private int mTimerTick = 0;
    /**
     * In-memory identity of the watch: address, model, activation flag, and the PCBA serial held
     * in its summary field.
     */
    private BannerItem mDeviceInfo = new BannerItem();

    /**
     * Primary service. The four characteristics below belong to it and get notifications enabled
     * after connecting.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000a800-0000-1000-8000-00805f9b34fb");
    /**
     * Target of the comm-rate commands in onEventAsync(RequestEvent).
     */
    private static final UUID SUBSCRIBE_UUID = UUID.fromString("0000a801-0000-1000-8000-00805f9b34fb");
    /**
     * Commands are written here, and replies arrive here as notifications.
     */
    private static final UUID COMMAND_UUID = UUID.fromString("0000a802-0000-1000-8000-00805f9b34fb");
    /**
     * Walk, run, sleep and temperature history packets arrive here.
     */
    private static final UUID DATA_UUID = UUID.fromString("0000a803-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG_UUID = UUID.fromString("0000a804-0000-1000-8000-00805f9b34fb");

    /**
     * Requests sleep packet 0 and resets the decoder, then loads mLastSyncTime so that sleep
     * stored in a previous pass is dropped or trimmed. The clock starts at now rounded down to an
     * even minute, because each sleep slot is 2 minutes: at 23:47 it starts at 23:46. Calendar
     * fields 11 and 12 are HOUR_OF_DAY and MINUTE.
     */
    private void startSleepSync() {
        sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_GET_SLEEP_DATA, new int[]{0}));
        mSleepPacketIndex = -1;
        mSleepState = 255;
        String message = "syncSleepData ******开始同步睡眠数据 总包数 = " + mSleepTotal;
        Logger.generalLog.warn(TAG, message);
        CommonUtils.logIfEnabled(message, true, "sleepLog.txt");

        mLastSyncTime = AppSettings.getInstance().getLastSleepSyncTime();
        mSyncTime = Calendar.getInstance();
        mSyncTime = DateUtils.reduceMinutes(Calendar.getInstance(), mSyncTime.get(12) % 2L);
        message = "syncSportData startSync time = " + mSyncTime.get(11) + ":" + mSyncTime.get(12);
        Logger.generalLog.warn(TAG, message);
        CommonUtils.logIfEnabled(message, true, "sleepLog.txt");
    }

    /**
     * Ends the walk, run and sleep pass. It asks the watch to clear its history flash, and the
     * reply to that request triggers requestTempSync. It then clears mSyncing and tells listeners
     * the sync is done.
     */
    private void finishSyncSession() {
        Logger.generalLog.warn(TAG, "syncSportData ******数据同步完成！");
        CommonUtils.logIfEnabled("syncSportData ******数据同步完成！", true, "sleepLog.txt");
        sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_CLEAR_FLASH));
        mSyncing = false;
        EventBus.post(new MessageEvent(WatchCommand.WATCH_SYNC_GET_DATA_FINISH_RESP));
        EventBus.postSticky(new SyncFinishedEvent());
    }

    /**
     * Relays the reply and returns the request it answers. Reply codes are request code plus 100,
     * so a reply with code n + 100 makes commandFinished clear the request with code n.
     */
    private WatchCommand processResponseResult(MessageEvent evt) {
        EventBus.post(evt);
        return WatchCommand.fromCommand(evt.target.command - 100);
    }

    /**
     * Ends the temperature pass by clearing the watch's temperature flash, then refreshes stored
     * thresholds up to timestamp, which is the slot time after the last decoded value.
     */
    private void finishTempSync(long timestamp) {
        Logger.generalLog.warn(TAG, "syncTempData ******数据同步完成！");
        CommonUtils.log("syncTempData ******数据同步完成！", "tempLog.txt");
        sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_CLEAR_TEMP_FLASH));
        mSyncing = false;
        WearRecordManager.refreshRecentThresholds(context, "watch", mDeviceInfo.getSummary(), timestamp);
    }

    /**
     * Stores only the part of a record that lies after mLastSyncTime, so a resync never stores the
     * same sleep twice. Example: with the last sync at 07:00, a record starting 06:50 and lasting
     * 20 min ends at 07:10, so it is saved as 07:00 lasting 10 min. A record ending at or before
     * 07:00 is dropped, and so is a trimmed remainder under 2 minutes.
     */
    private void saveSleepRecord(Context context, SleepRecord sleepRecord) {
        long endTime = sleepRecord.getTimeMillis() + sleepRecord.getSleepTotalMinutes() * 60 * 1000L;
        if (endTime <= this.mLastSyncTime) {
            return;
        }
        if (endTime > this.mLastSyncTime && sleepRecord.getTimeMillis() < this.mLastSyncTime) {
            int minutes = (int) ((endTime - this.mLastSyncTime) / 60000L);
            if (minutes < 2) {
                return;
            }
            sleepRecord.setSleepTotalMinutes(minutes);
            sleepRecord.setTimeMillis(this.mLastSyncTime);
        }
        SleepRecordManager.saveSleepRecord(context, sleepRecord);
    }

    /**
     * Hands a request to the single executor thread, which queues it with a resend budget chosen
     * by type: 5 for the two access commands, 2 for flagged requests and 0 otherwise. By the rule
     * in mTimeoutRunnable, that means four resends, one resend and none.
     */
    private void sendCommandInBackground(final RequestEvent request) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int type;
                WatchManager manager;
                RequestEvent commandEvent;
                if (request.source == WatchCommand.WATCH_FORCE_ACCESS
                        || request.source == WatchCommand.WATCH_REQUEST_ACCESS) {
                    type = 5;
                    Logger.thirdLog.debug(TAG, "sendCommand.commandType==CommandType.WATCH_FORCE_ACCESS....");
                    manager = WatchManager.this;
                    commandEvent = request;
                } else {
                    type = request.flag ? 2 : 0;
                    manager = WatchManager.this;
                    commandEvent = request;
                }
                manager.sendRetryCommand(commandEvent, type);
            }
        };
        mExecutor.execute(task);
    }

    /**
     * Drops callbacks from a BleDevice that is no longer mGatt, such as a closed connection
     * replaced on reconnect. The rest are reposted so that onEventAsync(CharacteristicEvent)
     * handles them.
     */
    private void postCharacteristic(BleDevice device, UUID uuid, byte[] values, boolean success, boolean inbound) {
        if (mGatt != device) {
            Logger.generalLog.warn(TAG, "postCharacteristic: Without focus!");
            return;
        }
        EventBus.post(new CharacteristicEvent(uuid, values, success, inbound));
    }

    /**
     * Removes at most one queued request that isDuplicateCommand matches and appends the new one
     * at the tail, so a replacement also moves to the back. Example: with GET_POWER and
     * SET_NAME(a) queued, adding SET_NAME(b) leaves GET_POWER then SET_NAME(b). The command
     * already in flight is never compared.
     */
    private void enqueueCommand(Result newCommand) {
        for (int i = 0; i < mCommandQueue.size(); i++) {
            Result existing = mCommandQueue.get(i);
            if (isDuplicateCommand(existing, newCommand)) {
                Logger.altLog.debug(TAG, "Remove the duplicated command : " + newCommand.data.source + " !!");
                mCommandQueue.remove(i);
                break;
            }
        }

        mCommandQueue.add(newCommand);
    }

    /**
     * Decodes one frame from the command characteristic. Before authorization, only the two access
     * results get through. Each branch stores what the frame carries, relays it and names the
     * request it answers in command, and the closing commandFinished clears that request if it is
     * the one in flight, which lets the next queued command go. Branches that leave command at
     * WATCH_COMMAND_NONE finish nothing.
     */
    private void commandAnalyze(byte[] cmds) {
        Logger.generalLog.warn(TAG, "commandAnalyze command = " + ByteUtils.toHexString(cmds));

        MessageEvent msgEvent = CommandHelper.parseCommand(cmds);
        BusEvent response = msgEvent;
        WatchCommand command;
        if (!isAuthed()
                && msgEvent.target != WatchCommand.WATCH_ACCESS_SUCCESS
                && msgEvent.target != WatchCommand.WATCH_ACCESS_FAIL) {
            return;
        }
        command = WatchCommand.WATCH_COMMAND_NONE;

        switch (msgEvent.target) {
            case WATCH_REC_REALTIME_STEP: {
                // The step frame also answers WATCH_START_SEND_REAL_STEP, so the first pushed
                // count finishes that request. Negative counts are neither stored nor relayed.
                int steps = ByteUtils.bytesToInt(msgEvent.bytes);
                AppSettings.getInstance().getRealStepCount();
                String stepMessage = "commandAnalyze realStep = " + steps;
                Logger.generalLog.warn(TAG, stepMessage);
                CommonUtils.logIfEnabled(stepMessage, true, "realStepLog.txt");
                if (steps >= 0) {
                    AppSettings.getInstance().setRealStepCount(steps);
                    EventBus.post(response);
                }
                command = WatchCommand.WATCH_START_SEND_REAL_STEP;
                break;
            }

            case WATCH_SET_MODE_RESP:
                // The reply carries no values, so the mode pair is taken from the request in
                // flight: ids[0] becomes the power mode and ids[1] the watch mode. The
                // current-command check keeps a late reply from storing another command's ids; the
                // other set replies below follow the same pattern.
                command = WatchCommand.WATCH_SET_MODE;
                if (isCurrentCommand(command)) {
                    AppSettings.getInstance().setPowerMode(mCurrentCommand.ids[0]);
                    AppSettings.getInstance().setWatchMode(mCurrentCommand.ids[1]);
                    EventBus.post(new WatchSettingsChangedEvent());
                    EventBus.post(response);
                }
                break;

            case WATCH_GET_PCBA_SN_RESP: {
                command = processResponseResult(msgEvent);
                // Keeps only ASCII letters and digits, so separators and padding are removed:
                // AB-12 followed by padding becomes AB12.
                String pcb = ByteUtils.toStringTrimmed(msgEvent.bytes).replaceAll("[^0-9a-zA-Z]", "");
                mDeviceInfo.setSummary(pcb);
                // A watch that needs activation and is not yet activated first has its activation
                // status queried, with nothing persisted yet. An activated one is persisted
                // through TextFlagEvent, and a watch that needs no activation stores only its
                // serial here.
                if (needsActivation() && !isActivated()) {
                    Logger.generalLog.warn(TAG, "手表未激活，获取激活码");
                    CommonUtils.logIfEnabled("手表未激活，获取激活码", true, "ActiveInfo.txt");
                    response = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_ACTIVATE_STATUS,
                            true, new int[0]));
                    EventBus.post(response);
                    break;
                }
                if (needsActivation()) {
                    EventBus.post(new TextFlagEvent(true, mDeviceInfo.getSummary()));
                } else {
                    AppSettings.getInstance().setPcbaSn(pcb);
                }
                Logger.generalLog.warn(TAG, "手表已激活，同步闹钟");
                CommonUtils.logIfEnabled("手表已激活，同步闹钟", true, "ActiveInfo.txt");
                break;
            }

            case WATCH_GET_WATCH_SN_RESP: {
                // Stored in memory and in AppSettings right away, unlike the PCBA serial, which
                // may wait for activation.
                String watchSn = ByteUtils.toStringTrimmed(msgEvent.bytes).replaceAll("[^0-9a-zA-Z]", "");
                mDeviceInfo.setDescription(watchSn);
                AppSettings.getInstance().setWatchSn(watchSn);
                command = processResponseResult(msgEvent);
                break;
            }

            case WATCH_REC_FIND_PHONE:
                EventBus.post(response);
                // Ringing is optional. The find-phone frame answers no request, so command stays
                // NONE.
                if (AppSettings.getInstance().isFindPhoneRingEnabled()) {
                    RingManager.getInstance().toggleRingtone();
                }
                break;

            case WATCH_REC_ALARM_NOTIFY:
                if (!hasLength(msgEvent.bytes, 1)) {
                    break;
                }
                // Echoes the received bitmask back to the watch as the acknowledgement; it is
                // queued like any other unflagged request.
                sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SEND_ALARM_NOTIFY_RESP, false,
                        new int[]{msgEvent.bytes[0] & 0xff}));
                // Bits 0 to 2 stand for alarms 1 to 3, so a mask of 0b101 marks alarms 1 and 3. A
                // marked alarm that is on and does not repeat is switched off in AppSettings.
                for (int i = 1; i < 4; i++) {
                    if ((msgEvent.bytes[0] >> i - 1 & 1) == 1) {
                        AlarmInfo alarm = new AlarmInfo(AppSettings.getInstance().getAlarm(i));
                        //多次闹钟不更新状态
                        if (!alarm.isRepeat() && alarm.isOn()) {
                            alarm.setOn(false);
                            AppSettings.getInstance().setAlarm(alarm.getIndex(), alarm.toLong());
                        }
                    }
                }
                EventBus.postSticky(response);
                break;

            case WATCH_SET_ALARM_CLOCK_RESP:
                command = WatchCommand.WATCH_SET_ALARM_CLOCK;
                if (isCurrentCommand(command)) {
                    // AlarmInfo is rebuilt from the ids of the request in flight, because the
                    // reply carries no alarm values.
                    AlarmInfo alarm = new AlarmInfo(mCurrentCommand.ids);
                    AppSettings.getInstance().setAlarm(alarm.getIndex(), alarm.toLong());
                    EventBus.post(response);
                }
                break;

            case WATCH_GET_ALARM_CLOCK_RESP: {
                Logger.generalLog.warn(TAG, "闹钟同步成功！");
                if (hasLength(msgEvent.bytes, 5)) {
                    // Packs every payload byte little-endian into one long, so bytes b0 to b4 give
                    // b0 | b1<<8 | ... | b4<<32. The result is filed under the index in byte 4,
                    // which stays part of the stored value.
                    long alarmValue = 0L;
                    for (int i = 0; i < msgEvent.bytes.length; i++) {
                        alarmValue |= (long) (msgEvent.bytes[i] & 0xff) << i * 8;
                    }
                    AppSettings.getInstance().setAlarm(msgEvent.bytes[4], alarmValue);
                }
                command = processResponseResult(msgEvent);
                break;
            }

            case WATCH_GET_ACTIVATE_STATUS_RESP:
                // The request is finished before the payload is checked, so even a short reply
                // lets the queue move on.
                command = processResponseResult(msgEvent);
                if (!hasLength(msgEvent.bytes, 1)) {
                    break;
                }
                // A 1 in byte 0 means the watch is already activated. Otherwise bytes 1 to 4 hold
                // a value that is passed, together with the PCBA serial, to
                // UserManager.fetchActiveCode on the io scheduler.
                if (msgEvent.bytes[0] == 1) {
                    Logger.generalLog.warn(TAG, "手表激活，同步闹钟信息");
                    CommonUtils.logIfEnabled("手表激活，同步闹钟信息", true, "ActiveInfo.txt");
                    response = new TextFlagEvent(true, mDeviceInfo.getSummary());
                    EventBus.post(response);
                    break;
                }
                if (!hasLength(msgEvent.bytes, 5)) {
                    break;
                }
                Logger.generalLog.warn(TAG, "正在获取手表激活码！");
                CommonUtils.logIfEnabled("正在获取手表激活码！", true, "ActiveInfo.txt");
                UserManager.getInstance().fetchActiveCode(mDeviceInfo.getSummary(),
                        ByteUtils.bytesToIntRange(msgEvent.bytes, 1, 4))
                        .subscribeOn(Schedulers.io()).subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.generalLog.warn(TAG, "获取手表激活码失败");
                        CommonUtils.logIfEnabled("获取手表激活码失败", true, "ActiveInfo.txt");
                        // TextFlagEvent(false) makes onEventAsync(TextFlagEvent) forget the
                        // in-memory serial, address and model.
                        EventBus.post(new TextFlagEvent(false, mDeviceInfo.getSummary()));
                    }

                    @Override
                    public void onNext(Object object) {
                        // The emitted Boolean is not inspected; any emission starts the transfer
                        // with the code UserManager holds at that moment.
                        handleActiveCode((Boolean) object);
                    }

                    public void handleActiveCode(Boolean bool) {
                        Logger.generalLog.warn(TAG, "获取手表激活码成功，开始激活");
                        CommonUtils.logIfEnabled("获取手表激活码成功，开始激活", true, "ActiveInfo.txt");
                        byte[] activeBytes = UserManager.getInstance().getActiveCode();
                        // A new sender is created for each fetch, bound to the current connection.
                        mBigPacketSender = new ActivationSender(mGatt, activeBytes);
                        mBigPacketSender.start();
                    }
                });
                break;

            case WATCH_SET_INACTIVATE_STATUS_RESP:
                command = processResponseResult(msgEvent);
                if (hasLength(msgEvent.bytes, 1)) {
                    // A 1 in byte 0 marks the watch as activated and any other value as not
                    // activated; a sticky ActivatedEvent is posted either way.
                    setActivated(msgEvent.bytes[0] == 1);
                }
                break;

            case WATCH_BIG_PACKET_TRANS_RESP:
                command = WatchCommand.WATCH_BIG_PACKET_TRANS;
                Logger.generalLog.warn(TAG, "闹钟同步成功！");
                // The two acknowledgement bytes are handed on only if an activation transfer was
                // started.
                if (mBigPacketSender != null && hasLength(msgEvent.bytes, 2)) {
                    mBigPacketSender.onPacketAcked(msgEvent.bytes[0], msgEvent.bytes[1]);
                }
                break;

            case WATCH_GET_THREE_ALARM_CLOCK_RESP:
                Logger.generalLog.warn(TAG, "闹钟同步成功！");
                // Twelve bytes hold three 4-byte alarm records, each decoded by AlarmInfo and
                // stored under its own index.
                if (hasLength(msgEvent.bytes, 12)) {
                    for (int i = 0; i < 3; i++) {
                        byte[] value = ByteUtils.copyRange(msgEvent.bytes, i * 4, 4);
                        AlarmInfo alarm = new AlarmInfo(value);
                        AppSettings.getInstance().setAlarm(alarm.getIndex(), alarm.toLong());
                    }
                }
                command = processResponseResult(msgEvent);
                break;

            case WATCH_SET_DNDST_MODE_RESP:
            case WATCH_OTA_SEND_CHECKSUM_RESP:
            case WATCH_OTA_REC_DATA_LENGTH_REQ:
            case WATCH_OTA_REC_DATA_REQ:
            case WATCH_OTA_REC_STOP_UPDATE_REQ:
                // Nothing is relayed or finished for these frames here. While an update runs,
                // handleCharacteristicChanged also passes every command-channel frame to
                // mOtaController.
                break;

            case WATCH_SET_TARGET_RESP:
                command = WatchCommand.WATCH_SET_TARGET;
                if (isCurrentCommand(command)) {
                    // Persisted and relayed as a sticky event only when the reply matches the
                    // request in flight.
                    AppSettings.getInstance().setTarget(mCurrentCommand.ids[0]);
                    EventBus.post(new WatchSettingsChangedEvent());
                    EventBus.postSticky(response);
                }
                break;

            case WATCH_GET_TARGET_RESP:
                if (hasLength(msgEvent.bytes, 6)) {
                    // Needs six bytes: a 4-byte target from byte 0 and the watch mode in byte 5;
                    // byte 4 is not read.
                    AppSettings.getInstance().setTarget(ByteUtils.bytesToIntRange(msgEvent.bytes, 0, 4));
                    AppSettings.getInstance().setWatchMode(msgEvent.bytes[5]);
                }
                command = processResponseResult(msgEvent);
                break;

            case WATCH_SET_NAME_RESP:
                command = WatchCommand.WATCH_SET_NAME;
                if (isCurrentCommand(command)) {
                    AppSettings.getInstance().setWatchName(mCurrentCommand.text);
                    EventBus.post(new WatchSettingsChangedEvent());
                    EventBus.post(response);
                }
                break;

            case WATCH_GET_NAME_RESP: {
                String name = ByteUtils.toStringFull(msgEvent.bytes);
                AppSettings.getInstance().setWatchName(name);
                command = processResponseResult(msgEvent);
                break;
            }

            case WATCH_SET_VIB_TIME_RESP:
                command = WatchCommand.WATCH_SET_VIB_TIME;
                if (isCurrentCommand(command)) {
                    AppSettings.getInstance().setVibTime(mCurrentCommand.ids[0]);
                    EventBus.post(new WatchSettingsChangedEvent());
                    EventBus.post(response);
                }
                break;

            case WATCH_GET_VIB_TIME_RESP: {
                int vibTime = ByteUtils.bytesToIntRange(msgEvent.bytes, 0, 2);
                AppSettings.getInstance().setVibTime(vibTime);
                command = processResponseResult(msgEvent);
                break;
            }

            case WATCH_SET_SEDENTARY_RESP:
                command = WatchCommand.WATCH_SET_SEDENTARY;
                if (this.isCurrentCommand(command)) {
                    // The stale flag is cleared on both set and get replies, and set again on each
                    // authorization.
                    MainApp.get().setSedentaryStale(false);
                    SedentaryInfo setreq = new SedentaryInfo(this.mCurrentCommand.ids);
                    AppSettings.getInstance().setSedentary(setreq.toLong());
                    EventBus.post(response);
                    response = new WatchSettingsChangedEvent();
                    EventBus.post(response);
                }
                break;

            case WATCH_GET_SEDENTARY_RESP: {
                MainApp.get().setSedentaryStale(false);
                SedentaryInfo oldInfo = new SedentaryInfo(msgEvent.bytes);
                AppSettings.getInstance().setSedentary(oldInfo.toLong());
                command = processResponseResult(msgEvent);
                break;
            }

            case WATCH_ACCESS_SUCCESS:
                Logger.generalLog.warn(TAG, "***授权成功！");
                // Both mAuthed and the BleDevice state become authorized. isAuthed, which gates
                // commands and data packets, reads the state that setGattState sets below.
                mAuthed = true;
                this.mLinkTiming.stop();
                // Cancels the 60 s give-up armed in onEventAsync(ConnectWatchEvent).
                mHandler.removeCallbacks(mDisconnectRunnable);
                command = WatchCommand.WATCH_FORCE_ACCESS;
                EventBus.post(response);
                mSyncing = false;
                setGattState(BleDevice.State.AUTHED);
                MainApp.get().setSedentaryStale(true);
                // Payload layout: byte 0 holds flags, bytes 2 to 7 the firmware version text, byte
                // 8 the battery power and bytes 9 to 12 the step target.
                if (hasLength(msgEvent.bytes, 13)) {
                    String version = ByteUtils.toStringFull(ByteUtils.copyRange(msgEvent.bytes, 2, 6));
                    int power = ByteUtils.bytesToIntRange(msgEvent.bytes, 8, 1);
                    Logger.generalLog.warn(TAG, "version = " + version + ", power =" + power);
                    AppSettings.getInstance().setVersion(version);
                    AppSettings.getInstance().setPower(power);
                    // Bit 0 of byte 0 is the activation flag.
                    setActivated((msgEvent.bytes[0] & 1) == 1);

                    if (CommonUtils.isStorageLargerThan(10499) || !isR22()) {
                        // Bits 1 to 4 give the brightness and bits 5 to 7 the vibration level.
                        // Example: byte 0 = 0x4B gives activated 1, brightness 5 and vibration 2.
                        int brightness = (msgEvent.bytes[0] >> 1) & 0x0F;

                        AppSettings.getInstance().setBrightness(brightness);

                        int vibrate = (msgEvent.bytes[0] >> 5) & 0x07;
                        AppSettings.getInstance().setVibrateLevel(vibrate);
                    }
                    if (isR22() && CommonUtils.isStorageLargerThan(999999)) {
                        AppSettings.getInstance().setFeatureLevel(254);
                    }

                    int target = ByteUtils.bytesToIntRange(msgEvent.bytes, 9, 4);
                    Logger.generalLog.warn(TAG, "target = " + target);
                    // Clamps the target to 1000 through 50000 and rounds it down to a whole
                    // thousand: 800 gives 1000, 12345 gives 12000 and 60000 gives 50000.
                    if (target < 1000) {
                        target = 1000;
                    } else {
                        if (target > 50000) {
                            target = 50000;
                        } else {
                            int remainder = target % 1000;
                            if (remainder != 0) {
                                target = target - remainder;
                            }
                        }
                    }
                    AppSettings.getInstance().setTarget(target);

                    // Queues an activation check for an unactivated watch whose serial is saved
                    // and that requires activation.
                    if (needsActivation() && !isActivated() && AppSettings.getInstance().getPcbaSn() != null
                            && AppSettings.getInstance().isActivationRequired()) {
                        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_ACTIVATE_STATUS,
                                true, new int[0])));
                    }
                }
                EventBus.postSticky(new WatchAuthorizedEvent());
                if (OtaUpdateManager.getInstance().getStatus() == 4 || OtaUpdateManager.getInstance().getStatus() == 5) {
                    EventBus.post(new OtaProgressEvent(0, 0));
                }
                // When a firmware transfer is waiting, the new authorized link is handed to the
                // OTA controller. If the controller had no device, the rest of the setup, time
                // sync and serial query, is skipped.
                if (isOtaReady()) {
                    mOtaController.reset();
                    if (!mOtaController.hasDevice()) {
                        mOtaController.bindDevice(mGatt);
                        break;
                    }
                }
                // A saved address marks a returning watch. Calendar field 15 is ZONE_OFFSET, which
                // is stored only if no offset was saved before, and the time sync follows through
                // DelayedTimeSyncEvent. A first bind goes on to variant and serial handling
                // instead.
                if (AppSettings.getInstance().getDeviceAddress() != null) {
                    int zoneOffset = Calendar.getInstance().get(15);
                    if (AppSettings.getInstance().getTimeZoneOffset() == 0L) {
                        AppSettings.getInstance().setTimeZoneOffset(zoneOffset);
                    }
                    EventBus.post(new DelayedTimeSyncEvent(new RequestEvent(WatchCommand.WATCH_SYNC_SYSTEM_TIME),
                            Integer.valueOf(zoneOffset)));
                    break;
                }
                // A fourteenth byte gives the WA4 variant. Values above 1 are appended to the
                // model, so variant 4 makes WA4_4, which isWA4Variant4 recognises.
                if (isWA4() && hasLength(msgEvent.bytes, 14)) {
                    int variant = ByteUtils.bytesToIntRange(msgEvent.bytes, 13, 1);
                    if (variant > 1) {
                        mDeviceInfo.setModel(mDeviceInfo.getModel() + "_" + variant);
                    }
                }
                // Watches that need activation are persisted only once activation is confirmed
                // through TextFlagEvent.
                if (!needsActivation()) {
                    AppSettings.getInstance().setDeviceAddress(mDeviceInfo.getAddress());
                    AppSettings.getInstance().setDeviceModel(mDeviceInfo.getModel());
                }
                // The serial query continues the bind, and its reply decides whether activation is
                // needed.
                response = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_PCBA_SN, false, new int[0]));
                EventBus.post(response);
                break;

            case WATCH_ACCESS_FAIL:
                Logger.generalLog.warn(TAG, "***授权失败！");
                MainApp.get().setSedentaryStale(false);
                EventBus.post(response);
                // WATCH_FORCE_ACCESS is the request finished on either result. A
                // WATCH_REQUEST_ACCESS is finished earlier, by its successful write in
                // handleCharacteristicWrite.
                command = WatchCommand.WATCH_FORCE_ACCESS;
                // DisconnectWatchEvent(true) makes the handler disconnect and forget the device instead of
                // reconnecting.
                EventBus.post(new DisconnectWatchEvent(true));
                response = new WatchAuthFailedEvent();
                EventBus.postSticky(response);
                break;

            case WATCH_GET_POWER_RESP: {
                EventBus.post(response);
                command = WatchCommand.WATCH_GET_POWER;
                // Version text comes from bytes 0 to 5 and power from byte 6; both are stored only
                // when at least seven bytes arrived.
                if (hasLength(msgEvent.bytes, 7)) {
                    String version = ByteUtils.toStringFull(ByteUtils.copyRange(msgEvent.bytes, 0, 6));
                    AppSettings.getInstance().setVersion(version);
                    AppSettings.getInstance().setPower(ByteUtils.bytesToIntRange(msgEvent.bytes, 6, 1));
                }
                break;
            }

            case WATCH_GET_REALTIME_TEMP_RESP: {
                command = WatchCommand.WATCH_GET_REALTIME_TEMP;
                if (hasLength(msgEvent.bytes, 2)) {
                    // Temperature readings and voltages are only logged to files here, not stored.
                    double temp = CommonUtils.parseTemperature(ByteUtils.copyRange(msgEvent.bytes, 0, 2));
                    CommonUtils.log("realTimeTemp1:" + temp, "temp.txt");
                }
                EventBus.post(response);
                break;
            }

            case WATCH_REC_TEMP_NOTIFY: {
                if (!hasLength(msgEvent.bytes, 2)) {
                    break;
                }
                double temp = CommonUtils.parseTemperature(ByteUtils.copyRange(msgEvent.bytes, 0, 2));
                CommonUtils.log("temp1:" + temp, "temp.txt");
                break;
            }

            case WATCH_REC_VOL_NOTIFY:
                if (!hasLength(msgEvent.bytes, 4)) {
                    break;
                }
                CommonUtils.log("preVol:" + ByteUtils.bytesToIntRange(msgEvent.bytes, 0, 2) + " afterVol:"
                        + ByteUtils.bytesToIntRange(msgEvent.bytes, 2, 2), "volRec.txt");
                break;

            case WATCH_REC_LOW_VOL_NOTIFY: {
                if (!hasLength(msgEvent.bytes, 1)) {
                    break;
                }
                int power = ByteUtils.bytesToIntRange(msgEvent.bytes, 0, 1);
                Logger.generalLog.warn(TAG, "power =" + power);
                AppSettings.getInstance().setPower(power);
                break;
            }

            case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
                Logger.generalLog.warn(TAG, "syncSportData ******返回总包数");
                // The generic reply is relayed before handleSportPacketResponse, which posts its
                // own WATCH_SYNC_GET_TOTAL_PACKET_RESP when packets are pending, so listeners may
                // see that code twice.
                EventBus.post(response);
                handleSportPacketResponse(msgEvent);
                break;

            // handleSportPacketResponse has no branch for WATCH_SYNC_DISCONNECT_RESP, so that
            // reply is relayed but finishes no command.
            case WATCH_SYNC_DISCONNECT_RESP:
            case WATCH_SYNC_CLEAR_FLASH_RESP:
                EventBus.post(response);
                handleSportPacketResponse(msgEvent);
                break;

            case WATCH_SYNC_GET_TOTAL_TEMP_PACKET_RESP:
            case WATCH_SYNC_CLEAR_TEMP_FLASH_RESP:
                EventBus.post(response);
                handleTempPacketResponse(msgEvent);
                break;

            case WATCH_SET_STEP_MODE_RESP:
                command = WatchCommand.WATCH_SET_STEP_MODE;
                if (isCurrentCommand(command) && hasLength(msgEvent.bytes, 1)) {
                    AppSettings.getInstance().setStepMode(msgEvent.bytes[0] & 0xff);
                    EventBus.post(response);
                }
                break;

            case WATCH_GET_STEP_MODE_RESP:
                command = WatchCommand.WATCH_GET_STEP_MODE;
                if (isCurrentCommand(command) && hasLength(msgEvent.bytes, 1)) {
                    AppSettings.getInstance().setStepMode(msgEvent.bytes[0] & 0xff);
                    EventBus.post(response);
                }
                break;

            case WATCH_TIMING_START_TIMING_RESP:
            case WATCH_TIMING_STOP_TIMING_RESP:
            case WATCH_TIMING_MANUAL_HAND_RESP:
            case WATCH_SET_HAND_POSITION_RESP:
            case WATCH_TIMING_SET_TIME_RESP:
                // handleTimingResponse finishes the request itself, so command stays NONE here.
                handleTimingResponse(msgEvent);
                break;

            case WATCH_SET_STEP_CORRECT_RESP:
                // A value of 1 records the correction time in AppSettings.
                if (ByteUtils.bytesToInt(msgEvent.bytes) == 1) {
                    AppSettings.getInstance().setStepCorrectTime(System.currentTimeMillis());
                }
                command = processResponseResult(msgEvent);
                break;

            case WATCH_FIND_WATCH_RESP:
            case WATCH_SEND_NOTIFY_RESP:
            case WATCH_RESTORE_FACTORY_RESP:
            case WATCH_SET_NOTIFY_RESP:
            case WATCH_GET_SYSTEM_TIME_RESP:
            case WATCH_SYNC_SYSTEM_TIME_RESP:
            case WATCH_CLOSE_BLE_RESP:
            case WATCH_SET_NOTIFY_SWITCH_RESP:
            case WATCH_GET_NOTIFY_SWITCH_RESP:
            case WATCH_SET_NOTIFY_DNDST_RESP:
            case WATCH_SET_BLE_POWER_SAVE_SWITCH_RESP:
                // These replies have no payload to store; they are only relayed, and they finish
                // their request.
                command = processResponseResult(msgEvent);
                break;

            case WATCH_GET_BLE_POWER_SAVE_SWITCH_RESP: {
                // 1 means power saving is on; any other value means off.
                int enabled = ByteUtils.bytesToInt(msgEvent.bytes);
                AppSettings.getInstance().setBlePowerSaveEnabled(enabled == 1);
                command = processResponseResult(msgEvent);
                break;
            }

            default:
                // Unrecognised frames are relayed without finishing any request, so the command in
                // flight keeps waiting for its own reply or its timeout.
                EventBus.post(response);
                break;
        }

        commandFinished(command);
    }

    /**
     * Routes a notification by characteristic. Command-channel frames go to commandAnalyze and,
     * during an update, also to the OTA controller. History packets are ignored until the link is
     * authorized. The returned flag only says whether the frame was routed, and the caller ignores
     * it.
     */
    private boolean handleCharacteristicChanged(UUID uuid, byte[] values, boolean success) {
        if (COMMAND_UUID.equals(uuid)) {
            commandAnalyze(values);
            if (isOtaRunning()) {
                mOtaController.onDataReceived(uuid, values);
            }
            return true;
        }
        if (DATA_UUID.equals(uuid)) {
            if (!isAuthed()) {
                return false;
            }
            handleDataPacket(values);
            return true;
        }
        return false;
    }

    /**
     * Decides whether a queued request may be replaced by a new one of the same type. Most
     * settings and control commands replace outright. History packet requests and notifications
     * never replace, since each carries distinct content. Alarm writes replace only for the same
     * ids[4], and alarm reads only for the same ids[0]. Types not listed never replace.
     */
    private boolean isDuplicateCommand(Result existing, Result newCommand) {
        WatchCommand existingType = existing.data.source;
        WatchCommand newType = newCommand.data.source;
        boolean duplicate = false;
        if (existingType == newType) {
            switch (newCommand.data.source) {
                case WATCH_SYNC_GET_TOTAL_PACKET:
                case WATCH_SYNC_GET_TOTAL_TEMP_PACKET:
                case WATCH_SET_NOTIFY:
                case WATCH_SET_NAME:
                case WATCH_GET_NAME:
                case WATCH_SET_TARGET:
                case WATCH_GET_TARGET:
                case WATCH_SET_VIB_TIME:
                case WATCH_GET_VIB_TIME:
                case WATCH_SET_MODE:
                case WATCH_TIMING_START_TIMING:
                case WATCH_TIMING_STOP_TIMING:
                case WATCH_TIMING_MANUAL_HAND:
                case WATCH_SET_HAND_POSITION:
                case WATCH_TIMING_SET_TIME:
                case WATCH_SET_NOTIFY_SWITCH:
                case WATCH_GET_NOTIFY_SWITCH:
                case WATCH_SET_NOTIFY_DNDST:
                case WATCH_SYNC_SYSTEM_TIME:
                case WATCH_SET_DNDST_MODE:
                case WATCH_FORCE_ACCESS:
                case WATCH_GET_POWER:
                case WATCH_SYNC_DISCONNECT:
                case WATCH_FIND_WATCH:
                case WATCH_RESTORE_FACTORY:
                case WATCH_GET_PCBA_SN:
                case WATCH_GET_WATCH_SN:
                case WATCH_GET_THREE_ALARM_CLOCK:
                case WATCH_SYNC_CLEAR_FLASH:
                case WATCH_START_SEND_REAL_STEP:
                case WATCH_STOP_SEND_REAL_STEP:
                case WATCH_GET_COMPASS_CALIBRATE_STATE:
                case WATCH_START_COMPASS_CALIBRATE:
                case WATCH_STOP_COMPASS_CALIBRATE:
                case WATCH_OTA_SEND_CHECKSUM:
                case WATCH_OTA_DISCONNECT:
                case WATCH_OTA_START_UPDATE:
                case WATCH_OTA_SEND_DATA_LENGTH:
                case WATCH_OTA_SEND_DATA:
                case WATCH_OTA_SEND_STOP_UPDATE:
                case WATCH_GET_SYSTEM_TIME:
                case WATCH_SET_SEDENTARY:
                case WATCH_GET_SEDENTARY:
                case WATCH_SET_STEP_MODE:
                case WATCH_GET_ACTIVATE_STATUS:
                case WATCH_SET_INACTIVATE_STATUS:
                case WATCH_GET_REALTIME_TEMP:
                case WATCH_SET_STEP_CORRECT:
                case WATCH_SET_BLE_POWER_SAVE_SWITCH:
                case WATCH_GET_BLE_POWER_SAVE_SWITCH:
                case WATCH_SYNC_CLEAR_TEMP_FLASH:
                case WATCH_REQUEST_ACCESS:
                    break;
                case WATCH_SYNC_GET_DATA:
                case WATCH_SYNC_GET_SLEEP_DATA:
                case WATCH_SYNC_GET_RUN_DATA:
                case WATCH_SYNC_GET_TEMP_DATA: {
                    int existingIndex = existing.data.ids[0];
                    int newIndex = newCommand.data.ids[0];
                    return false;
                }
                case WATCH_SEND_NOTIFY:
                    return duplicate;
                case WATCH_SET_ALARM_CLOCK:
                    if (existing.data.ids[4] == newCommand.data.ids[4]) {
                        break;
                    }
                    return duplicate;
                case WATCH_GET_ALARM_CLOCK:
                    if (existing.data.ids[0] == newCommand.data.ids[0]) {
                        break;
                    }
                    return duplicate;
                default:
                    return false;
            }
            duplicate = true;
        }
        return duplicate;
    }

    /**
     * Writes a packet, retrying a busy write every 20 ms: up to 30 tries, about 0.6 s, for
     * ordinary commands and 100 tries, about 2 s, for access commands. The caller holds
     * mDeviceLock, so the whole wait blocks other handlers. A failure is only logged, and the
     * command's timeout decides what happens next.
     */
    private boolean writeValueLocked(byte[] values, boolean isAccess, UUID uuid) {
        if (Logger.enabled) {
            Logger.generalLog.debug(TAG, "writeValueLocked: " + ByteUtils.toHexString(values));
        }
        if (mGatt != null) {
            int maxRetries = 30;
            if (isAccess) {
                maxRetries = 100;
            }
            for (int retry = 0; retry < maxRetries; retry++) {
                if (mGatt.writeValue(SERVICE_UUID, uuid, values, 2)) {
                    if (Logger.enabled && retry > 0) {
                        Logger.generalLog.debug(TAG, "writeValueLocked: retryCount=" + retry);
                    }
                    return true;
                }
                SystemClock.sleep(20L);
            }
        }
        Logger.generalLog.warn(TAG, "writeValueLocked: Fail to write");
        return false;
    }

    /**
     * Maps decoder states to stored labels. handleSleepData never saves state 2, so awake segments
     * are not stored.
     */
    private String getSleepType(int state) {
        switch (state) {
            case 0:
                return "shallow";
            case 1:
                return "deep";
            default:
                return "awake";
        }
    }

    /**
     * Timeout codes are request code plus 200; reply codes are request code plus 100.
     */
    private WatchCommand toTimeoutResponse(WatchCommand command) {
        return WatchCommand.fromCommand(command.command + 200);
    }

    /**
     * Null-safe minimum-length check, used before indexing into a payload.
     */
    private static boolean hasLength(byte[] data, int length) {
        return data != null && data.length >= length;
    }

    /**
     * Finishes timing and hand-position requests. A WATCH_TIMING_SET_TIME reply additionally
     * queues WATCH_TIMING_STOP_TIMING, so setting the time is followed by leaving timing mode.
     */
    private void handleTimingResponse(MessageEvent msgEvent) {
        WatchCommand command = WatchCommand.WATCH_COMMAND_NONE;
        switch (msgEvent.target) {
            case WATCH_TIMING_START_TIMING_RESP:
            case WATCH_TIMING_STOP_TIMING_RESP:
            case WATCH_TIMING_MANUAL_HAND_RESP:
            case WATCH_SET_HAND_POSITION_RESP:
                command = processResponseResult(msgEvent);
                break;
            case WATCH_TIMING_SET_TIME_RESP:
                command = processResponseResult(msgEvent);
                sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_TIMING_STOP_TIMING));
                break;
            default:
                break;
        }
        commandFinished(command);
    }

    /**
     * Decodes one temperature packet. The request is finished at once so the next one can go.
     * Bytes 1 and 2 give the packet index, and up to eight 2-byte readings follow from byte 3,
     * newest first and 10 minutes apart; 65534 ends the packet early. A packet whose index is not
     * the next expected one is discarded, and the same next index is requested again.
     */
    private void handleTempData(byte[] packet) {
        commandFinished(WatchCommand.WATCH_SYNC_GET_TEMP_DATA);
        int packetIndex = ByteUtils.bytesToIntRange(packet, 1, 2);
        if (packetIndex == mTempPacketIndex + 1) {
            String message = "syncTempData 第" + packetIndex + "包温度数据, data = " + ByteUtils.toHexString(packet);
            Logger.generalLog.warn(TAG, message);
            CommonUtils.log(message, "tempLog.txt");
            for (int i = 0; i <= 7; i++) {
                int offset = i * 2 + 3;
                if (ByteUtils.bytesToIntRange(packet, offset, 2) == 65534) {
                    break;
                }
                double temp = CommonUtils.parseTemperature(ByteUtils.copyRange(packet, offset, 2));
                // Rounds to the nearest tenth and keeps the result as an integer: 36.57 gives
                // 36.62 times 10, truncated to 366.
                int tempTenths = (int) ((0.05 + temp) * 10.0);
                int activeStatus = CommonUtils.parseActiveStatus(ByteUtils.copyRange(packet, offset, 2));
                String line = "syncTempData idx = " + i + ", temp = " + temp + ", activeStatus = " + activeStatus
                        + ", time = " + mSyncTime.get(11) + ":" + mSyncTime.get(12);
                Logger.generalLog.warn(TAG, line);
                CommonUtils.log(line, "tempLog.txt");
                // Records are written only while the PCBA serial is known in memory, but they are
                // keyed by the serial saved in AppSettings.
                if (!TextUtils.isEmpty(mDeviceInfo.getSummary())) {
                    String pcbaSn = AppSettings.getInstance().getPcbaSn();
                    WearRecordManager.insertRecord(context, "watch", pcbaSn, mSyncTime.getTimeInMillis(),
                            activeStatus, tempTenths, 0);
                }
                // Moving back after storing means the first reading is stamped with the sync start
                // time itself, unlike the walk decoder, which moves back first.
                mSyncTime = DateUtils.reduceMinutes(mSyncTime, 10L);
                mSyncTime.setFirstDayOfWeek(2);
            }
            mTempPacketIndex++;
        } else {
            Logger.generalLog.warn(TAG, "syncTempData 第" + packetIndex
                    + "包数据重复, 抛弃掉, 当前同步到第" + mTempPacketIndex
                    + "包数据, 共" + mTempTotalPackets + "包数据");
        }
        // With 3 packets the cursor goes -1, 0, 1, 2. After packet 2 it equals total minus 1, and
        // the pass ends.
        if (mTempPacketIndex < mTempTotalPackets - 1) {
            sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_GET_TEMP_DATA,
                    new int[]{mTempPacketIndex + 1}));
            return;
        }
        finishTempSync(mSyncTime.getTimeInMillis());
    }

    /**
     * Write confirmations finish only WATCH_REQUEST_ACCESS, and only on success; every other
     * command waits for its reply. While an update runs, all write results are forwarded to the
     * OTA controller.
     */
    private boolean handleCharacteristicWrite(UUID uuid, byte[] values, boolean success) {
        if (COMMAND_UUID.equals(uuid)) {
            WatchCommand type = CommandHelper.parseSendCommand(values);
            if (success && type == WatchCommand.WATCH_REQUEST_ACCESS) {
                commandFinished(type);
            }
        }
        if (isOtaRunning()) {
            mOtaController.onDataWritten(uuid, values, success);
        }
        return false;
    }

    /**
     * Builds the bytes for a request: it starts from the command's template, writes ids or text
     * into fixed offsets and appends a checksum that depends on the model. Multi-byte values go
     * low byte first, so ids[0] = 0x0102 puts 0x02 at offset 5 and 0x01 at offset 6.
     */
    private byte[] makeCommandPacket(RequestEvent request) {
        byte[] packet = CommandPacket.getPacket(request.source);
        Logger.generalLog.warn(TAG, "makeCommandPacket: packet = " + ByteUtils.toHexString(packet));
        // Parameters are written into the packet by the command's ordinal
        int ordinal = request.source.ordinal();
        // The labels are WatchCommand ordinals, so adding or reordering enum constants changes
        // which branch a command takes.
        switch (ordinal) {
            case 27:
                break;
            case 35:
            case 176:
                Logger.generalLog.warn(TAG, "syncSportData ******请求总包数！");
                break;
            case 41:
            case 154:
            case 151:
            case 179:
                for (int i = 0; i < 2; i++) {
                    packet[i + 5] = (byte) (request.ids[0] >> i * 8 & 0xff);
                }
                break;
            case 0:
                CommonUtils.logIfEnabled("sendNotify command", true, "notifyLog.txt");
                packet[4] = (byte) (request.ids[0] & 0xff);
                packet[5] = (byte) (request.ids[0] >> 8 & 0xff);
                break;
            case 5:
                packet[4] = (byte) (request.ids[0] & 0xff);
                packet[5] = (byte) (request.ids[0] >> 8 & 0xff);
                break;
            case 60: {
                // The text is cut to at most 13 UTF-8 bytes and copied from offset 5; a shorter
                // name leaves the template's remaining bytes unchanged.
                byte[] nameBytes = ByteUtils.truncateUtf8Bytes(request.text, 13);
                System.arraycopy(nameBytes, 0, packet, 5, nameBytes.length);
                break;
            }
            case 63:
            case 75:
            case 203:
            case 10:
            case 13:
                break;
            case 66:
                for (int i = 0; i < 6; i++) {
                    packet[i + 5] = (byte) (request.ids[i] & 0xff);
                }
                break;
            case 69:
                packet[5] = (byte) (request.ids[0] & 0xff);
                break;
            case 72:
                for (int i = 0; i < 4; i++) {
                    packet[i + 5] = (byte) (request.ids[0] >> i * 8 & 0xff);
                }
                break;
            case 200:
                for (int i = 0; i < 2; i++) {
                    packet[i + 5] = (byte) (request.ids[0] >> i * 8 & 0xff);
                }
                break;
            case 83:
                packet[4] = (byte) (request.ids[0] & 0xff);
                packet[5] = (byte) (request.ids[1] & 0xff);
                break;
            case 166:
                packet[5] = (byte) (request.ids[0] & 0xff);
                break;
            case 80:
                // CommandHelper.setTimingParam lays out the timing parameters, and its result
                // replaces the packet.
                packet = CommandHelper.setTimingParam(packet, request.ids);
                break;
            case 157:
                for (int i = 0; i < 2; i++) {
                    packet[i + 5] = (byte) (request.ids[i] & 0xff);
                }
                break;
            case 160:
            case 28:
            case 32:
            case 38:
            case 169:
            case 108:
            case 105:
            case 197:
            case 111:
            case 44:
            case 89:
            case 93:
            case 96:
            case 99:
            case 50:
            case 52:
            case 103:
            case 58:
            case 114:
            case 122:
                break;
            case 21:
            case 163:
                for (int i = 0; i < 5; i++) {
                    packet[i + 5] = (byte) (request.ids[i] & 0xff);
                }
                break;
            case 18:
                // Filled in by CommandHelper.setPhoneTime. The packet is rebuilt on every resend,
                // so whatever it writes is recomputed each time.
                packet = CommandHelper.setPhoneTime(packet);
                break;
            case 86:
                Logger.generalLog.warn(TAG, "send cmd  start rececive realStep");
                CommonUtils.logIfEnabled("send cmd  start rececive realStep", true, "realStepLog.txt");
                break;
            case 47:
                packet[5] = (byte) (request.ids[0] & 0xff);
                packet[6] = (byte) (request.ids[1] & 0xff);
                break;
            case 55:
                for (int i = 0; i < 4; i++) {
                    packet[i + 5] = (byte) (request.ids[0] >> i * 8 & 0xff);
                }
                break;
            case 119:
                for (int i = 0; i < 7; i++) {
                    packet[i + 5] = (byte) (request.ids[i] & 0xff);
                }
                break;
            case 143:
                for (int i = 0; i < 1; i++) {
                    packet[i + 5] = (byte) (request.ids[i] & 0xff);
                }
                break;
            case 146:
            case 206:
                break;
            case 209:
            case 118:
                packet[5] = (byte) (request.ids[0] & 0xff);
                break;
            case 131: {
                // The payload comes from the DevicePacket in request.extra rather than from ids,
                // and it must fit after offset 5 of the template.
                byte[] payload = ((DevicePacket) request.extra).toBytes();
                System.arraycopy(payload, 0, packet, 5, payload.length);
                break;
            }
            case 128:
            case 134:
                // These two packets are sent as built, without the checksum that every other
                // packet receives.
                return packet;
            default:
                break;
        }
        return CommandHelper.addChecksum(packet, mDeviceInfo.getModel());
    }

    /**
     * A zero total means there is nothing to pull; stored temperatures are then cleared if
     * temperature recording is enabled. Otherwise the pass starts, with startTempSync requesting
     * packet 0. A clear-flash reply just finishes its request.
     */
    private void handleTempPacketResponse(MessageEvent msgEvent) {
        WatchCommand command = WatchCommand.WATCH_COMMAND_NONE;
        switch (msgEvent.target) {
            case WATCH_SYNC_GET_TOTAL_TEMP_PACKET_RESP:
                command = WatchCommand.WATCH_SYNC_GET_TOTAL_TEMP_PACKET;
                mTempTotalPackets = ByteUtils.bytesToIntRange(msgEvent.bytes, 0, msgEvent.bytes.length);
                Logger.generalLog.warn(TAG, "syncTempData ******返回总包数 总包数 = " + mTempTotalPackets);
                if (mTempTotalPackets == 0) {
                    if (AppSettings.getInstance().isTempRecordEnabled()) {
                        EventBus.post(new ClearTempEvent());
                    }
                    break;
                }
                mSyncing = true;
                startTempSync();
                mTempPacketIndex = -1;
                EventBus.post(new MessageEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_TEMP_PACKET_RESP));
                Logger.generalLog.warn(TAG, "syncTempData ******开始同步数据 总包数 = " + mTempTotalPackets);
                mSyncTime = Calendar.getInstance();
                mSyncTime = DateUtils.reduceMinutes(Calendar.getInstance(), mSyncTime.get(12) % 10L);
                Logger.generalLog.warn(TAG, "syncTempData startSync time = " + mSyncTime.get(11) + ":" + mSyncTime.get(12));
                break;
            case WATCH_SYNC_CLEAR_TEMP_FLASH_RESP:
                command = WatchCommand.WATCH_SYNC_CLEAR_TEMP_FLASH;
                break;
            default:
                break;
        }
        commandFinished(command);
    }

    /**
     * Decodes one walk packet: eight 2-byte values from byte 3, each a 5-minute slot going back in
     * time. A nonzero count moves the clock back 5 minutes and stores the count at that time, and
     * a zero just moves it back. Example from 10:45: the values 120, 0, 65535, 3 store 120 steps
     * at 10:40, move to 10:35, then jump back 15 minutes to 10:20.
     */
    private void handleWalkData(byte[] packet) {
        commandFinished(WatchCommand.WATCH_SYNC_GET_DATA);
        int packetIndex = ByteUtils.bytesToIntRange(packet, 1, 2);
        if (packetIndex == mWalkPacketIndex + 1) {
            String message = "syncSportData walk 第" + packetIndex + "包数据, data = " + ByteUtils.toHexString(packet);
            Logger.generalLog.warn(TAG, message);
            CommonUtils.logIfEnabled(message, true, "sportLog.txt");
            byte[] stepData = ByteUtils.copyRange(packet, 3, 16);
            // 65535 means the next value is a gap in 5-minute units, 65534 ends the packet
            for (int i = 0; i <= 7; i++) {
                int step = ByteUtils.bytesToIntRange(stepData, i * 2, 2);
                String line = "syncSportData walk idx = " + i + ", step = " + step + ", time = "
                        + mSyncTime.get(11) + ":" + mSyncTime.get(12);
                Logger.generalLog.warn(TAG, line);
                CommonUtils.logIfEnabled(line, true, "sportLog.txt");
                if (step == 0) {
                    mSyncTime = DateUtils.reduceMinutes(mSyncTime, 5L);
                    mSyncTime.setFirstDayOfWeek(2);
                } else {
                    Calendar calendar;
                    if (step == 65535) {
                        // A marker in the last slot has its gap in the next packet, so the flag
                        // carries it over.
                        if (i >= 7) {
                            mPendingWalkStep = true;
                            continue;
                        }
                        i++;
                        int gap = ByteUtils.bytesToIntRange(stepData, i * 2, 2);
                        calendar = DateUtils.reduceMinutes(mSyncTime, gap * 5L);
                    } else {
                        if (step == 65534) {
                            break;
                        }
                        // A pending gap is consumed only by the first value of a packet; every
                        // other value is a normal count.
                        if (!mPendingWalkStep || i != 0) {
                            mSyncTime = DateUtils.reduceMinutes(mSyncTime, 5L);
                            mSyncTime.setFirstDayOfWeek(2);
                            // Records are written only while the PCBA serial is known, stamped
                            // with the slot time and the kind walk.
                            if (!TextUtils.isEmpty(mDeviceInfo.getSummary())) {
                                mWalkRecord = new StepRecord(mDeviceInfo.getSummary(), mDeviceInfo.getAddress(),
                                        mSyncTime, step, "walk");
                                StepRecordStore.saveIfAbsent(context, mWalkRecord);
                            }
                            continue;
                        }
                        mPendingWalkStep = false;
                        // The carried-over gap counts 5-minute units, like an in-packet gap.
                        calendar = DateUtils.reduceMinutes(mSyncTime, step * 5L);
                    }
                    mSyncTime = calendar;
                }
            }
            // Progress is reported as total and index, once as a transient event and once as a
            // sticky event for screens that register later.
            EventBus.post(new SyncProgressEvent(mWalkTotal, packetIndex));
            EventBus.postSticky(new StickySyncProgressEvent(mWalkTotal, packetIndex));
            mWalkPacketIndex++;
        } else {
            Logger.generalLog.warn(TAG, "syncSportData 第" + packetIndex
                    + "包数据重复, 抛弃掉, 当前同步到第" + mWalkPacketIndex
                    + "包数据, 共" + mWalkTotal + "包数据");
        }
        // Same cursor rule as the temperature pass. When walk is done, run follows if it has
        // packets, then sleep, then finishSyncSession.
        if (mWalkPacketIndex < mWalkTotal - 1) {
            String message = "syncSportData walk 请求第" + (mWalkPacketIndex + 1) + "包数据, 共" + mWalkTotal
                    + "包数据";
            Logger.generalLog.warn(TAG, message);
            CommonUtils.logIfEnabled(message, true, "sportLog.txt");
            sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_GET_DATA,
                    new int[]{mWalkPacketIndex + 1}));
            return;
        }
        Logger.generalLog.warn(TAG, "syncSportData walk ******数据同步完成！");
        CommonUtils.logIfEnabled("syncSportData walk ******数据同步完成！", true, "sportLog.txt");
        if (mRunTotal != 0) {
            startRunSync();
            return;
        }
        if (mSleepTotal != 0) {
            startSleepSync();
            return;
        }
        finishSyncSession();
    }

    /**
     * Used by the set replies that read the request's own parameters.
     */
    private boolean isCurrentCommand(WatchCommand command) {
        return mCurrentCommand != null && mCurrentCommand.source == command;
    }

    /**
     * Reads the per-kind totals: bytes 0 and 1 give walk, and only a reply of exactly six bytes
     * also gives run in bytes 2 and 3 and sleep in bytes 4 and 5; a shorter reply leaves run and
     * sleep at 0. If all are zero, the pass is reported finished at once and the temperature pass
     * is requested. Otherwise the first kind with packets starts. Example: totals 3, 0, 2 sync
     * walk, skip run, then sync sleep.
     */
    private void handleSportPacketResponse(MessageEvent msgEvent) {
        WatchCommand command = WatchCommand.WATCH_COMMAND_NONE;
        switch (msgEvent.target) {
            case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
                command = WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET;
                mRunTotal = 0;
                mSleepTotal = 0;
                mWalkTotal = 0;
                if (hasLength(msgEvent.bytes, 2)) {
                    mWalkTotal = ByteUtils.bytesToIntRange(msgEvent.bytes, 0, 2);
                }
                if (msgEvent.bytes != null && msgEvent.bytes.length == 6) {
                    mRunTotal = ByteUtils.bytesToIntRange(msgEvent.bytes, 2, 2);
                    mSleepTotal = ByteUtils.bytesToIntRange(msgEvent.bytes, 4, 2);
                }
                Logger.generalLog.warn(TAG, "syncSportData ******返回总包数 走路 = " + mWalkTotal
                        + ", 跑步 = " + mRunTotal + ", 睡眠 = " + mSleepTotal);
                if (mWalkTotal == 0 && mRunTotal == 0 && mSleepTotal == 0) {
                    EventBus.post(new MessageEvent(WatchCommand.WATCH_SYNC_GET_DATA_FINISH_RESP));
                    EventBus.postSticky(new SyncFinishedEvent());
                    requestTempSync();
                    break;
                }
                EventBus.post(new MessageEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET_RESP));
                mSyncing = true;
                if (mWalkTotal != 0) {
                    startWalkSync();
                    break;
                }
                if (mRunTotal != 0) {
                    startRunSync();
                    break;
                }
                if (mSleepTotal != 0) {
                    startSleepSync();
                }
                break;
            case WATCH_SYNC_CLEAR_FLASH_RESP:
                // A cleared flash marks the end of the sport pass, so the temperature pass is
                // requested next.
                requestTempSync();
                command = WatchCommand.WATCH_SYNC_CLEAR_FLASH;
                break;
            default:
                break;
        }
        commandFinished(command);
    }

    /**
     * Same slot decoding as handleWalkData, stored with the kind run. It shares mPendingWalkStep
     * with the walk decoder and, once done, continues with sleep or finishes the session.
     */
    private void handleRunData(byte[] packet) {
        commandFinished(WatchCommand.WATCH_SYNC_GET_RUN_DATA);
        int packetIndex = ByteUtils.bytesToIntRange(packet, 1, 2);
        if (packetIndex == mRunPacketIndex + 1) {
            String message = "syncSportData run 第" + packetIndex + "包跑步数据, data = " + ByteUtils.toHexString(packet);
            Logger.generalLog.warn(TAG, message);
            CommonUtils.logIfEnabled(message, true, "sportLog.txt");
            byte[] stepData = ByteUtils.copyRange(packet, 3, 16);
            // Same encoding as the walk packets
            for (int i = 0; i <= 7; i++) {
                int step = ByteUtils.bytesToIntRange(stepData, i * 2, 2);
                String line = "syncSportData run idx = " + i + ", step = " + step + ", time = "
                        + mSyncTime.get(11) + ":" + mSyncTime.get(12);
                Logger.generalLog.warn(TAG, line);
                CommonUtils.logIfEnabled(line, true, "sportLog.txt");
                if (step == 0) {
                    mSyncTime = DateUtils.reduceMinutes(mSyncTime, 5L);
                    mSyncTime.setFirstDayOfWeek(2);
                } else {
                    Calendar calendar;
                    if (step == 65535) {
                        if (i >= 7) {
                            mPendingWalkStep = true;
                            continue;
                        }
                        i++;
                        int gap = ByteUtils.bytesToIntRange(stepData, i * 2, 2);
                        calendar = DateUtils.reduceMinutes(mSyncTime, gap * 5L);
                    } else {
                        if (step == 65534) {
                            break;
                        }
                        if (!mPendingWalkStep || i != 0) {
                            mSyncTime = DateUtils.reduceMinutes(mSyncTime, 5L);
                            mSyncTime.setFirstDayOfWeek(2);
                            if (!TextUtils.isEmpty(mDeviceInfo.getSummary())) {
                                mWalkRecord = new StepRecord(mDeviceInfo.getSummary(), mDeviceInfo.getAddress(),
                                        mSyncTime, step, "run");
                                StepRecordStore.saveIfAbsent(context, mWalkRecord);
                            }
                            continue;
                        }
                        mPendingWalkStep = false;
                        calendar = DateUtils.reduceMinutes(mSyncTime, step * 5L);
                    }
                    mSyncTime = calendar;
                }
            }
            EventBus.post(new SyncProgressEvent(mRunTotal, packetIndex));
            EventBus.postSticky(new StickySyncProgressEvent(mRunTotal, packetIndex));
            mRunPacketIndex++;
        } else {
            Logger.generalLog.warn(TAG, "syncSportData 第" + packetIndex
                    + "包数据重复, 抛弃掉, 当前同步到第" + mRunPacketIndex
                    + "包数据, 共" + mRunTotal + "包数据");
        }
        if (mRunPacketIndex < mRunTotal - 1) {
            String message = "syncSportData run 请求第" + (mRunPacketIndex + 1) + "包数据, 共" + mRunTotal
                    + "包数据";
            Logger.generalLog.warn(TAG, message);
            CommonUtils.logIfEnabled(message, true, "sportLog.txt");
            sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_GET_RUN_DATA,
                    new int[]{mRunPacketIndex + 1}));
            return;
        }
        if (mSleepTotal != 0) {
            startSleepSync();
            return;
        }
        finishSyncSession();
    }

    /**
     * Decodes one sleep packet of 16 bytes from byte 3, moving the clock back 2 minutes per plain
     * state. Example: byte 0x34 unpacks, low bits first, to 0, 1, 3, 0. One shallow and one deep
     * slot are stored, the 3 makes the following 0 the pending state, and a next byte of 15 then
     * stores 30 minutes of shallow sleep.
     */
    private void handleSleepData(byte[] packet) {
        commandFinished(WatchCommand.WATCH_SYNC_GET_SLEEP_DATA);
        int packetIndex = ByteUtils.bytesToIntRange(packet, 1, 2);
        if (packetIndex == mSleepPacketIndex + 1) {
            String message = "syncSleepData 第" + packetIndex + "包睡眠数据, data = " + ByteUtils.toHexString(packet);
            Logger.generalLog.warn(TAG, message);
            CommonUtils.logIfEnabled(message, true, "sleepLog.txt");
            byte[] sleepData = ByteUtils.copyRange(packet, 3, 16);
            // Each byte holds four 2-bit states; a 3 followed by a state means the next byte
            // is that state's length in 2-minute units
            for (int i = 0; i < 16; i++) {
                int value = sleepData[i] & 0xff;
                // A pending state turns this whole byte into its length in 2-minute units.
                if (mSleepState != 255 && mSleepState != 3) {
                    Calendar calendar = mSyncTime;
                    long minutes = value * 2L;
                    mSyncTime = DateUtils.reduceMinutes(calendar, minutes);
                    // The newest segment's end is taken from the first byte of packet 0 and later
                    // saved as the cutoff for the next pass.
                    if (mSleepPacketIndex == -1 && i == 0) {
                        mSleepEndTime = mSyncTime.getTimeInMillis() + value * 2 * 60 * 1000L;
                    }
                    if (mSleepState != 2) {
                        int hour = mSyncTime.get(11);
                        // Only segments starting between 19:00 and 09:59 are stored, and awake
                        // (state 2) is never stored.
                        if (hour > 18 || hour < 10) {
                            mSleepRecord = new SleepRecord(mDeviceInfo.getSummary(), "watch",
                                    getSleepType(mSleepState), mSyncTime.getTimeInMillis(), value * 2);
                            saveSleepRecord(context, mSleepRecord);
                        }
                    }
                    String line = "syncSleepData  sleep = " + mSleepState + ", time = " + mSyncTime.get(11) + ":"
                            + mSyncTime.get(12) + ", 持续时间：" + minutes;
                    Logger.generalLog.warn(TAG, line);
                    CommonUtils.logIfEnabled(line, true, "sleepLog.txt");
                    mSleepState = 255;
                } else {
                    // 255 pads the rest of the packet.
                    if (value == 255) {
                        break;
                    }
                    for (int slot = 0; slot < 4; slot++) {
                        int state = value >> slot * 2 & 3;
                        switch (state) {
                            case 0:
                            case 1:
                            case 2: {
                                // After a 3 marker, this state becomes the pending state, and
                                // setting slot to 3 below skips the byte's remaining slots.
                                if (mSleepState == 3) {
                                    mSleepState = state;
                                    break;
                                }
                                mSyncTime = DateUtils.reduceMinutes(mSyncTime, 2L);
                                if (mSleepPacketIndex == -1 && i == 0) {
                                    mSleepEndTime = mSyncTime.getTimeInMillis() + 120000L;
                                }
                                if (state != 2) {
                                    int hour = mSyncTime.get(11);
                                    if (hour > 18 || hour < 10) {
                                        mSleepRecord = new SleepRecord(mDeviceInfo.getSummary(), "watch",
                                                getSleepType(state), mSyncTime.getTimeInMillis(), 2);
                                        saveSleepRecord(context, mSleepRecord);
                                    }
                                }
                                String line = "syncSleepData  sleep = " + state + ", time = " + mSyncTime.get(11) + ":"
                                        + mSyncTime.get(12);
                                Logger.generalLog.warn(TAG, line);
                                CommonUtils.logIfEnabled(line, true, "sleepLog.txt");
                                continue;
                            }
                            case 3:
                                // Two markers in a row end the whole packet by pushing i to its
                                // last value.
                                if (mSleepState == 3) {
                                    i = 15;
                                    break;
                                }
                                // A marker in the top slot has no state slot after it in this byte
                                // and is ignored.
                                if (slot != 3) {
                                    mSleepState = 3;
                                }
                                continue;
                            default:
                                continue;
                        }
                        slot = 3;
                    }
                }
            }
            EventBus.post(new SyncProgressEvent(mSleepTotal, packetIndex));
            EventBus.postSticky(new StickySyncProgressEvent(mSleepTotal, packetIndex));
            mSleepPacketIndex++;
        } else {
            Logger.generalLog.warn(TAG, "syncSportData 第" + packetIndex
                    + "包数据重复, 抛弃掉, 当前同步到第" + mSleepPacketIndex
                    + "包数据, 共" + mSleepTotal + "包数据");
        }
        if (mSleepPacketIndex < mSleepTotal - 1) {
            String message = "syncSportData 请求第" + (mSleepPacketIndex + 1) + "包数据, 共" + mSleepTotal
                    + "包数据";
            Logger.generalLog.warn(TAG, message);
            CommonUtils.logIfEnabled(message, true, "sleepLog.txt");
            sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_GET_SLEEP_DATA,
                    new int[]{mSleepPacketIndex + 1}));
            return;
        }
        // The end captured from packet 0 becomes the cutoff for the next pass and is persisted
        // before the session ends.
        mLastSyncTime = mSleepEndTime;
        AppSettings.getInstance().setLastSleepSyncTime(mLastSyncTime);
        finishSyncSession();
    }

    /**
     * Needs at least 19 bytes: a type byte, a 2-byte index and 16 data bytes. Byte 0 chooses the
     * decoder, and other types are ignored.
     */
    private void handleDataPacket(byte[] packet) {
        if (packet != null && packet.length >= 19) {
            byte type = packet[0];
            if (type == 1 || type == 4) {
                handleWalkData(packet);
            } else if (type == 34) {
                handleRunData(packet);
            } else if (type == 36) {
                handleSleepData(packet);
            } else if (type == 38) {
                handleTempData(packet);
            }
        }
    }

    /**
     * Creates the singleton lazily; init is not called here.
     */
    public static WatchManager getInstance() {
        if (sInstance == null) {
            synchronized (WatchManager.class) {
                if (sInstance == null) {
                    Logger.generalLog.warn(TAG, "new a WatchManager instance");
                    sInstance = new WatchManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the head of the queue when nothing is in flight. The entry becomes mCurrentCommand,
     * its code becomes the resend budget, and posting it makes onEventAsync(RequestEvent) write
     * it. The first timeout is 2 s for WATCH_STOP_SEND_REAL_STEP and 3 s for every other command.
     * Every caller shown holds mCommandLock.
     */
    private void processNextCommand() {
        if (!mCommandBusy && !mCommandQueue.isEmpty()) {
            Result next = mCommandQueue.pop();
            mCurrentCommand = next.data;
            if (mCurrentCommand != null) {
                // An entry without a source is taken off the queue without being sent or timed,
                // and mCommandBusy stays false.
                if (mCurrentCommand.source == null) {
                    return;
                }
                mReSendTimes = next.code;
                EventBus.post(mCurrentCommand);
                mCommandBusy = true;
                // Cancels any timeout left over from the previous command before arming a fresh
                // one.
                mHandler.removeCallbacks(mTimeoutRunnable);
                if (mCurrentCommand != null) {
                    if (mCurrentCommand.source == null) {
                        return;
                    }
                    long delay;
                    if (mCurrentCommand.source == WatchCommand.WATCH_STOP_SEND_REAL_STEP) {
                        delay = 2000L;
                    } else {
                        delay = 3000L;
                    }
                    mHandler.postDelayed(mTimeoutRunnable, delay);
                    Logger.generalLog.warn(TAG, "Send the command : " + mCurrentCommand.source + " !!");
                }
            }
        }
    }

    /**
     * Temperature history is requested only when CommonUtils.isStorageLargerThan(10601) holds; the
     * request is then queued like any other command.
     */
    private void requestTempSync() {
        if (CommonUtils.isStorageLargerThan(10601)) {
            EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_TEMP_PACKET)));
        }
    }

    /**
     * Starts at packet 0 with the clock rounded down to a 10-minute boundary: at 14:37 the first
     * reading is stamped 14:30.
     */
    private void startTempSync() {
        sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_GET_TEMP_DATA, new int[]{0}));
        mTempPacketIndex = -1;
        Logger.generalLog.warn(TAG, "syncTempData ******开始同步数据 总包数 = " + mTempTotalPackets);
        mSyncTime = Calendar.getInstance();
        mSyncTime = DateUtils.reduceMinutes(Calendar.getInstance(), mSyncTime.get(12) % 10L);
        Logger.generalLog.warn(TAG, "syncTempData startSync time = " + mSyncTime.get(11) + ":" + mSyncTime.get(12));
    }

    /**
     * Starts at packet 0 with the clock rounded down to a 5-minute boundary: at 10:47 the clock
     * starts at 10:45.
     */
    private void startWalkSync() {
        sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_GET_DATA, new int[]{0}));
        mWalkPacketIndex = -1;
        Logger.generalLog.warn(TAG, "syncSportData ******开始同步数据 总包数 = " + mWalkTotal);
        mSyncTime = Calendar.getInstance();
        mSyncTime = DateUtils.reduceMinutes(Calendar.getInstance(), mSyncTime.get(12) % 5L);
        Logger.generalLog.warn(TAG, "syncSportData startSync time = " + mSyncTime.get(11) + ":" + mSyncTime.get(12));
    }

    /**
     * Same as startWalkSync for run packets. The clock restarts from now rather than continuing
     * from where walk ended.
     */
    private void startRunSync() {
        sendCommandInBackground(new RequestEvent(WatchCommand.WATCH_SYNC_GET_RUN_DATA, new int[]{0}));
        mRunPacketIndex = -1;
        Logger.generalLog.warn(TAG, "syncSportData ******开始同步跑步数据 总包数 = " + mRunTotal);
        mSyncTime = Calendar.getInstance();
        mSyncTime = DateUtils.reduceMinutes(Calendar.getInstance(), mSyncTime.get(12) % 5L);
        Logger.generalLog.warn(TAG, "syncSportData startSync time = " + mSyncTime.get(11) + ":" + mSyncTime.get(12));
    }

    public TimingStats getLinkTiming() {
        return mLinkTiming;
    }

    /**
     * Ignored when no OTA controller exists.
     */
    public void updateOta(int value) {
        if (mOtaController != null) {
            mOtaController.setState(value);
        }
    }

    /**
     * Null values are allowed and mean no device is chosen; the serial in the summary field is
     * left unchanged.
     */
    public void saveDeviceInfo(String address, String model) {
        mDeviceInfo.setAddress(address);
        mDeviceInfo.setModel(model);
    }

    /**
     * Public entry to the queue. It replaces a queued duplicate, appends the request with
     * reSendTimes as its budget, and sends it right away if nothing is in flight. It runs under
     * mCommandLock, so it may be called from any thread.
     */
    public void sendRetryCommand(RequestEvent command, int reSendTimes) {
        synchronized (mCommandLock) {
            Result entry = new Result();
            entry.data = command;
            entry.code = reSendTimes;
            Logger.generalLog.warn(TAG, "sendRetryCommand sendCommand =  " + command.source + " reSendTimes = " + reSendTimes);
            enqueueCommand(entry);
            processNextCommand();
        }
    }

    /**
     * Clears the command in flight only if its source matches, so stale or unrelated replies, and
     * WATCH_COMMAND_NONE, change nothing.
     */
    public void commandFinished(WatchCommand command) {
        if (command != WatchCommand.WATCH_COMMAND_NONE) {
            synchronized (mCommandLock) {
                if (mCurrentCommand == null) {
                    return;
                }
                if (mCurrentCommand.source == command) {
                    Logger.generalLog.warn(TAG, "clearCommand: commandType = " + command);
                    clearCurrentCommand();
                }
            }
        }
    }

    /**
     * Updates the in-memory flag and announces it as a sticky event, so screens created later
     * still see it.
     */
    public void setActivated(boolean activated) {
        mDeviceInfo.setActivated(activated);
        EventBus.postSticky(new ActivatedEvent(activated));
    }

    /**
     * Returns false when there is no connection. Setting AUTHED here is what isAuthed checks.
     */
    public boolean setGattState(BleDevice.State state) {
        synchronized (mDeviceLock) {
            if (mGatt == null) {
                return false;
            }
            mGatt.setState(state);
            return true;
        }
    }

    /**
     * Restores the saved identity. If a serial is saved without a model, a model is derived from
     * it: a serial starting with WA4 gives WA4, and any other gives R22. It must run before
     * connection events arrive, because the callbacks use mLinkTiming.
     */
    @Override
    public boolean init() {
        boolean result = super.init();
        mDeviceInfo.setAddress(AppSettings.getInstance().getDeviceAddress());
        String pcbaSn = AppSettings.getInstance().getPcbaSn();
        String model = AppSettings.getInstance().getDeviceModel();
        if (!TextUtils.isEmpty(pcbaSn) && TextUtils.isEmpty(model)) {
            if (pcbaSn.startsWith("WA4")) {
                AppSettings.getInstance().setDeviceModel("WA4");
            } else {
                AppSettings.getInstance().setDeviceModel("R22");
            }
        }
        mDeviceInfo.setModel(AppSettings.getInstance().getDeviceModel());
        mDeviceInfo.setSummary(AppSettings.getInstance().getPcbaSn());
        EventBus.register(this);
        mAuthed = false;
        mConnectRetry = false;
        mLinkTiming = new TimingStats();
        return result;
    }

    /**
     * Unregisters first so that no new events arrive, then, under mDeviceLock, closes the link,
     * forgets the address and model, and releases the OTA controller.
     */
    @Override
    public void release() {
        if (Logger.enabled) {
            Logger.generalLog.warn(TAG, "release");
        }
        EventBus.unregister(this);
        synchronized (mDeviceLock) {
            disconnectGatt();
            saveDeviceInfo(null, null);
            if (mOtaController != null) {
                mOtaController.release();
                mOtaController = null;
            }
        }
        super.release();
    }

    /**
     * True if the shared OtaUpdateManager reports an update or the local controller is running
     * one. While it is true, command-channel frames and write results are also fed to the
     * controller.
     */
    public boolean isOtaRunning() {
        if (OtaUpdateManager.getInstance().isUpdateRunning()) {
            return true;
        }
        if (mOtaController == null) {
            return false;
        }
        return mOtaController.isRunning();
    }

    /**
     * Only the sending phase counts. onEventAsync(RequestEvent) uses it to restrict which commands
     * go out.
     */
    public boolean isOtaTransferring() {
        if (mOtaController == null) {
            return false;
        }
        return mOtaController.isSending();
    }

    /**
     * Controller state 3 counts as ready; WATCH_ACCESS_SUCCESS then resets the controller and
     * binds it to the new link if it has no device.
     */
    public boolean isOtaReady() {
        if (mOtaController == null) {
            return false;
        }
        return mOtaController.getState() == 3;
    }

    /**
     * Exact match, so a suffixed model string does not count as R22.
     */
    public boolean isR22() {
        if (mDeviceInfo != null) {
            if (mDeviceInfo.getModel() == null) {
                return false;
            }
            if (TextUtils.equals(mDeviceInfo.getModel(), "R22")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix match, so suffixed models such as WA4_4 still count.
     */
    public boolean isWA4() {
        if (mDeviceInfo != null) {
            if (mDeviceInfo.getModel() == null) {
                return false;
            }
            if (mDeviceInfo.getModel().startsWith("WA4")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for models such as WA4_4, whose first underscore-separated suffix is 4.
     */
    public boolean isWA4Variant4() {
        if (mDeviceInfo != null) {
            if (mDeviceInfo.getModel() == null) {
                return false;
            }
            if (mDeviceInfo.getModel().startsWith("WA4")) {
                String[] parts = mDeviceInfo.getModel().split("_");
                if (parts.length >= 2 && TextUtils.equals(parts[1], "4")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * WA4 models always need activation; R22 models need it only when the storage check passes and
     * the build is not an alpha build.
     */
    public boolean needsActivation() {
        if (isR22() && CommonUtils.isStorageLargerThan(10400) && !BaseApp.getInstance().isAlphaBuild()) {
            return true;
        }
        return isWA4();
    }

    /**
     * Forgets the command in flight, cancels its timeout and starts the next queued one. Java
     * monitors are re-entrant, so calling it while already holding mCommandLock is allowed.
     */
    public void clearCurrentCommand() {
        synchronized (mCommandLock) {
            Logger.altLog.debug(TAG, "Get the response of the command : " + mCurrentCommand.source + " !!");
            mReSendTimes = 0;
            mCurrentCommand = null;
            mHandler.removeCallbacks(mTimeoutRunnable);
            mCommandBusy = false;
            processNextCommand();
        }
    }

    public boolean isActivated() {
        return mDeviceInfo.isActivated();
    }

    /**
     * The PCBA serial lives in the summary field of mDeviceInfo.
     */
    public String getPcbaSn() {
        return mDeviceInfo.getSummary();
    }

    public BleDevice getGatt() {
        return mGatt;
    }

    /**
     * No connection reads as DISCONNECTED.
     */
    public BleDevice.State getGattState() {
        if (mGatt != null) {
            return mGatt.getState();
        }
        return BleDevice.State.DISCONNECTED;
    }

    /**
     * Runs alongside onEventAsync(StartLocalOtaEvent) and also stops the timer when a local update
     * is requested.
     */
    public void onEvent(StartLocalOtaEvent event) {
        cancelTimer();
    }

    /**
     * Replaces any previous controller with one fed from the unpacked firmware directory. Only R22
     * and WA4 models get a controller, and it starts only if its init succeeds.
     */
    public void onEventAsync(FirmwareUnpackedEvent event) {
        synchronized (mDeviceLock) {
            if (mOtaController != null) {
                mOtaController.release();
                mOtaController = null;
            }
            if (isR22() || isWA4()) {
                Logger.generalLog.warn(TAG, "OtaFileDownloadFinishEvent dirFile = " + event.firmwareDir.getAbsolutePath());
                mOtaController = new OtaUpgrader(mGatt, event.firmwareDir.getAbsolutePath());
                if (mOtaController.init()) {
                    mOtaController.start();
                }
            }
        }
    }

    /**
     * true persists the in-memory serial, address and model, which completes a bind; false forgets
     * them and leaves only the connection.
     */
    public void onEventAsync(TextFlagEvent event) {
        synchronized (mDeviceLock) {
            if (event.flag) {
                AppSettings.getInstance().setPcbaSn(mDeviceInfo.getSummary());
                AppSettings.getInstance().setDeviceAddress(mDeviceInfo.getAddress());
                AppSettings.getInstance().setDeviceModel(mDeviceInfo.getModel());
            } else {
                mDeviceInfo.setSummary(null);
                mDeviceInfo.setAddress(null);
                mDeviceInfo.setModel(null);
            }
        }
    }

    /**
     * Like the firmware-unpacked handler, but the controller is built without a firmware
     * directory.
     */
    public void onEventAsync(StartLocalOtaEvent event) {
        synchronized (mDeviceLock) {
            if (mOtaController != null) {
                mOtaController.release();
                mOtaController = null;
            }
            if (isR22() || isWA4()) {
                mOtaController = new OtaUpgrader(mGatt);
                if (mOtaController.init()) {
                    mOtaController.start();
                }
            }
        }
    }

    /**
     * Deletes stored temperatures for the current serial; it is posted when the watch reports no
     * temperature packets.
     */
    public void onEventAsync(ClearTempEvent event) {
        WearRecordManager.clearTemperatures(context, "watch", mDeviceInfo.getSummary());
    }

    /**
     * With a chosen watch, arms the 60 s bind give-up and adopts that watch's address and model;
     * without one, it reconnects to the address already held. A reconnect request reuses or
     * creates the device object. Otherwise a live link is left alone, except that a second request
     * while still CONNECTING forces a reconnect. A disconnected or missing link gets a fresh
     * BleDevice and connects.
     */
    public void onEventAsync(ConnectWatchEvent event) {
        // BindFragment posts the request sticky; removed so that a later registration doesn't replay it.
        EventBus.removeStickyEvent(event);
        if (!CommonUtils.isBluetoothEnabled()) {
            Logger.generalLog.warn(TAG, "onEvent: BleConnWatchCtrlEvent bt is disable");
            return;
        }
        if (event.watch != null) {
            mHandler.postDelayed(mDisconnectRunnable, 60000L);
            saveDeviceInfo(event.watch.getAddress(), event.watch.getModel());
        }
        if (mDeviceInfo.getAddress() == null) {
            Logger.generalLog.warn(TAG, "onEvent: BleConnWatchCtrlEvent deviceId is null");
            return;
        }
        if (event.reconnect) {
            if (mGatt == null) {
                mGatt = new BleDevice(mDeviceInfo.getAddress(), -100, null);
            }
            mGatt.reconnect(mGattCallback);
            return;
        }
        if (mGatt != null && mGatt.getState() != BleDevice.State.DISCONNECTED) {
            Logger.generalLog.warn(TAG, "onEvent: BleConnWatchCtrlEvent Ble is connect state = " + mGatt.getState());
            if (mGatt.getState() == BleDevice.State.CONNECTING) {
                if (mConnectRetry) {
                    mConnectRetry = false;
                    mGatt.reconnect(mGattCallback);
                    return;
                }
                mConnectRetry = true;
            }
            return;
        }
        Logger.generalLog.warn(TAG, "BleConnWatchCtrlEvent: disconnectGatt");
        mGatt = new BleDevice(mDeviceInfo.getAddress(), -100, null);
        mGatt.connect(mGattCallback);
    }

    /**
     * Ignores disconnects when no watch is saved. On CONNECTED, it enables notifications on the
     * four characteristics in order with short pauses, retrying each once after a longer pause. It
     * then queues an access command: REQUEST_ACCESS for a first bind, which also records the bind
     * time, and FORCE_ACCESS for a saved watch.
     */
    public void onEventAsync(StateChangedEvent event) {
        if (Logger.enabled) {
            Logger.generalLog.debug(TAG, "onEvent: " + event);
        }
        if (AppSettings.getInstance().getDeviceAddress() == null && event.state == BleDevice.State.DISCONNECTED) {
            return;
        }
        synchronized (mDeviceLock) {
            if (mGatt == null) {
                return;
            }
            if (event.state == BleDevice.State.CONNECTED) {
                // Holding mDeviceLock through these sleeps makes command writes and notification
                // handling wait until subscription is done.
                SystemClock.sleep(50L);
                if (!mGatt.setNotification(SERVICE_UUID, SUBSCRIBE_UUID, true)) {
                    SystemClock.sleep(500L);
                    mGatt.setNotification(SERVICE_UUID, SUBSCRIBE_UUID, true);
                }
                SystemClock.sleep(50L);
                if (!mGatt.setNotification(SERVICE_UUID, COMMAND_UUID, true)) {
                    SystemClock.sleep(600L);
                    mGatt.setNotification(SERVICE_UUID, COMMAND_UUID, true);
                }
                SystemClock.sleep(50L);
                if (!mGatt.setNotification(SERVICE_UUID, DATA_UUID, true)) {
                    SystemClock.sleep(500L);
                    mGatt.setNotification(SERVICE_UUID, DATA_UUID, true);
                }
                SystemClock.sleep(50L);
                if (!mGatt.setNotification(SERVICE_UUID, CONFIG_UUID, true)) {
                    SystemClock.sleep(200L);
                    mGatt.setNotification(SERVICE_UUID, CONFIG_UUID, true);
                }
                SystemClock.sleep(20L);
                RequestEvent accessCommand;
                if (AppSettings.getInstance().getDeviceAddress() == null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    AppSettings.getInstance().setBindTime(currentTimeMillis);
                    accessCommand = new RequestEvent(WatchCommand.WATCH_REQUEST_ACCESS);
                } else {
                    accessCommand = new RequestEvent(WatchCommand.WATCH_FORCE_ACCESS);
                }
                sendCommandInBackground(accessCommand);
            }
        }
    }

    /**
     * Waits 3 s while holding mDeviceLock, so other work that needs the lock waits too. It then
     * posts a sticky SystemTimeSyncedEvent, stores the zone offset and queues the time sync.
     */
    public void onEventAsync(DelayedTimeSyncEvent event) {
        synchronized (mDeviceLock) {
            if (WatchCommand.WATCH_SYNC_SYSTEM_TIME == event.request.source) {
                int zoneOffset = (Integer) event.zoneOffset;
                SystemClock.sleep(3000L);
                EventBus.postSticky(new SystemTimeSyncedEvent());
                AppSettings.getInstance().setTimeZoneOffset(zoneOffset);
                EventBus.post(new QueueCommandEvent(event.request));
            }
        }
    }

    /**
     * Closes the link. With forgetDevice, it also cancels the bind give-up and clears the address,
     * model and serial. An ordinary disconnect immediately posts ConnectWatchEvent, so it acts as
     * a reconnect. With no connection, nothing happens.
     */
    public void onEventAsync(DisconnectWatchEvent event) {
        Logger.generalLog.warn(TAG, "onEvent: BleDisConnWatchCtrlEvent");
        if (mGatt != null) {
            disconnectGatt();
            if (event.forgetDevice) {
                mHandler.removeCallbacks(mDisconnectRunnable);
                saveDeviceInfo(null, null);
                mDeviceInfo.setSummary(null);
                return;
            }
            EventBus.post(new ConnectWatchEvent());
        }
    }

    /**
     * An access timeout ends in a reconnect attempt plus a sticky failure event for the UI.
     */
    public void onEventAsync(MessageEvent event) {
        if (event.target == WatchCommand.WATCH_FORCE_ACCESS_TIMEOUT) {
            EventBus.post(new DisconnectWatchEvent());
            EventBus.postSticky(new WatchAuthFailedEvent());
            Logger.altLog.debug(TAG, "The command is timeout : WATCH_FORCE_ACCESS !!");
        }
    }

    /**
     * Writes a request posted by the queue. Before authorization, only the access commands pass.
     * During an OTA transfer, a command outside the listed ordinals clears the command in flight
     * without being written. Access commands wait 300 ms and get the longer write retry; the
     * comm-rate commands go to SUBSCRIBE_UUID, and all others go to COMMAND_UUID.
     */
    public void onEventAsync(RequestEvent event) {
        if (Logger.enabled) {
            Logger.generalLog.warn(TAG, "onEvent: " + event);
        }
        if (!isAuthed() && event.source != WatchCommand.WATCH_FORCE_ACCESS
                && event.source != WatchCommand.WATCH_REQUEST_ACCESS) {
            return;
        }
        synchronized (mDeviceLock) {
            if (isOtaTransferring()) {
                // Only these commands may be sent while an OTA transfer runs
                switch (event.source.ordinal()) {
                    case 28:
                    case 27:
                    case 47:
                    case 50:
                    case 52:
                    case 55:
                    case 103:
                    case 58:
                        break;
                    default:
                        // Clearing instead of waiting for a timeout lets the queue drain while the
                        // transfer runs.
                        clearCurrentCommand();
                        return;
                }
            }
            byte[] packet = makeCommandPacket(event);
            if (event.source != WatchCommand.WATCH_FORCE_ACCESS
                    && event.source != WatchCommand.WATCH_REQUEST_ACCESS) {
                writeValueLocked(packet, false,
                        event.source != WatchCommand.WATCH_INCREASE_COMM_RATE
                                && event.source != WatchCommand.WATCH_RESTORE_COMM_RATE ? COMMAND_UUID : SUBSCRIBE_UUID);
            } else {
                Logger.generalLog.warn(TAG, "BleSendCommandEvent 授权命令");
                SystemClock.sleep(300L);
                writeValueLocked(packet, true, COMMAND_UUID);
            }
        }
    }

    /**
     * With Bluetooth on, it waits 1 s and then connects. With Bluetooth off, it posts
     * DisconnectWatchEvent, and the reconnect that event posts stops at the Bluetooth check in
     * onEventAsync(ConnectWatchEvent).
     */
    public void onEventAsync(BluetoothStateEvent event) {
        BusEvent next;
        if (event.enabled) {
            SystemClock.sleep(1000L);
            next = new ConnectWatchEvent();
        } else {
            next = new DisconnectWatchEvent();
        }
        EventBus.post(next);
    }

    /**
     * Runs under mDeviceLock, the lock commandAnalyze holds when it toggles the ringtone, so
     * stopping and toggling never overlap.
     */
    public void onEventAsync(StopRingtoneEvent event) {
        synchronized (mDeviceLock) {
            RingManager.getInstance().stopRingtone();
        }
    }

    /**
     * Single entry point for all GATT traffic. Holding mDeviceLock means frames are decoded one at
     * a time, and it serializes decoding with command writes.
     */
    public void onEventAsync(CharacteristicEvent event) {
        if (Logger.enabled) {
            Logger.generalLog.debug(TAG, "onEvent: " + event);
        }
        synchronized (mDeviceLock) {
            if (event.changed) {
                handleCharacteristicChanged(event.uuid, event.value, event.success);
            } else {
                handleCharacteristicWrite(event.uuid, event.value, event.success);
            }
        }
    }

    /**
     * Only state 1 triggers the warning toast.
     */
    public void onEventMainThread(OtaStateEvent event) {
        if (Logger.enabled) {
            Logger.generalLog.debug(TAG, "onEvent: " + event);
        }
        if (event.state != 1) {
            return;
        }
        ToastUtils.showToast(context, "正在固件更新，请不要操作手表！");
    }

    /**
     * Main-thread entry for queued commands; the request is handed to the executor at once.
     */
    public void onEventMainThread(QueueCommandEvent event) {
        // BindResultFragment posts the time sync sticky; removed so that a later registration doesn't replay it.
        EventBus.removeStickyEvent(event);
        sendCommandInBackground(event.request);
    }

    /**
     * The request is queued immediately; this handler adds no timing of its own.
     */
    public void onEventMainThread(TimedQueueCommandEvent event) {
        Logger.thirdLog.debug(TAG, "onEventMainThread(BleSendCommandCtrlStickyEvent event)");
        EventBus.removeStickyEvent(event);
        sendCommandInBackground(event.request);
    }

    public boolean isSyncing() {
        return mSyncing;
    }

    /**
     * Reads the BleDevice state, not mAuthed. It is true only after setGattState(AUTHED) on the
     * current link.
     */
    public boolean isAuthed() {
        synchronized (mDeviceLock) {
            return getGatt() != null && getGatt().getState() == BleDevice.State.AUTHED;
        }
    }

    /**
     * Closing also ends any sync in progress, and the next connection gets a new BleDevice.
     */
    public void disconnectGatt() {
        Logger.generalLog.warn(TAG, "****disconnectGatt 手动断开蓝牙连接");
        synchronized (mDeviceLock) {
            if (mGatt != null) {
                mSyncing = false;
                Logger.generalLog.warn(TAG, "disconnectGatt");
                mGatt.closeGatt();
                mGatt = null;
            }
        }
    }

    /**
     * Synchronized on the manager itself, independent of mDeviceLock and mCommandLock.
     */
    public synchronized void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Carries one GATT callback to onEventAsync(CharacteristicEvent). changed is true for
     * notifications and false for write completions; success is the write outcome and is always
     * true for notifications.
     */
    private static class CharacteristicEvent implements BusEvent {
        final UUID uuid;
        final byte[] value;
        final boolean success;
        final boolean changed;

        public CharacteristicEvent(UUID uuid, byte[] value, boolean success, boolean changed) {
            this.uuid = uuid;
            this.value = value;
            this.success = success;
            this.changed = changed;
        }

        @Override
        public String toString() {
            return "CharacteristicEvent{value=" + ByteUtils.toHexString(value) + ", success=" + success + "}";
        }
    }
}
