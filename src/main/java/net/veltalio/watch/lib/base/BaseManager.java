/*
 * Base for manager objects that use the application instance as their context and log their init
 * and release calls when logging is on; init returns true unless a subclass overrides it.
 */
package net.veltalio.watch.lib.base;

import android.content.Context;

import net.veltalio.watch.lib.util.Logger;

public abstract class BaseManager {

    protected final Context context = BaseApp.getInstance();

    protected BaseManager() {}

    public boolean init() {
        if (Logger.enabled) Logger.generalLog.debug("BaseManager", "init: " + this.getClass().getName());
        return true;
    }

    public void release() {
        if (Logger.enabled) Logger.generalLog.debug("BaseManager", "release: " + this.getClass().getName());
    }

}
