/*
 * Bound service that hands each binding client the binder of the shared download manager; the
 * manager is fetched in onCreate, so onBind relies on onCreate having run first.
 */
package net.veltalio.watch.lib.service;

import android.content.Intent;
import android.os.IBinder;

import net.veltalio.watch.lib.base.BaseService;
import net.veltalio.watch.lib.download.DownloadManager;

public class FileDownloadService extends BaseService {

    private DownloadManager downloader;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = downloader.asBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = DownloadManager.getInstance();
    }
}
