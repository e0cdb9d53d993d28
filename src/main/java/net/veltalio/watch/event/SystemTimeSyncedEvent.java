package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

public class SystemTimeSyncedEvent implements Listener {
}
