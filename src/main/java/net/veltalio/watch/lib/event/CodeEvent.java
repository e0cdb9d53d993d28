package net.veltalio.watch.lib.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * Event carrying a single int code fixed at construction.
 */
public class CodeEvent implements Listener {

    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
