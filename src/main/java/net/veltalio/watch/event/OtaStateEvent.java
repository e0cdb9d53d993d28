package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

public class OtaStateEvent implements Listener {
    public final int state;

    public OtaStateEvent(int state) {
        this.state = state;
    }
}
