/*
 * Manages one Bluetooth LE GATT client for the device whose address is in mac, and turns platform
 * callbacks into a State plus Callback and EventBus notifications. connect or reconnect opens the
 * client with gattCallback, arms the connect timeout and sets CONNECTING. When the platform
 * reports a link, the code asks for service discovery, and a successful discovery sets CONNECTED.
 * Every state change goes through setState, which tells the registered Callback only when the
 * value differs but posts a StateChangeEvent on every call. The gatt client, the timeout Timer and
 * state are shared by caller threads, the Bluetooth callback thread and the Timer thread;
 * closeGatt, connect, reconnect, setState and the timer methods serialise on lock.
 */
package net.veltalio.watch.model;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;
import android.util.SparseArray;

import net.veltalio.watch.event.ConnectWatchEvent;
import net.veltalio.watch.event.StateChangeEvent;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 连接蓝牙
 */
@TargetApi(18)
public final class BleDevice {
    /**
     * Bluetooth address used to open the client; connect refuses to run when it is null, and
     * reconnect compares it with the open client's address.
     */
    private String mac;
    private int type;
    private String name;
    /**
     * The open GATT client, or null before the first connect and after closeGatt; methods that use
     * it copy it to a local first, so a concurrent closeGatt cannot null it mid-call.
     */
    private BluetoothGatt gatt;
    private State state = State.DISCONNECTED;  //BLE 连接状态

    /**
     * Monitor for connect, reconnect, closeGatt, setState and the timer methods; Java monitors are
     * reentrant, so closeGatt calling setState and stopConnectTimeoutTimer while already holding
     * it does not block.
     */
    private final Object lock = new Object();

    private final SparseArray<Object> pendingOps = new SparseArray<>(2);

    /**
     * Receiver of forwarded GATT events, replaced by each connect or reconnect call; while it is
     * null, events are only logged.
     */
    private Callback callback;

    /**
     * The pending timeout Timer, or null; startConnectTimeoutTimer cancels any existing one before
     * creating its own.
     */
    private Timer connectTimer = null;

    /**
     * Platform callbacks land here: data callbacks are forwarded to callback with the status
     * reduced to a success flag, and connection and discovery callbacks drive setState, the
     * timeout timer and closeGatt.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (callback != null) {
                Logger.generalLog.debug("BLEDevice", "onCharacteristicChanged: values=" + ByteUtils.toHexString(characteristic
                        .getValue()) + " UUID =" + characteristic.getUuid());
                callback.onCharacteristicChanged(BleDevice.this, characteristic.getUuid(), characteristic.getValue());
            } else {
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "onCharacteristicChanged: callback is null");
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (callback != null) {
                callback.onCharacteristicRead(BleDevice.this, characteristic.getUuid(), characteristic.getValue(),
                        status == BluetoothGatt.GATT_SUCCESS);
            } else {
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "onCharacteristicRead: callback is null");
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (callback != null) {
                Logger.generalLog.debug("BLEDevice", "onCharacteristicWrite: values=" + ByteUtils.toHexString
                        (characteristic.getValue()) + " UUID =" + characteristic.getUuid());
                callback.onCharacteristicWrite(BleDevice.this, characteristic.getUuid(), characteristic.getValue(),
                        status == BluetoothGatt.GATT_SUCCESS);
            } else {
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "onCharacteristicWrite: callback is null");
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any connection report ends the current timeout; the branches below arm a fresh one
            // where a further step is still awaited.
            stopConnectTimeoutTimer();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "onConnectionStateChange: connect success newState=" + newState + "" +
                            " connect status=" + status);
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A new link is not yet CONNECTED: the state stays CONNECTING and the timer is
                    // rearmed to cover service discovery, which onServicesDiscovered completes.
                    setState(State.CONNECTING);
                    startConnectTimeoutTimer();
                    // A false return means discovery was not started, so no onServicesDiscovered
                    // result is awaited and the client is closed at once.
                    if (!gatt.discoverServices()) {
                        // closeGatt sets DISCONNECTED again; that second setState sees no change,
                        // so the callback is told once but two StateChangeEvents are posted.
                        setState(State.DISCONNECTED);
                        Logger.generalLog.debug("BLEDevice", "****closeGatt 发现服务失败");
                        closeGatt();
                    }
                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    startConnectTimeoutTimer();
                    setState(State.CONNECTING);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                    setState(State.DISCONNECTING);
                } else {
                    // A plain disconnect releases the client and posts ConnectWatchEvent so listeners
                    // can react.
                    setState(State.DISCONNECTED);
                    if (state == State.DISCONNECTED) {
                        Logger.generalLog.debug("BLEDevice", "****closeGatt 连接断开");
                        closeGatt();
                        EventBus.post(new ConnectWatchEvent());
                    }
                }
            } else {
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "onConnectionStateChange: connect failed newState=" + newState +
                            " connect status=" + status);
                }
                // On a non-success status the client is closed, and this callback thread blocks
                // for 5 s before ConnectWatchEvent is posted.
                setState(State.DISCONNECTED);
                Logger.generalLog.debug("BLEDevice", "****closeGatt 连接错误");
                closeGatt();
                SystemClock.sleep(5000);
                EventBus.post(new ConnectWatchEvent());
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (callback != null) {
                callback.onMtuChanged(BleDevice.this, mtu, status);
            } else {
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "onMtuChanged: callback is null");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery stops the timer here; on failure, closeGatt stops it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                stopConnectTimeoutTimer();
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "onServicesDiscovered: status=" + status);
                }
                // These loops only log each service and characteristic UUID; later lookups go
                // through findCharacteristic.
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    if (Logger.enabled) {
                        Logger.generalLog.debug("BLEDevice", "onServicesDiscovered: getServiceUuid=" + gattService.getUuid());
                    }
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (Logger.enabled) {
                            Logger.generalLog.debug("BLEDevice", "onServicesDiscovered: gattCharacteristics=" + gattCharacteristic
                                    .getUuid());
                        }
                    }
                }
                // This is the only place in the class that sets CONNECTED.
                setState(State.CONNECTED);
            } else {
                setState(State.DISCONNECTED);
                Logger.generalLog.debug("BLEDevice", "****closeGatt 发现服务错误");
                closeGatt();
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "onServicesDiscovered: status=" + status);
                }
            }
        }
    };

    public BleDevice(String mac, int type, String name) {
        this.type = type;
        this.mac = mac;
        this.name = name;
        // Initial connect timeout in milliseconds; the timeout task raises it in 5000 ms steps and
        // later resets it to this value.
        this.connectTimeout = 5000;
    }

    /**
     * Returns null when no client is open, the service is absent or the characteristic is absent;
     * the local copy of gatt keeps the null check and the lookup on the same object.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID uuidService, UUID uuidCharacteristic) {
        final BluetoothGatt gatt = this.gatt;
        if (gatt == null) {
            return null;
        }

        BluetoothGattService service = gatt.getService(uuidService);
        if (service == null) {
            return null;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuidCharacteristic);
        return characteristic;
    }

    private static boolean isGattUsable(BluetoothGatt gatt) {
        return false;
    }

    /**
     * Implemented by the owner of the connection, and each method receives this BleDevice as self;
     * read and write success flags are true only for GATT_SUCCESS, while onMtuChanged gets the raw
     * status.
     */
    public interface Callback {
        void onCharacteristicChanged(
                BleDevice self, UUID uuidCharacteristic, byte[] value);

