package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * Holds the RequestEvent reference exactly as given, not a copy of it.
 */
public class QueueCommandEvent implements Listener {
    public final RequestEvent request;

    public QueueCommandEvent(RequestEvent request) {
        this.request = request;
    }
}
