// Stand-in for Twitter Kit's Twitter: the kit is not rebuilt; initialize only keeps the application context.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    private static Context applicationContext;

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
