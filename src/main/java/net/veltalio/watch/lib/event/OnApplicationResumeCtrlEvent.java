/*
 * Bus event class with no fields; its instances carry no state.
 */
package net.veltalio.watch.lib.event;

import net.veltalio.watch.lib.base.BusEvent;

public class OnApplicationResumeCtrlEvent implements BusEvent {
}
