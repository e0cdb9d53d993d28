/*
 * get and post both go through request, which wraps encode and execute in a deferred Observable.
 * The static baseUrl is shared by every subclass and read anew on each run of a request. encode
 * builds one string that execute uses either as the URL query or as the POST body.
 */
package net.veltalio.watch.libwifi.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import net.veltalio.watch.lib.util.StreamUtils;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * HTTP base of the cloud clients. The server address is a setting (setBaseUrl, e.g.
 * "http://127.0.0.1:8080"); no address is built in, and with none set every request fails.
 * GET sends the parameters as a query string, POST as a form body; each request emits the
 * response body once on the io scheduler, and a status outside 2xx is an error.
 */
public abstract class BaseApi {

    /**
     * Static, so one address serves every client. Volatile, so a value set on one thread is seen
     * on the io threads.
     */
    private static volatile String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    protected Observable<String> get(final String path, final Object... params) {
        return request("GET", path, params);
    }

    protected Observable<String> post(final String path, final Object... params) {
        return request("POST", path, params);
    }

    private Observable<String> request(final String method, final String path, final Object... params) {
        // Deferred: nothing is sent until subscription, and each subscription sends a new request.
        // An exception thrown here reaches the subscriber's onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return execute(method, path, encode(params));
            }
        }).subscribeOn(Schedulers.io());
    }

    private static String execute(String method, String path, String query) throws IOException {
        // A local copy, so the check and the URL use the same value even if setBaseUrl runs
        // meanwhile.
        String base = baseUrl;
        if (base == null || base.length() == 0)
            throw new IOException("no server address set");
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        boolean get = "GET".equals(method);
        // The "?" is added only for GET with parameters, so get("/ad/info") gets no query.
        URL url = new URL(base + path + (get && query.length() > 0 ? "?" + query : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod(method);
            if (!get) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Content-Length is the UTF-8 byte count. The encoded text is ASCII, so this
                // equals its character count.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream output = connection.getOutputStream();
                output.write(body);
                output.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " " + method + " " + path);
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            StreamUtils.copyStream(input, output);
            input.close();
            return output.toString("UTF-8");
        } finally {
            // Runs on error statuses and on exceptions as well.
            connection.disconnect();
        }
    }

    private static String encode(Object... params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Reads parameters as key/value pairs. A last key without a value is dropped: ("a", 1,
        // "b") gives "a=1".
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(String.valueOf(params[i]), "UTF-8"));
            sb.append('=');
            // A null value becomes "k=". A null key becomes "null" through String.valueOf.
            // URLEncoder turns a space into "+".
            sb.append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
        }
        return sb.toString();
    }
}
