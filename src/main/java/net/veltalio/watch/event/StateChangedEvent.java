/*
 * Pairs a device with its new state. toString prints only the state, under the label
 * NewStateEvent, so logs do not show which device changed.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.model.BleDevice;

public class StateChangedEvent implements BusEvent {
    public final BleDevice source;
    public final BleDevice.State state;

    public StateChangedEvent(BleDevice source, BleDevice.State state) {
        this.source = source;
        this.state = state;
    }

    @Override
    public String toString() {
        return "NewStateEvent{" +
                "state=" + state +
                '}';
    }
}
