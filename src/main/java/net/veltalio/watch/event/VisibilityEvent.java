package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * visible is final, so each change of visibility needs a new event.
 */
public class VisibilityEvent implements Listener {
    public final boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
