/*
 * Carries a single immutable text string set in the constructor.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class TextEvent implements BusEvent {
    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
