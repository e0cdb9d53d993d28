package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;
import net.veltalio.watch.model.BannerItem;

/**
 * Each constructor sets one field and leaves the other at null or false, so receivers must check
 * both.
 */
public class ConnectWatchEvent implements Listener {

    public BannerItem data;
    public boolean flag;

    public ConnectWatchEvent() {
        this.data = null;
        this.flag = false;
    }


    public ConnectWatchEvent(BannerItem data) {
        this.data = data;
        this.flag = false;
    }

    public ConnectWatchEvent(boolean flag) {
        this.data = null;
        this.flag = flag;
    }
}
