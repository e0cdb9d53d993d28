package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * messageRes is final, so it cannot change after the event is created.
 */
public class ScanMessageEvent implements BusEvent {
    public final int messageRes;

    public ScanMessageEvent(int messageRes) {
        this.messageRes = messageRes;
    }
}
