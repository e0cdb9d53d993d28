package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The no-argument constructor gives flag the value false.
 */
public class DisconnectWatchEvent implements Listener {
    public final boolean flag;

    public DisconnectWatchEvent() {
        this.flag = false;
    }

    public DisconnectWatchEvent(boolean flag) {
        this.flag = flag;
    }
}
