/*
 * Carries a device state value with no reference to the device it came from.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.model.BleDevice;

public class StateChangeEvent implements BusEvent {
    public final BleDevice.State state;

    public StateChangeEvent(BleDevice.State state) {
        this.state = state;
    }
}
