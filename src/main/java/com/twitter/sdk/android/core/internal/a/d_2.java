/*
 * Intercepts each request in the chain, rewrites its URL through a(b.s), then computes an
 * Authorization value from the rewritten request and passes that request on with chain.a. The URL
 * has to be rewritten before the header is built, because a(z) signs request.a(), the URL,
 * together with the method and any POST form fields that b(z) collects.
 */
package com.twitter.sdk.android.core.internal.a;

import b.aa;
import b.ab;
import b.t;
import b.z;

import com.twitter.sdk.android.core.k;
import com.twitter.sdk.android.core.p;
import com.twitter.sdk.android.core.s;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Signs each outgoing request with an OAuth "Authorization" header.
public class d_2 implements t {
    final p b;
    final k<? extends s> a;

    public d_2(k<? extends s> sessionManager, p authConfig) {
        this.a = sessionManager;
        this.b = authConfig;
    }

    @Override
    public ab a(t.a_2 chain) throws IOException {
        z request = chain.a();
        // Reassigned here so the header below is computed from the rewritten URL, not the one the
        // caller built.
        request = request.e().a(a(request.a())).a();
        return chain.a(request.e().a("Authorization", a(request)).a());
    }

    // Rebuilds the URL with its query parameters percent-encoded.
    b.s a(b.s url) {
        b.s.a_2 builder = url.o().c(null);
        int querySize = url.m();
        for (int i = 0; i < querySize; i++) {
            builder.b(f.c(url.a(i)), f.c(url.b(i)));
        }
        return builder.c();
    }

    String a(z request) throws IOException {
        return new com.twitter.sdk.android.core.internal.oauth.c_2().a(this.b, a.a(), null, request.b(), request.a().toString(), b(request));
    }

    // Form fields of a POST body, which take part in the signature.
    Map<String, String> b(z request) throws IOException {
        Map<String, String> hashMap = new HashMap();
        // The method is compared in upper case with Locale.US, so "post" also matches. Any other
        // method, or a body that is not a b.p, yields an empty map.
        if ("POST".equals(request.b().toUpperCase(Locale.US))) {
            aa body = request.d();
            if (body instanceof b.p) {
                b.p formBody = (b.p) body;
                for (int i = 0; i < formBody.a(); i++) {
                    // A repeated field name keeps only its last value, since HashMap.put replaces
                    // the earlier entry.
                    hashMap.put(formBody.a(i), formBody.c(i));
                }
            }
        }
        return hashMap;
    }
}
