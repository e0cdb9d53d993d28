package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

/**
 * Status and progress are stored as given, with no sign or zero check.
 */
public class OtaProgressEvent implements BusEvent {
    public final int status;
    public final int progress;

    public OtaProgressEvent(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }
}
