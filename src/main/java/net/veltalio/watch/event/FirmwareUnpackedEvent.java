package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

import java.io.File;

/**
 * The file is stored exactly as passed; nothing checks it for null.
 */
public class FirmwareUnpackedEvent implements Listener {
    public final File file;

    public FirmwareUnpackedEvent(File file) {
        this.file = file;
    }
}
