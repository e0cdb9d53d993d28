/*
 * Bus event that keeps a new SportRecord built from the one passed, not the caller's instance.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.model.SportRecord;

public class RunInfoEvent implements BusEvent {
    public final SportRecord record;

    public RunInfoEvent(SportRecord record) {
        // just save a copy
        this.record = new SportRecord(record);
    }
}
