package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * start and end are stored as given, with no check that start is at most end.
 */
public class StickySyncProgressEvent implements Listener {
    public final int start;
    public final int end;

    public StickySyncProgressEvent(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
