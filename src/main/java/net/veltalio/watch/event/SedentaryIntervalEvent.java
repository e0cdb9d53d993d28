package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The index is final and stored as given, with no range check.
 */
public class SedentaryIntervalEvent implements Listener {
    public final int index;

    public SedentaryIntervalEvent(int index) {
        this.index = index;
    }
}
