package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * Holds the RequestEvent reference exactly as given, not a copy of it.
 */
public class ContainerEvent implements Listener {
    public final RequestEvent container;

    public ContainerEvent(RequestEvent container) {
        this.container = container;
    }
}
