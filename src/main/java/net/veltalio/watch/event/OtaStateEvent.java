/*
 * Bus event holding one final int state, stored exactly as passed.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class OtaStateEvent implements BusEvent {
    public final int state;

    public OtaStateEvent(int state) {
        this.state = state;
    }
}
