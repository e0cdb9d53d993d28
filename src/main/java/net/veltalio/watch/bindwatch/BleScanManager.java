/*
 * Runs a time-limited Bluetooth LE scan for watches and reports the strongest one it found.
 * Control passes over the event bus: a ScanRequestEvent with command 0 checks the adapter and
 * posts ScanLeDeviceEvent(0), which starts the scan and an 8-second timeout timer. The LE callback
 * forwards each strong enough advertisement as a BleScanModelEvent, which is parsed into a
 * DeviceInfo and kept if it carries an accepted model tag and a new MAC. The timer or a later
 * request posts a stop command; command 1 then sorts the results by RSSI and posts the strongest
 * as a sticky WatchFoundEvent. Handlers and timer share scanResults, scanning and retryCount under
 * one lock.
 */
package net.veltalio.watch.bindwatch;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.google.common.primitives.UnsignedBytes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import net.veltalio.watch.R;
import net.veltalio.watch.event.ScanMessageEvent;
import net.veltalio.watch.event.WatchFoundEvent;
import net.veltalio.watch.event.ScanStoppedEvent;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.lib.event.BleScanModelEvent;
import net.veltalio.watch.lib.event.ScanRequestEvent;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.DeviceInfo;

public class BleScanManager extends BaseManager {
    private static final String LOG_TAG = "a";
    private static volatile BleScanManager instance;
    /**
     * Counts timeout checks during one scan; reset when a scan stops on timeout and on each
     * request.
     */
    private int retryCount = 0;
    private final ArrayList<DeviceInfo> scanResults = new ArrayList<>();
    private final Object lock = new Object();
    private Timer scanTimer = null;
    private boolean scanning = false;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothAdapter.LeScanCallback leScanCallback = null;

    public static BleScanManager getInstance() {
        // Double-checked locking over the volatile field, so only one instance is ever created.
        if (instance == null) {
            synchronized (BleScanManager.class) {
                if (instance == null) {
                    Logger.generalLog.debug(LOG_TAG, "new a BleScanManager instance");
                    instance = new BleScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * RssiComparator sorts on the RSSI and containsDevice matches on the MAC. The model starts as
     * "device" and becomes a model tag only when an accepted manufacturer entry is found.
     */
    private DeviceInfo parseScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
        DeviceInfo watchMsg = new DeviceInfo();
        watchMsg.setRssi(rssi);
        watchMsg.setMac(device.getAddress());
        watchMsg.setModel("device");

        Logger.generalLog.debug(LOG_TAG, "parseScanResult mac = " + device.getAddress());

        // Walks the record as length-prefixed entries: byte i is the length j, byte i+1 the type
        // k, and the next entry starts at i+j+1. Example: a record beginning 2,1,6 then 6,255
        // reads a type-1 entry at 0 and a type-255 entry at 3, next at 10. A zero length ends the
        // walk.
        for (int i = 0; i < scanRecord.length; ) {
            int j = UnsignedBytes.toInt(scanRecord[i]);
            if (j <= 0) {
                break;
            }
            int k = UnsignedBytes.toInt(scanRecord[(i + 1)]);
            // A type-255 entry shorter than 5 stops parsing; otherwise it carries a 2-byte company
            // id and then a 3-character tag.
            if (k == 255) {
                if (j < 5) {
                    break;
                }
                int dataValue = ByteUtils.bytesToIntRange(scanRecord, i + 2, 2);
                String type = ByteUtils.bytesToString(scanRecord, i + 4, 3);

                Logger.generalLog.debug(LOG_TAG, "parseScanResult type = " + type);

                // Only the two tags listed set a model; any other tag stops parsing, leaving the
                // model "device" and skipping later entries such as the name.
                if ((isSupportedManufacturer(dataValue)) && (type.equals("WA2"))) {
                    type = "R22";
                } else if ((isSupportedManufacturer(dataValue)) && (type.equals("WA4"))) {
                    type = "WA4";
                } else {
                    break;
                }
                watchMsg.setModel(type);
            }
            // A type-9 entry carries the name in the j-1 bytes after its type byte.
            if (k == 9) {
                if (j <= 0) {
                    break;
                }
                watchMsg.setName(ByteUtils.toStringFull(ByteUtils.copyRange(scanRecord, i + 2, j - 1)));
            }
            i = i + j + 1;
        }
        Logger.generalLog.debug(LOG_TAG, "parseScanResult: " + watchMsg + " name=" + watchMsg.getName() + " address=" + device.getAddress());
        return watchMsg;
    }

    /**
     * Re-arming first cancels any pending timer. The first check runs after delayMillis ms.
     */
    private void startScanTimeoutTimer(long delayMillis) {
        stopScanTimeoutTimer();
        Logger.generalLog.debug(LOG_TAG, "startScanTimeoutTimer");

        this.scanTimer = new Timer();

        this.scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Takes the shared lock, so it cannot overlap a stop or a result being added.
                synchronized (lock) {
                    if (!scanning) {
                        return;
                    }
                    retryCount += 1;
                    // While nothing has been found, the check repeats every 2.5 s. With no results
                    // the scan stops at the tenth check, 8 + 9 × 2.5 = 30.5 s after starting; with
                    // at least one result it stops at the first check that follows.
                    if ((retryCount <= 9) && (scanResults.isEmpty())) {
                        startScanTimeoutTimer(2500L);
                        return;
                    }
                    stopScanTimeoutTimer();
                    retryCount = 0;
                    // Stopping goes through the bus instead of a direct call, so the stop runs in
                    // the usual handler under the lock.
                    EventBus.post(new ScanLeDeviceEvent(1));
                }
            }
        }, delayMillis);
    }

