package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The flag is public and not final, so it can change after posting.
 */
public class EnabledEvent implements Listener {
    public boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
