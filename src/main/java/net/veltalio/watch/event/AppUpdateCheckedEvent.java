package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.Listener;
import net.veltalio.watch.ota.AppUpdateInfo;

/**
 * Pairs an AppUpdateInfo reference with a flag; both are final once built.
 */
public class AppUpdateCheckedEvent implements Listener {
    public final AppUpdateInfo mode;
    public final boolean enabled;

    public AppUpdateCheckedEvent(AppUpdateInfo mode, boolean enabled) {
        this.mode = mode;
        this.enabled = enabled;
    }
}
