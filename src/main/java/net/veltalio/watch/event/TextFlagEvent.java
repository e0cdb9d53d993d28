package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The one-argument constructor leaves message null, so readers must allow for that.
 */
public class TextFlagEvent implements Listener {

    public boolean flag;
    public String message;

    public TextFlagEvent(boolean flag) {
        this.flag = flag;
        this.message = null;
    }

    public TextFlagEvent(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }
}
