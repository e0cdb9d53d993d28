package net.veltalio.watch.lib.widget;

import android.app.Activity;
import android.content.Context;

/**
 * Takes the activities' create, destroy and resume calls; nothing reads them, so it keeps none.
 */
public class ActivityLifecycleTracker {

    private static ActivityLifecycleTracker instance;

    private ActivityLifecycleTracker() {
    }

    public static synchronized ActivityLifecycleTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
    }

    public synchronized void removeActivity(Activity activity) {
    }

    public synchronized void setCurrentActivity(Activity activity) {
    }
}
