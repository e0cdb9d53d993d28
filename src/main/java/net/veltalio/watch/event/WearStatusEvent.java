/*
 * Bus event pairing a millisecond time value with an int wear status, both final and stored
 * unchecked.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class WearStatusEvent implements BusEvent {
    public final long timeMillis;
    public final int wearStatus;

    public WearStatusEvent(long timeMillis, int wearStatus) {
        this.timeMillis = timeMillis;
        this.wearStatus = wearStatus;
    }
}
