package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;

public class ClearTempEvent implements Listener {
}
