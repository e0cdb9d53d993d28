package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.model.DeviceInfo;

/**
 * getWatch returns the same reference as the public watch field.
 */
public class WatchFoundEvent implements BusEvent {
    public final DeviceInfo watch;

    public WatchFoundEvent(DeviceInfo watch) {
        this.watch = watch;
    }

    public DeviceInfo getWatch() {
        return watch;
    }
}
