/*
 * Carries the week-day repeat mask posted by the alarm repeat dialogs, using bits 1 to 7.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class RepeatEvent implements BusEvent {
    public int repeatMask = 0;

    public RepeatEvent(int repeatMask) {
        this.repeatMask = repeatMask;
    }
}
