package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The value is final and stored exactly as passed.
 */
public class IntEvent implements Listener {

    public final int value;

    public IntEvent(int value) {
        this.value = value;
    }
}