    /**
     * Returns true for any id, so in parseScanResult only the tag decides the model.
     */
    private boolean isSupportedManufacturer(int companyId) {
        return true;
    }

    private boolean containsDevice(DeviceInfo deviceInfo) {
        for (DeviceInfo obj : scanResults) {
            if (TextUtils.equals(obj.getMac(), deviceInfo.getMac())) {
                return true;
            }
        }

        return false;
    }

    @TargetApi(18)
    private void scanLeDevice(int command) {
        Logger.generalLog.debug(LOG_TAG, "scanLeDevice: " + command);

        // Command 0 starts the scan; if startLeScan fails, no timer is armed and scanning stays
        // false. Any other command stops it.
        if (command == 0) {
            if (bluetoothAdapter.startLeScan(leScanCallback)) {
                startScanTimeoutTimer(8000L);
                Logger.generalLog.debug(LOG_TAG, "scanLeDevice: startScan");
                scanning = true;
                return;
            }
        } else {
            scanning = false;

            stopScanTimeoutTimer();
            EventBus.postSticky(new ScanStoppedEvent());

            Logger.generalLog.debug(LOG_TAG, "scanLeDevice: stopScan");
            bluetoothAdapter.stopLeScan(leScanCallback);
            // Clearing the callback makes onEventAsync ignore any later ScanLeDeviceEvent until a
            // new start request builds one again, so a second stop does nothing.
            leScanCallback = null;
            // Only command 1 reports a result; other stop commands end the scan silently.
            if (command == 1) {
                postStrongestDevice();
                return;
            }
        }
    }

