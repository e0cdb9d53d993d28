package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;
import net.veltalio.watch.model.DeviceInfo;

/**
 * getRecord returns the same reference as the public record field.
 */
public class WatchFoundEvent implements Listener {
    public final DeviceInfo record;

    public WatchFoundEvent(DeviceInfo record) {
        this.record = record;
    }

    public DeviceInfo getRecord() {
        return record;
    }
}
