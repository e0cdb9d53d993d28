/*
 * Bus event wrapping one RequestEvent, held in a final field as passed.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class QueueCommandEvent implements BusEvent {
    public final RequestEvent request;

    public QueueCommandEvent(RequestEvent request) {
        this.request = request;
    }
}
