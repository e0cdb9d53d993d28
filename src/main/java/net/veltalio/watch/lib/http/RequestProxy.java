package net.veltalio.watch.lib.http;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Base of the classes that send an API's requests through one Volley queue.
 */
public class RequestProxy {

    protected final Context context;
    protected final RequestQueue requestQueue;

    public RequestProxy(Context context, RequestQueue requestQueue) {
        this.context = context;
        this.requestQueue = requestQueue;
    }
}
