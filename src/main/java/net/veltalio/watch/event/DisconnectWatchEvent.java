package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The no-argument constructor gives forgetDevice the value false.
 */
public class DisconnectWatchEvent implements Listener {
    public final boolean forgetDevice;

    public DisconnectWatchEvent() {
        this.forgetDevice = false;
    }

    public DisconnectWatchEvent(boolean forgetDevice) {
        this.forgetDevice = forgetDevice;
    }
}
