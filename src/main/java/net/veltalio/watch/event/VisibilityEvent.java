/*
 * Carries one immutable boolean that tells subscribers whether something is visible.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class VisibilityEvent implements BusEvent {
    public final boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
