/*
 * Bus event holding either a BannerItem or a reconnect flag; each constructor sets at most one of
 * them, leaving watch null and reconnect false otherwise.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.model.BannerItem;

public class ConnectWatchEvent implements BusEvent {

    public BannerItem watch;
    public boolean reconnect;

    public ConnectWatchEvent() {
        this.watch = null;
        this.reconnect = false;
    }


    public ConnectWatchEvent(BannerItem watch) {
        this.watch = watch;
        this.reconnect = false;
    }

    public ConnectWatchEvent(boolean reconnect) {
        this.watch = null;
        this.reconnect = reconnect;
    }
}