    @TargetApi(18)
    private void initBleScan() {
        Logger.generalLog.debug(LOG_TAG, "initBleScan:");
        // Creates the callback only once per scan, because stopping clears it.
        if (leScanCallback == null) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Readings at or below -85 are dropped, as is anything arriving after the scan
                    // stopped; parsing is handed to the bus so it runs off the Bluetooth callback
                    // thread and under the lock.
                    if (rssi <= -85) {
                    } else if (isScanning()) {
                        EventBus.post(new BleScanModelEvent(device, rssi, scanRecord));
                        return;
                    }
                }
            };
        }
    }

    /**
     * Sorts strongest first and posts only the top entry as a sticky WatchFoundEvent. An empty list
     * posts nothing.
     */
    private void postStrongestDevice() {
        RssiComparator rssiComparator = new RssiComparator();
        // The comparator puts higher RSSI first, so the first entry is the strongest.
        Collections.sort(scanResults, rssiComparator);

        for (int i = 0; i < scanResults.size(); i++) {
            if (i > 0) {
                return;
            }

            EventBus.postSticky(new WatchFoundEvent(scanResults.get(i)));
        }
    }

    @Override
    public boolean init() {
        Logger.generalLog.debug(LOG_TAG, "init");
        boolean init = super.init();
        EventBus.register(this);
        // Starts each registration with a fresh check count.
        retryCount = 0;

        return init;
    }

    @Override
    public void release() {
        Logger.generalLog.debug(LOG_TAG, "release");
        EventBus.unregister(this);
        scanResults.clear();
        super.release();
    }

    public void stopScanTimeoutTimer() {
        // Null after cancelling, so repeated calls do nothing.
        if (scanTimer != null) {
            Logger.generalLog.debug(LOG_TAG, "stopScanTimeoutTimer");

            scanTimer.purge();
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public void onEventAsync(ScanLeDeviceEvent event) {
        if (Logger.enabled)
            Logger.altLog.debug(LOG_TAG, "onEvent: " + event);

        synchronized (lock) {
            // Acts only while a start request has set up both the adapter and the callback.
            if (bluetoothAdapter != null && leScanCallback != null) {
                scanLeDevice(event.status);
            }
        }
    }

    public void onEventAsync(ScanRequestEvent event) {
        Logger.generalLog.debug(LOG_TAG, "onEvent: " + event);
        synchronized (lock) {
            retryCount = 0;
            // Command 1 keeps the results so postStrongestDevice can pick from them. Every other
            // command clears them.
            if (event.command != 1) {
                scanResults.clear();
            }

            Logger.generalLog.debug(LOG_TAG, "BleScanCtrlEvent status = " + event.command);

            // 开始扫描
            if (event.command == 0) {
                bluetoothAdapter = CommonUtils.getBleAdapter(super.context);
                // Without an adapter the user is shown an error and the callback is cleared, so
                // pending scan commands are ignored.
                if (bluetoothAdapter == null) {
                    EventBus.post(new ScanMessageEvent(R.string.bind_bt_error));
                    leScanCallback = null;
                } else {
                    if (!bluetoothAdapter.isEnabled()) {
                        EventBus.post(new ScanMessageEvent(R.string.bind_open_bt_tip));
                        return;
                    }

                    // 初始化蓝牙扫描
                    initBleScan();

                    // A start request during a running scan only posts a message; the results were
                    // already cleared above.
                    if (scanning) {
                        EventBus.post(new ScanMessageEvent(R.string.bind_scan_repeat));
                        return;
                    }

                    EventBus.post(new ScanLeDeviceEvent(0));
                }
            } else if (scanning) {
                EventBus.post(new ScanLeDeviceEvent(event.command));
            }
        }
    }

    public void onEventAsync(BleScanModelEvent event) {
        synchronized (lock) {
            // Matching on MAC keeps the first sighting of each device, so its RSSI is the one
            // first seen.
            DeviceInfo deviceInfo = parseScanResult(event.device, event.data, event.rssi);
            Logger.generalLog.debug(LOG_TAG, "BleScanModelEvent1 mac = " + deviceInfo.getMac() + ", name = " + deviceInfo.getName());
            if (deviceInfo != null) {
                if ((deviceInfo.getModel().equals("R22") || deviceInfo.getModel().equals("WA4")) && !containsDevice(deviceInfo)) {
                    Logger.generalLog.debug(LOG_TAG, "BleScanModelEvent2 mac = " + deviceInfo.getMac() + ", name = " + deviceInfo.getName() + ", rssi = " + deviceInfo.getRssi());
                    scanResults.add(deviceInfo);
                }
            }
        }
    }

    /**
     * Status 0 starts the scan, 1 stops it and reports the strongest device, and any other value
     * stops it without a report.
     */
    static final class ScanLeDeviceEvent implements BusEvent {
        final int status;

        ScanLeDeviceEvent(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "OnScanLeDeviceEvent{status=" + status + '}';
        }
    }

    public class RssiComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            DeviceInfo firstDevice = (DeviceInfo) first;
            DeviceInfo secondDevice = (DeviceInfo) second;
            // Subtracting in reverse order sorts descending: for -70 against -60 it returns 10, so
            // the -60 device comes first.
            return secondDevice.getRssi() - firstDevice.getRssi();
        }
    }
}
