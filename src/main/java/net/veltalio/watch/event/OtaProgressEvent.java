package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * Width and height are stored as given, with no sign or zero check.
 */
public class OtaProgressEvent implements Listener {
    public final int width;
    public final int height;

    public OtaProgressEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
