/*
 * A HomeDevice of type 0x0400 that adds its id as an address when it is a valid Bluetooth address.
 */
package net.veltalio.watch.lib.device;

public class SensorDevice extends HomeDevice {

    public SensorDevice(CharSequence id) {
        super(id);
        setType(0x0400);
        addMac(id.toString());
    }
}
