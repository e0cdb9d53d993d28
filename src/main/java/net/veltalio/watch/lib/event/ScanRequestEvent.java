package net.veltalio.watch.lib.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * A scan request from the screen: its command, fixed at construction.
 */
public class ScanRequestEvent implements BusEvent {

    public final int command;

    public ScanRequestEvent(int command) {
        this.command = command;
    }
}
