package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * Like QueueCommandEvent, plus a time value stored exactly as passed.
 */
public class TimedQueueCommandEvent implements BusEvent {
    public final RequestEvent request;
    public final long time;

    public TimedQueueCommandEvent(RequestEvent request, long time) {
        this.request = request;
        this.time = time;
    }
}
