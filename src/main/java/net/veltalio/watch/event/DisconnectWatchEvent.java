package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * The no-argument constructor gives forgetDevice the value false.
 */
public class DisconnectWatchEvent implements BusEvent {
    public final boolean forgetDevice;

    public DisconnectWatchEvent() {
        this.forgetDevice = false;
    }

    public DisconnectWatchEvent(boolean forgetDevice) {
        this.forgetDevice = forgetDevice;
    }
}
