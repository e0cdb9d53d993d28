package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * The code is final, so it cannot change after the event is created.
 */
public class CodeEvent implements BusEvent {
    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
