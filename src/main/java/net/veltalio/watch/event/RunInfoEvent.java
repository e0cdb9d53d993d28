package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;
import net.veltalio.watch.model.SportRecord;

/**
 * The stored record is a new SportRecord built from the argument, not the argument itself.
 */
public class RunInfoEvent implements Listener {
    public final SportRecord config;

    public RunInfoEvent(SportRecord config) {
        // just save a copy
        this.config = new SportRecord(config);
    }
}
