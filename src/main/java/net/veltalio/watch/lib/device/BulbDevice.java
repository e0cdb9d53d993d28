/*
 * A HomeDevice that adds its id to the address list when the id is a valid Bluetooth address; the
 * type bits are set by newInstance.
 */
package net.veltalio.watch.lib.device;

import android.util.SparseIntArray;

public class BulbDevice extends HomeDevice {

    private static final SparseIntArray typeMap = new SparseIntArray();

    static {
        typeMap.put(0x00, 0x0200);
        typeMap.put(0x01, 0x0300);
        typeMap.put(0x02, 0x0400);
        typeMap.put(0x03, 0x0500);
        typeMap.put(0xfe, 0x0100);
    }

    public BulbDevice(CharSequence extId) {
        super(extId);
        this.addMac(extId.toString());
    }
}
