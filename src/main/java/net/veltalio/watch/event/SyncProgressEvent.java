/*
 * Bus event with final total and index values, stored as given; nothing checks that index fits
 * within total.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class SyncProgressEvent implements BusEvent {
    public final int total;
    public final int index;

    public SyncProgressEvent(int total, int index) {
        this.total = total;
        this.index = index;
    }
}
