package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * Like ContainerEvent, plus a time value stored exactly as passed.
 */
public class TimedContainerEvent implements Listener {
    public final RequestEvent container;
    public final long time;

    public TimedContainerEvent(RequestEvent container, long time) {
        this.container = container;
        this.time = time;
    }
}
