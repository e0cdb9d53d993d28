/*
 * Bus event with no fields; receivers act on its type alone.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class ClearTempEvent implements BusEvent {
}
