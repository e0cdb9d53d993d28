package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * The zoneOffset is an untyped Object, so receivers must cast it to the type they expect.
 */
public class DelayedTimeSyncEvent implements BusEvent {
    public final RequestEvent request;
    public final Object zoneOffset;

    public DelayedTimeSyncEvent(RequestEvent request, Object zoneOffset) {
        this.request = request;
        this.zoneOffset = zoneOffset;
    }
}
