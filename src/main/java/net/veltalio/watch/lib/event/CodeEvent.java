package net.veltalio.watch.lib.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * Event carrying a single int code fixed at construction.
 */
public class CodeEvent implements BusEvent {

    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
