/*
 * Carries no fields; posting this type on the bus is the message.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class WatchAuthorizedEvent implements BusEvent {
}
