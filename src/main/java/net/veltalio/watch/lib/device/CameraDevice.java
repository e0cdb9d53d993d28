/*
 * A HomeDevice that adds its id to the address list when the id is a valid Bluetooth address.
 */
package net.veltalio.watch.lib.device;

public class CameraDevice extends HomeDevice {

    public CameraDevice(CharSequence id) {
        super(id);
        addMac(id.toString());
    }
}
