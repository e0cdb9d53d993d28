package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

public class ActivatedEvent implements Listener {
    public final boolean activated;

    public ActivatedEvent(boolean activated) {
        this.activated = activated;
    }
}
