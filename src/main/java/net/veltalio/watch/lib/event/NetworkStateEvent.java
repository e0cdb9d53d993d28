/*
 * Bus event carrying a connection type, with a helper that works out the current type from the
 * system's active network.
 */
package net.veltalio.watch.lib.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.veltalio.watch.lib.base.BusEvent;

public class NetworkStateEvent implements BusEvent {

    public enum ConnectionType {
        MOBILE, WIFI, OFFLINE
    }

    /**
     * Fixed at construction; the event never re-checks the network.
     */
    private final ConnectionType type;

    public NetworkStateEvent(ConnectionType type) {
        this.type = type;
    }

    /**
     * Get network connection type from context
     *
     * @return ConnectionType
     * @throws IllegalArgumentException if context is null
     */
    public static ConnectionType fromContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is OFFLINE; an active network that is neither Wi-Fi
        // nor mobile, such as Ethernet, also maps to OFFLINE.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectionType.WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectionType.MOBILE;
            } else {
                return ConnectionType.OFFLINE;
            }
        } else {
            return ConnectionType.OFFLINE;
        }
    }

    public ConnectionType getType() {
        return type;
    }
}
