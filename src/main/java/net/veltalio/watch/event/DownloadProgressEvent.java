/*
 * Bus event bundling a DownloadTask reference with a status and current and total counts; all are
 * final and stored without checks.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.lib.download.DownloadTask;

public class DownloadProgressEvent implements BusEvent {
    public final DownloadTask task;
    public final int status;
    public final long current;
    public final long total;

    public DownloadProgressEvent(DownloadTask task, int status, long current, long total) {
        this.task = task;
        this.status = status;
        this.current = current;
        this.total = total;
    }
}
