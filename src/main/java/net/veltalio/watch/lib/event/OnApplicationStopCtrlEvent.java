/*
 * Single-instance bus event with no payload, shared through INSTANCE.
 */
package net.veltalio.watch.lib.event;

import net.veltalio.watch.lib.base.BusEvent;

public enum OnApplicationStopCtrlEvent implements BusEvent {

    INSTANCE;

    @Override
    public String toString() {
        return "OnApplicationStopCtrlEvent";
    }
}
