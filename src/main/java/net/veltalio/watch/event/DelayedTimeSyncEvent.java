package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The zoneOffset is an untyped Object, so receivers must cast it to the type they expect.
 */
public class DelayedTimeSyncEvent implements Listener {
    public final RequestEvent request;
    public final Object zoneOffset;

    public DelayedTimeSyncEvent(RequestEvent request, Object zoneOffset) {
        this.request = request;
        this.zoneOffset = zoneOffset;
    }
}
