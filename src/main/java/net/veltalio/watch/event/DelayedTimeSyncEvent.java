package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The payload is an untyped Object, so receivers must cast it to the type they expect.
 */
public class DelayedTimeSyncEvent implements Listener {
    public final RequestEvent target;
    public final Object payload;

    public DelayedTimeSyncEvent(RequestEvent target, Object payload) {
        this.target = target;
        this.payload = payload;
    }
}
