package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * The text is stored exactly as passed; nothing checks it for null.
 */
public class TextEvent implements Listener {
    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
