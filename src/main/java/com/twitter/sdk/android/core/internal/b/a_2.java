/*
 * Resolves the app's private files directory and creates it when it is absent. It returns null
 * instead of a directory when the path is null or mkdirs fails.
 */
package com.twitter.sdk.android.core.internal.b;

import android.content.Context;

import com.twitter.sdk.android.core.m;

import java.io.File;

public class a_2 {
    private final Context a;

    public a_2(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        this.a = context;
    }


    public File a() {
        return a(this.a.getFilesDir());
    }


    /**
     * Existing paths are returned unchanged; only a missing one is created.
     */
    File a(File file) {
        if (file == null) {
            m.h().a("Twitter", "Null File");
            file = null;
        } else if (!file.exists()) {
            if (file.mkdirs()) {
            } else {
                m.h().b("Twitter", "Couldn't create file");
                file = null;
            }
        }
        return file;
    }
}
