/*
 * Carries a mutable boolean flag and an optional message string.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class TextFlagEvent implements BusEvent {

    public boolean flag;
    public String message;

    /**
     * Leaves message null, so subscribers must handle a missing message.
     */
    public TextFlagEvent(boolean flag) {
        this.flag = flag;
        this.message = null;
    }

    public TextFlagEvent(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }
}
