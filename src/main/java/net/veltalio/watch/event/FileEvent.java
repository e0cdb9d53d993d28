package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

import java.io.File;

/**
 * The file is stored exactly as passed; nothing checks it for null.
 */
public class FileEvent implements Listener {
    public final File file;

    public FileEvent(File file) {
        this.file = file;
    }
}
