/*
 * Bus event holding one boolean, in a public field that is not final.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;

public class BluetoothStateEvent implements BusEvent {
    public boolean enabled;

    public BluetoothStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
