/*
 * Bus event bundling an HourModel, an int position and a String label, each final and stored as
 * passed.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.model.HourModel;

public class HourBarSelectedEvent implements BusEvent {
    public final HourModel item;
    public final int position;
    public final String label;

    public HourBarSelectedEvent(HourModel item, int position, String label) {
        this.item = item;
        this.position = position;
        this.label = label;
    }
}
