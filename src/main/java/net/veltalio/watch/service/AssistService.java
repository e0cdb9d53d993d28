/*
 * Bound service that only hands out an empty Binder and logs binding and destruction.
 */
package net.veltalio.watch.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.veltalio.watch.lib.util.Logger;

public class AssistService extends Service {
    private static final String TAG = AssistService.class.getName();

    public class AssistBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.generalLog.warn(TAG, "AssistService: onBind()");
        // Each bind gets a new binder that exposes no methods.
        return new AssistBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.generalLog.warn(TAG, "AssistService: onDestroy()");
    }
}
