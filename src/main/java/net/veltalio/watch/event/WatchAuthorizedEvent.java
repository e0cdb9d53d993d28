package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

/**
 * Carries no data; subscribers act on the event type alone.
 */
public class WatchAuthorizedEvent implements Listener {
}
