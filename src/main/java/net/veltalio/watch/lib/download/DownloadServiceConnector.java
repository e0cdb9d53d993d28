/*
 * Binds to FileDownloadService using the context inherited from BaseManager and forwards download
 * requests over the IDownloadManager binder. The binder arrives asynchronously in
 * onServiceConnected, so download returns false until it has come, and it starts a new bind each
 * time it finds none.
 */
package net.veltalio.watch.lib.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.service.FileDownloadService;

/**
 * Binds to FileDownloadService and passes download requests to it through the IDownloadManager
 * binder interface.
 */
public class DownloadServiceConnector extends BaseManager {
    private final Object lock = new Object();
    private ServiceConnectionImpl connection = new ServiceConnectionImpl();
    private IDownloadManager service;

    /**
     * One connector per process; constructing it starts the first bind.
     */
    private static volatile DownloadServiceConnector instance;
    public static DownloadServiceConnector getInstance() {
        if (instance == null) {
            synchronized (DownloadServiceConnector.class) {
                if (instance == null) {
                    instance = new DownloadServiceConnector();
                }
            }
        }
        return instance;
    }

    private DownloadServiceConnector() {
        bindDownloadService();
    }

    private void bindDownloadService() {
        synchronized (lock) {
            Intent intent = new Intent(context, FileDownloadService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns false for a null task or while no service is connected. A bind started here
     * completes later, so the caller must call again to get the request through.
     */
    public boolean download(DownloadTask task, DownloadListener listener) throws RemoteException {
        if(null == task)
            return false;
        synchronized (lock) {
            if (null == service) {
                bindDownloadService();
            }
            if (null == service)
                return false;
            service.start(task, listener);
        }
        return true;
    }

    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (lock) {
                service = IDownloadManager.Stub.asInterface(binder);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes the next download call bind again.
            synchronized (lock) {
                service = null;
            }
        }
    }
}
