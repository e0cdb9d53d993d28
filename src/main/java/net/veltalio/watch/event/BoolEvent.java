package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The no-argument constructor gives flag the value false.
 */
public class BoolEvent implements Listener {
    public final boolean flag;

    public BoolEvent() {
        this.flag = false;
    }

    public BoolEvent(boolean flag) {
        this.flag = flag;
    }
}
