package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

import java.io.File;

/**
 * The firmwareDir is stored exactly as passed; nothing checks it for null.
 */
public class FirmwareUnpackedEvent implements BusEvent {
    public final File firmwareDir;

    public FirmwareUnpackedEvent(File firmwareDir) {
        this.firmwareDir = firmwareDir;
    }
}
