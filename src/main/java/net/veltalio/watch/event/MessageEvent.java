/*
 * Carries a watch command target, optional raw bytes and any number of names.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.lib.base.BusEvent;

public class MessageEvent implements BusEvent {
    public String[] names;
    public byte[] bytes;
    public WatchCommand target;

    public MessageEvent(WatchCommand target, byte[] value, String... names) {
        this.target = target;
        this.names = names;
        bytes = value;
    }

    /**
     * Leaves bytes null; if no names are given, names is an empty array.
     */
    public MessageEvent(WatchCommand target, String... names) {
        this.target = target;
        this.names = names;
        bytes = null;
    }
}
