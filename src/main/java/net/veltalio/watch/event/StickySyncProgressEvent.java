package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * total and index are stored as given, with no check that index is at most total.
 */
public class StickySyncProgressEvent implements BusEvent {
    public final int total;
    public final int index;

    public StickySyncProgressEvent(int total, int index) {
        this.total = total;
        this.index = index;
    }
}
