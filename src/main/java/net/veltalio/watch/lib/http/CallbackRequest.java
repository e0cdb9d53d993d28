/*
 * Sends a Volley request and turns the response body into a string decoded with the charset named
 * in its headers. The parsed string and any error are both handed to the single Callback given at
 * construction.
 */
package net.veltalio.watch.lib.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose body is read as a string in the response's charset; the result and any
 * error go to one Callback.
 */
public class CallbackRequest extends Request<String> {

    public interface Callback {
        void onResponse(String response);

        void onErrorResponse(VolleyError error);
    }

    private final Callback callback;

    public CallbackRequest(int method, String url, final Callback callback) {
        // Volley reports errors through an ErrorListener; this one forwards them to the same
        // callback that receives responses.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onErrorResponse(error);
            }
        });
        this.callback = callback;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        // Cache headers are parsed from the response so the queue can cache it as those headers
        // allow.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        callback.onResponse(response);
    }
}
