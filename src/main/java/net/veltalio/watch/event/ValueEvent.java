/*
 * Has no constructor, so count starts at 0 until it is assigned.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class ValueEvent implements BusEvent {
    public int count;
}
