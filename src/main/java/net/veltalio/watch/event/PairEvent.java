/*
 * Carries two immutable integers, set once in the constructor.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class PairEvent implements BusEvent {

    public final int first;
    public final int second;

    public PairEvent(int first, int second) {
        this.first = first;
        this.second = second;
    }

}
