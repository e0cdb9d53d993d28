package net.veltalio.watch.lib.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service base class. A bound client gets a ServiceBinder that hands back the service itself.
 */
public abstract class BaseService extends Service {

    private final IBinder binder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class ServiceBinder extends Binder {
        public Service getService() {
            return BaseService.this;
        }
    }
}
