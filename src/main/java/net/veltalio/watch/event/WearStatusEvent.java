package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * timeMillis is a long; storing it in an int would overflow it.
 */
public class WearStatusEvent implements Listener {
    public final long timeMillis;
    public final int flags;

    public WearStatusEvent(long timeMillis, int flags) {
        this.timeMillis = timeMillis;
        this.flags = flags;
    }
}
