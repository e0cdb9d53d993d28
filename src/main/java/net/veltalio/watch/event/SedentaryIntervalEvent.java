package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * minutes is final and stored as given, with no range check.
 */
public class SedentaryIntervalEvent implements Listener {
    public final int minutes;

    public SedentaryIntervalEvent(int minutes) {
        this.minutes = minutes;
    }
}