        void onCharacteristicRead(
                BleDevice self, UUID uuidCharacteristic, byte[] value,
                boolean success);

        void onCharacteristicWrite(
                BleDevice self, UUID uuidCharacteristic, byte[] value,
                boolean success);

        void onMtuChanged(
                BleDevice self, int mtu, int status);

        /**
         * Called from setState only when the state actually changes, and while lock is held.
         */
        void onStateChanged(BleDevice self, State state);
    }

    /**
     * Milliseconds until the next armed timeout fires; the Timer thread changes it and callers
     * that arm the timer read it.
     */
    private long connectTimeout;

    /**
     * Arms a one-shot timeout using the current connectTimeout; the task does not rearm itself, so
     * a grown timeout takes effect only when something calls this method again.
     */
    private void startConnectTimeoutTimer() {
        stopConnectTimeoutTimer();
        Logger.generalLog.debug("BLEDevice", "startConnectTimeoutTimer");
        synchronized (lock) {
            connectTimer = new Timer();
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.generalLog.debug("BLEDevice", "ble connect timeout");
                    // Cancelling the Timer from inside its own task lets this run finish and then
                    // ends the Timer thread.
                    stopConnectTimeoutTimer();
                    // The timeout grows by 5 s per expiry; at 20 s the connection is given up and reset
                    ConnectWatchEvent connectWatchEvent;
                    // Starting from 5000 ms, the expiries at 5000, 10000 and 15000 ms each post
                    // ConnectWatchEvent(true) and add 5000; the expiry armed at 20000 ms resets to
                    // 5000, closes the client and posts ConnectWatchEvent(false).
                    if (connectTimeout < 20000) {
                        connectTimeout += 5000;
                        connectWatchEvent = new ConnectWatchEvent(true);
                        //send some message to the caller
                    } else {
                        connectTimeout = 5000;
                        closeGatt();
                        connectWatchEvent = new ConnectWatchEvent(false);

                        //send some message to the caller
                    }
                    EventBus.post(connectWatchEvent);
                }
            }, connectTimeout);
        }
    }

    /**
     * Does nothing when no timer exists; purge then cancel discards queued tasks and stops the
     * Timer thread, and clearing the field lets the next start create a new Timer.
     */
    public void stopConnectTimeoutTimer() {
        synchronized (lock) {
            if (connectTimer != null) {
                Logger.generalLog.debug("BLEDevice", "stopConnectTimeoutTimer");
                connectTimer.purge();
                connectTimer.cancel();
                connectTimer = null;
            }
        }
    }

    /**
     * The Callback is notified only when newState differs from the old value, but a
     * StateChangeEvent is posted on every call; both are issued while lock is held.
     */
    public void setState(State newState) {
        synchronized (lock) {
            State oldState = state;
            state = newState;
            if (Logger.enabled) {
                Logger.generalLog.debug("BLEDevice", "setState: newState = " + newState + ", oldState = " + oldState);
            }
            if (newState != oldState) {
                if (callback != null) {
                    if (Logger.enabled) {
                        Logger.generalLog.debug("BLEDevice", "setState: mCallback != null");
                    }
                    callback.onStateChanged(this, newState);
                } else {
                    if (Logger.enabled) {
                        Logger.generalLog.debug("BLEDevice", "setState: mCallback == null");
                    }
                }
            }
            // Posted even when the state is unchanged, for example when closeGatt repeats
            // DISCONNECTED.
            EventBus.post(new StateChangeEvent(state));
        }
    }

    /**
     * Within this class only DISCONNECTED, DISCONNECTING, CONNECTING and CONNECTED are set; the
     * other values can only come from outside callers of setState.
     */
    public enum State {
        DISCONNECTED,
        DISCONNECTING,
        CONNECTING,
        CONNECTED,
        AUTHED,
        UNBIND,
        BLEDISABLE
    }

    /**
     * Enabling takes two steps: setCharacteristicNotification registers locally, and writing the
     * client configuration descriptor asks the remote side to send. Returns false at the first
     * failing step, so the local registration can stay set when the descriptor is missing or its
     * write is not queued.
     */
    public boolean setNotification(UUID uuidService, UUID uuidCharac, boolean enabled) {
        if (Logger.enabled) {
            Logger.generalLog.debug("BLEDevice",
                    "setNotification: " + mac + " " + enabled + ", uuid = " + uuidCharac);
        }

        final BluetoothGatt gatt = this.gatt;
        BluetoothGattCharacteristic characteristic = findCharacteristic(uuidService, uuidCharac);
        if (gatt == null || characteristic == null) {
            Logger.generalLog.debug("BLEDevice", "setCharacteristicNotificationLocked: Fail to find " +
                    "characteristic");
            return false;
        }

        if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
            Logger.generalLog.debug("BLEDevice", "setCharacteristicNotificationLocked: Fail to set " +
                    "notification to " + enabled);
            return false;
        }

        // Mostly enabled/disables notification
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (clientConfig != null) {
            clientConfig.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                    BluetoothGattDescriptor
                            .DISABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(clientConfig)) {
                Logger.generalLog.debug("BLEDevice", "setNotification: Unable to write clientConfig " +
                        "descriptor.");
                return false;
            }
        } else {
            Logger.generalLog.debug("BLEDevice", "setNotification: Unable to find clientConfig " +
                    "descriptor.");
            return false;
        }
        // true means the descriptor write was queued; its completion is not reported through
        // Callback, because gattCallback has no descriptor-write handler.
        return true;
    }

    public boolean writeValue(UUID uuidService, UUID uuidCharac, byte[] value, int writeType) {
        Logger.generalLog.debug("BLEDevice", "writeValue: " + mac + " " + ByteUtils.toHexString
                (value));
        // Each write type needs its own property bit: for example, a WRITE_TYPE_NO_RESPONSE write
        // to a characteristic that only advertises PROPERTY_WRITE returns false without writing.
        // Unknown types are checked against PROPERTY_WRITE but still passed unchanged to
        // setWriteType.
        int expectedProperties;
        switch (writeType) {
            case WRITE_TYPE_NO_RESPONSE:
                expectedProperties = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
                break;
            case WRITE_TYPE_SIGNED:
                expectedProperties = BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE;
                break;
            case WRITE_TYPE_DEFAULT:
                expectedProperties = BluetoothGattCharacteristic.PROPERTY_WRITE;
                break;
            default:
                expectedProperties = BluetoothGattCharacteristic.PROPERTY_WRITE;
                break;
        }

        final BluetoothGatt gatt = this.gatt;
        BluetoothGattCharacteristic characteristic = findCharacteristic(uuidService, uuidCharac);
        if (gatt == null || characteristic == null) {
            return false;
        }

        if ((characteristic.getProperties() & expectedProperties) == 0) {
            return false;
        }

        // true only means the write was queued. The result arrives in onCharacteristicWrite.
        characteristic.setValue(value);
        characteristic.setWriteType(writeType);
        if (!gatt.writeCharacteristic(characteristic)) {
            Logger.altLog.debug("BLEDevice", "writeValue: Fail uuidService=" + uuidService + " " +
                    "uuidChar=" + uuidCharac + " values=" + ByteUtils.toHexString(value));
            return false;
        }
        return true;
    }

    /**
     * Opens a fresh client. Any existing client is closed first; since callback is already
     * replaced, the new callback hears DISCONNECTED if the state changes. autoConnect is false, so
     * the platform makes a direct attempt. Returns false for a null mac, a missing adapter or a
     * null client; true means only that the attempt started.
     */
    public boolean connect(Callback callback) {
        if (Logger.enabled) {
            Logger.generalLog.debug("BLEDevice", "connectGatt : " + mac);
        }
        synchronized (lock) {
            if (mac == null) {
                return false;
            }
            this.callback = callback;
            closeGatt();

            BaseApp app = BaseApp.getInstance();
            BluetoothAdapter adapter = CommonUtils.getBleAdapter(app);
            if (adapter == null) {
                return false;
            }

            // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
            // Bluetooth address.
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            if (Logger.enabled) {
                Logger.generalLog.debug("BLEDevice", "connect: Trying to create a new connection. " +
                        "mac = " + device.getAddress());
            }
            gatt = device.connectGatt(app, false, gattCallback);

            if (gatt == null) {
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "connectGatt Ble connect failed!");
                }
                setState(State.DISCONNECTED);
                return false;
            }

            if (Logger.enabled) {
                Logger.generalLog.debug("BLEDevice", "connectGatt Ble connect success! mMac");
            }
            // This first timeout covers the wait for onConnectionStateChange.
            startConnectTimeoutTimer();

            //检测到设备后，确定蓝牙状态
            setState(State.CONNECTING);

            isGattUsable(gatt);
            return true;
        }
    }

    /**
     * A null state, which setState can store, is reported as DISCONNECTED.
     */
    public State getState() {
        return state == null ? State.DISCONNECTED : state;
    }

    /**
     * Unlike connect, this keeps an open client for the same address and asks it to connect again;
     * it closes and recreates the client only when none is open or the address differs. The
     * callback is replaced before either path.
     */
    public boolean reconnect(Callback callback) {
        if (Logger.enabled) {
            Logger.generalLog.debug("BLEDevice", "connectGatt : " + mac);
        }
        synchronized (lock) {
            this.callback = callback;
            BaseApp app = BaseApp.getInstance();
            BluetoothAdapter adapter = CommonUtils.getBleAdapter(app);
            if (adapter == null) {
                return false;
            }
            // Compares the open client's device address string with mac; a client for another
            // address is replaced.
            if (gatt != null && gatt.getDevice().getAddress().equals(mac)) {
                gatt.connect();
            } else {
                closeGatt();

                BluetoothDevice device = adapter.getRemoteDevice(mac);
                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "connect: Trying to create a new connection. " +
                            "mac = " + device.getAddress());
                }
                gatt = device.connectGatt(app, false, gattCallback);

                if (gatt == null) {
                    if (Logger.enabled) {
                        Logger.generalLog.debug("BLEDevice", "connectGatt Ble connect failed!");
                    }
                    setState(State.DISCONNECTED);
                    return false;
                }

                if (Logger.enabled) {
                    Logger.generalLog.debug("BLEDevice", "connectGatt Ble connect success! mMac");
                }
            }

            startConnectTimeoutTimer();

            //检测到设备后，确定蓝牙状态
            setState(State.CONNECTING);

            isGattUsable(gatt);

            return true;
        }
    }

    public String getMac() {
        return mac;
    }

    /**
     * Returns false and leaves state untouched when no client is open. Otherwise it disconnects,
     * releases the client, stops the timeout and sets DISCONNECTED, in that order, all under lock.
     */
    public boolean closeGatt() {
        synchronized (lock) {
            if (gatt == null) {
                return false;
            }

            Logger.generalLog.debug("BLEDevice", "closeGatt ");

            gatt.disconnect();
            gatt.close();
            gatt = null;
            stopConnectTimeoutTimer();
            setState(State.DISCONNECTED);
            return true;
        }
    }

    /**
     * writeValue compares its writeType against these values and passes the writeType unchanged to
     * setWriteType.
     */
    private static final int WRITE_TYPE_NO_RESPONSE = BluetoothGattCharacteristic
            .WRITE_TYPE_NO_RESPONSE;

    private static final int WRITE_TYPE_SIGNED = 4;

    private static final int WRITE_TYPE_DEFAULT = 2;

    /**
     * Standard Bluetooth UUID of the Client Characteristic Configuration descriptor, which
     * setNotification writes.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString
            ("00002902-0000-1000-8000-00805f9b34fb");

}
