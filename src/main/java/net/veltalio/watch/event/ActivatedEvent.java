/*
 * Bus event carrying a single final activated flag, set once when the event is built.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class ActivatedEvent implements BusEvent {
    public final boolean activated;

    public ActivatedEvent(boolean activated) {
        this.activated = activated;
    }
}
