/*
 * Bus event carrying an AppUpdateInfo and a flag telling whether the user triggered the check,
 * both final and stored as passed.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.ota.AppUpdateInfo;

public class AppUpdateCheckedEvent implements BusEvent {
    public final AppUpdateInfo updateInfo;
    public final boolean userTriggered;

    public AppUpdateCheckedEvent(AppUpdateInfo updateInfo, boolean userTriggered) {
        this.updateInfo = updateInfo;
        this.userTriggered = userTriggered;
    }
}
