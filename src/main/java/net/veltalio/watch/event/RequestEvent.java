/*
 * Request from a watch command that carries either text, an int id list or an arbitrary extra
 * object, plus a flag. Each constructor fills exactly one payload and leaves the other two null.
 * The flag is true unless it is passed in.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.lib.base.BusEvent;

public class RequestEvent implements BusEvent {
    public final String text;
    public final Object extra;
    public final int[] ids;
    /**
     * Unlike the other fields, source is not final and can be reassigned after construction.
     */
    public WatchCommand source;
    public final boolean flag;

    public RequestEvent(WatchCommand source, String text) {
        this.source = source;
        this.ids = null;
        this.text = text;
        this.extra = null;
        this.flag = true;
    }

    public RequestEvent(WatchCommand source, int... ids) {
        this.source = source;
        this.ids = ids;
        this.text = null;
        this.extra = null;
        this.flag = true;
    }

    public RequestEvent(WatchCommand source, boolean flag, int... ids) {
        this.source = source;
        this.ids = ids;
        this.text = null;
        this.extra = null;
        this.flag = flag;
    }

    /**
     * The only form that sets extra; ids and text are both left null.
     */
    public RequestEvent(WatchCommand source, boolean flag, Object extra) {
        this.source = source;
        this.ids = null;
        this.text = null;
        this.extra = extra;
        this.flag = flag;
    }

}
