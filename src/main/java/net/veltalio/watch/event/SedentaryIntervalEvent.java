package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * minutes is final and stored as given, with no range check.
 */
public class SedentaryIntervalEvent implements BusEvent {
    public final int minutes;

    public SedentaryIntervalEvent(int minutes) {
        this.minutes = minutes;
    }
}
