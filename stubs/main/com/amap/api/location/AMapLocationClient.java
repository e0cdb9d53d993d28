// Stand-in for AMap's AMapLocationClient: no positioning device; fixes fed in with pushLocation reach every started client on the main thread, and a starting client gets the last one.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {
    private static final List<AMapLocationClient> startedClients = new CopyOnWriteArrayList<AMapLocationClient>();
    private static volatile AMapLocation lastLocation;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Unlike the AMap SDK, which starts device positioning here, this only registers the client
     * and, if a fix was pushed earlier, replays that last fix to it on the main thread.
     */
    public void startLocation() {
        if (!startedClients.contains(this)) {
            startedClients.add(this);
        }
        AMapLocation last = lastLocation;
        if (last != null) {
            post(last);
        }
    }

    public void stopLocation() {
        startedClients.remove(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public static void pushLocation(AMapLocation location) {
        lastLocation = location;
        for (AMapLocationClient client : startedClients) {
            client.deliver(location);
        }
    }

    private void deliver(AMapLocation location) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListener(location);
        } else {
            post(location);
        }
    }

    private void post(final AMapLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyListener(location);
            }
        });
    }

    private void notifyListener(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null && startedClients.contains(this)) {
            l.onLocationChanged(location);
        }
    }
}
