/*
 * Bus event for one BLE scan result: the device, its signal strength and a private copy of the raw
 * scan record.
 */
package net.veltalio.watch.lib.event;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

import net.veltalio.watch.lib.base.BusEvent;

public class BleScanModelEvent implements BusEvent {

    public final BluetoothDevice device;
    public final int rssi;
    public final byte[] data;

    public BleScanModelEvent(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        // The copy keeps later changes to the caller's buffer out of the event; scanRecord must
        // not be null.
        this.data = Arrays.copyOf(scanRecord, scanRecord.length);
    }

    @Override
    public String toString() {
        return "BleScanModelEvent{" + device + " rssi=" + rssi + "}";
    }
}
