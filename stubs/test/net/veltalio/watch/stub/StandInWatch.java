// Stand-in for the watch (R22 / WA4): a BLE peer behind Robolectric's Bluetooth shadows that advertises, offers service a800 and answers the app's command frames from the state it keeps.
package net.veltalio.watch.stub;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class StandInWatch {
    public static final UUID SERVICE = uuid(0xa800), SUBSCRIBE = uuid(0xa801), COMMAND = uuid(0xa802),
            DATA = uuid(0xa803), CONFIG = uuid(0xa804), CLIENT_CONFIG = uuid(0x2902);

    public final String mac;
    public final String model;
    public String version = "010300";
    public String pcbaSn, watchSn = "W0000001";
    public boolean activated, acceptBind = true;
    public volatile boolean inRange = true;
    public int power = 80, target = 8000, powerMode, dialMode, vibTime, stepMode, steps, temperature = 0x0170, blePowerSave;
    public int activationType = 4;
    public String name = "";
    public byte[] time, dndMode, sedentary = new byte[7], mode;
    public final Map<Integer, byte[]> alarms = new TreeMap<>();
    public final Map<Integer, List<byte[]>> records = new HashMap<>();
    public final ByteArrayOutputStream activationCode = new ByteArrayOutputStream();
    public final Map<UUID, List<byte[]>> received = new HashMap<>();
    public int romBank;
    public byte[] firmware;
    private byte[][] otaPackets;
    private byte otaChecksum;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Set<UUID> notifying = new HashSet<>();
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private volatile Link link;

    public StandInWatch(String mac, String model) {
        this.mac = mac;
        this.model = model;
        this.pcbaSn = model + "A0000001";
    }

    public StandInWatch install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        radio.post(new Runnable() {
            public void run() {
                advertise();
                radio.postDelayed(this, 200);
            }
        });
        return this;
    }

    public void addRecords(int type, byte[] data) {
        List<byte[]> packets = records.computeIfAbsent(type, k -> new ArrayList<>());
        for (int i = 0; i < data.length; i += 16)
            packets.add(Arrays.copyOf(Arrays.copyOfRange(data, i, Math.min(data.length, i + 16)), 16));
    }

    public void goAway() {
        inRange = false;
        final Link l = link;
        if (l != null)
            radio.post(() -> shadowOf(l.gatt).notifyDisconnection(mac));
    }

    public boolean isConnected() {
        Link l = link;
        return l != null && shadowOf(l.gatt).isConnected() && !shadowOf(l.gatt).isClosed();
    }

    public List<byte[]> received(UUID characteristic) {
        return received.computeIfAbsent(characteristic, k -> new ArrayList<>());
    }

    public int count(int content, int index) {
        int n = 0;
        for (byte[] f : received(COMMAND))
            if (f.length > 4 && (f[3] & 0xff) == content && (f[4] & 0xff) == index)
                n++;
        return n;
    }

    public void send(UUID characteristic, byte[] value) {
        final Link l = link;
        if (l != null && notifying.contains(characteristic))
            l.deliver(() -> l.app.onCharacteristicChanged(l.gatt, snapshot(characteristic, value)));
    }

    protected void answer(int content, int index, byte[] data) {
        int key = content == 0x02 || content == 0x04 || content == 0x05 || content == 0x09 ? content << 8 : content << 8 | index;
        switch (key) {
            case 0x0b01:
                if (data[0] == 3 && !acceptBind) reply(0x1b, 0x01);
                else reply(0x1b, 0x02, bytes(activated ? 1 : 0, 0), ascii(version), bytes(power), le(target, 4));
                break;
            case 0x0b04: alarms.clear(); records.clear(); reply(0x1b, 0x04); break;
            case 0x0c01: replyBody(0x1c, ascii(version), bytes(power)); break;
            case 0xfe02: replyBody(0xee, ascii(pcbaSn)); break;
            case 0xfe03: replyBody(0xef, ascii(watchSn)); break;
            case 0x0801: reply(0x18, 0x01, data); break;
            case 0x0802: case 0x0807: case 0x0808: reply(0x18, index); break;
            case 0x0805: time = data; reply(0x18, 0x05); break;
            case 0x0806: dndMode = data; reply(0x18, 0x06); break;
            case 0x0809: reply(0x18, 0x09, bytes(0)); break;
            case 0x0900: reply(0x19, index); break;
            case 0x0d01: reply(0x1d, 0x11, le(packets(0x01).size(), 2), le(packets(0x22).size(), 2), le(packets(0x24).size(), 2)); break;
            case 0x0d03: sendPacket(0x01, data); break;
            case 0x0d21: sendPacket(0x22, data); break;
            case 0x0d23: sendPacket(0x24, data); break;
            case 0x0d05: records.remove(0x01); records.remove(0x22); records.remove(0x24); reply(0x1d, 0x15); break;
            case 0x0d07: target = (int) le(data, 0, 4); reply(0x1d, 0x17); break;
            case 0x0d08: reply(0x1d, 0x18, le(target, 4), bytes(powerMode, dialMode)); break;
            case 0x0d09: reply(0x1d, 0x16, le(steps, 4)); break;
            case 0x0d0b: sedentary = data; reply(0x1d, 0x0b); break;
            case 0x0d0c: reply(0x1d, 0x0c, sedentary); break;
            case 0x0d0d: stepMode = data[0]; reply(0x1d, 0x0d, bytes(stepMode)); break;
            case 0x0d0e: reply(0x1d, 0x0e, bytes(stepMode)); break;
            case 0x0d0f: reply(0x1d, 0x0f, bytes(1)); break;
            case 0x0a01: alarms.put((int) data[4], data); reply(0x1a, 0x01); break;
            case 0x0a02: reply(0x1a, 0x02, alarm(data[0])); break;
            case 0x0a05: reply(0x1a, 0x05, packedAlarm(1), packedAlarm(2), packedAlarm(3)); break;
            case 0x0f01: name = new String(data, StandardCharsets.UTF_8).replace("\0", ""); reply(0x1f, 0x01); break;
            case 0x0f03: reply(0x1f, 0x03, name.getBytes(StandardCharsets.UTF_8)); break;
            case 0x0500: mode = bytes(index, data[0]); replyBody(0x15, bytes(index)); break;
            case 0x0200: replyBody(0x12, bytes(index)); break;
            case 0x0400: replyBody(0x14, bytes(index)); break;
            case 0x0602: reply(0x16, 0x02); break;
            case 0x2501: reply(0x35, 0x01, le(vibTime, 2)); break;
            case 0x2502: vibTime = (int) le(data, 0, 2); reply(0x35, 0x02); break;
            case 0x2301: reply(0x33, 0x01, le(temperature, 2)); break;
            case 0x2303: reply(0x33, 0x03, le(packets(0x26).size(), 2)); break;
            case 0x2325: sendPacket(0x26, data); break;
            case 0x2305: records.remove(0x26); reply(0x33, 0x05); break;
            case 0x220c: reply(0x32, 0x0c, bytes(activated ? 1 : 0), le(activationType, 4)); break;
            case 0x220d: activated = false; reply(0x32, 0x0d, bytes(0)); break;
            case 0x2201: reply(0x32, 0x01); break;
            case 0x3210: blePowerSave = data[0]; reply(0x42, 0x10); break;
            case 0x3211: reply(0x42, 0x11, bytes(blePowerSave)); break;
            case 0x0e01: reply(0x1e, 0x01, ascii(version), bytes(romBank, 0, 0, 200)); break;
            case 0x0e02: otaPackets = new byte[(int) le(data, 7, 2)][]; otaChecksum = data[9]; reply(0x1e, 0x02, bytes(0)); break;
            case 0x8514: reply(0x86, 0x14, time == null ? new byte[7] : time); break;
            default: break;
        }
    }

    protected void receive(UUID characteristic, byte[] value) {
        received(characteristic).add(value);
        byte checksum = 0;
        for (int i = 3; i < value.length - 1; i++)
            checksum ^= value[i];
        if (COMMAND.equals(characteristic) && value.length >= 6 && value[0] == 0x22 && value[2] == 0x02 && checksum == value[value.length - 1])
            answer(value[3] & 0xff, value[4] & 0xff, Arrays.copyOfRange(value, 5, value.length - 1));
        if (CONFIG.equals(characteristic) && otaPackets != null)
            receiveFirmware(value);
        else if (CONFIG.equals(characteristic) && value.length == 130 && (value[0] & 0xff) == 0xc0) {
            activationCode.write(value, 2, 128);
            activated = true;
            reply(0xc0, 0x01, bytes(value[1], 1));
        }
    }

    private void receiveFirmware(byte[] value) {
        int at = value.length % 20;
        for (int i = (int) le(value, at, 2); at + 20 <= value.length && i < otaPackets.length && le(value, at, 2) == i; at += 20, i++)
            otaPackets[i] = Arrays.copyOfRange(value, at + 2, at + 20);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte checksum = 0;
        for (byte[] packet : otaPackets) {
            if (packet == null)
                return;
            image.write(packet, 0, 18);
            for (byte b : packet)
                checksum ^= b;
        }
        firmware = image.toByteArray();
        otaPackets = null;
        reply(0x1e, 0x04, bytes(checksum == otaChecksum ? 0 : 1));
    }

    public void reply(int content, int index, byte[]... data) {
        replyBody(content, bytes(index), concat(data));
    }

    public void replyBody(int content, byte[]... body) {
        send(COMMAND, frame(content, concat(body)));
    }

    public static byte[] frame(int content, byte[] body) {
        byte[] f = new byte[body.length + 5];
        f[0] = 0x22;
        f[1] = (byte) (f.length - 3);
        f[2] = 0x02;
        f[3] = (byte) content;
        System.arraycopy(body, 0, f, 4, body.length);
        for (int i = 3; i < f.length - 1; i++)
            f[f.length - 1] ^= f[i];
        return f;
    }

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    public static byte[] le(long value, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++)
            b[i] = (byte) (value >> 8 * i);
        return b;
    }

    public static long le(byte[] data, int offset, int length) {
        long v = 0;
        for (int i = 0; i < length && offset + i < data.length; i++)
            v |= (data[offset + i] & 0xffL) << 8 * i;
        return v;
    }

    private List<byte[]> packets(int type) {
        return records.computeIfAbsent(type, k -> new ArrayList<>());
    }

    private void sendPacket(int type, byte[] request) {
        int index = (int) le(request, 0, 2);
        if (index < packets(type).size())
            send(DATA, concat(bytes(type), le(index, 2), packets(type).get(index)));
    }

    private byte[] alarm(int index) {
        byte[] a = alarms.get(index);
        return a != null ? a : bytes(0, 0, 0, 0, index, 0);
    }

    private byte[] packedAlarm(int index) {
        byte[] a = alarm(index);
        return bytes(a[0], a[1], a[2], (index << 4) | (a[5] & 1) << 1 | (a[3] & 1));
    }

    private byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    private static BluetoothGattCharacteristic snapshot(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(value.clone());
        return c;
    }

    private byte[] advertisement() {
        byte[] tag = ascii(model.startsWith("WA4") ? "WA4" : "WA2");
        byte[] label = ascii(model);
        return concat(bytes(6, 0xff, 0x01, 0x00), tag, bytes(label.length + 1, 0x09), label, new byte[8]);
    }

    private void advertise() {
        if (!inRange || isConnected() || !adapter.isEnabled())
            return;
        try {
            for (Object callback : shadowOf(adapter).getLeScanCallbacks().toArray())
                ((BluetoothAdapter.LeScanCallback) callback).onLeScan(device, -60, advertisement());
        } catch (ConcurrentModificationException e) {
            return;
        }
    }

    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{SUBSCRIBE, COMMAND, DATA, CONFIG}) {
            int write = DATA.equals(uuid) ? 0 : BluetoothGattCharacteristic.PROPERTY_WRITE;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, write | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        radio.post(() -> {
            notifying.clear();
            if (inRange)
                shadow.notifyConnection(mac);
        });
    }

    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        void deliver(Runnable event) {
            radio.post(() -> {
                if (!shadowOf(gatt).isClosed())
                    event.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state != BluetoothProfile.STATE_CONNECTED || inRange)
                deliver(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            final boolean on = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            deliver(() -> {
                if (on) notifying.add(uuid);
                else notifying.remove(uuid);
                app.onDescriptorWrite(g, descriptor, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue().clone();
            deliver(() -> {
                app.onCharacteristicWrite(g, snapshot(uuid, value), status);
                receive(uuid, value);
            });
        }
    }
}
