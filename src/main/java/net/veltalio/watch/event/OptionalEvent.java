package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;
import net.veltalio.watch.model.BannerItem;

/**
 * Each constructor sets one field and leaves the other at null or false, so receivers must check
 * both.
 */
public class OptionalEvent implements Listener {

    public BannerItem data;
    public boolean flag;

    public OptionalEvent() {
        this.data = null;
        this.flag = false;
    }


    public OptionalEvent(BannerItem data) {
        this.data = data;
        this.flag = false;
    }

    public OptionalEvent(boolean flag) {
        this.data = null;
        this.flag = flag;
    }
}
