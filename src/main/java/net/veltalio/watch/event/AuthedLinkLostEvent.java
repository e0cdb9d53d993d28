/*
 * Bus event carrying one final int, stored as passed without checks.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class AuthedLinkLostEvent implements BusEvent {

    public final int value;

    public AuthedLinkLostEvent(int value) {
        this.value = value;
    }
}
