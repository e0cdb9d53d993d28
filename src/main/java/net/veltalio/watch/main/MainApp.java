/*
 * Application class that exposes itself through a static get and sets up CrashReport,
 * CrashHandler, Twitter and UMConfigure with MobclickAgent in onCreate. It counts started
 * activities through lifecycle callbacks and logs when the app comes to the foreground or goes to
 * the background. Activities passed to addActivity are held weakly so finishAllActivities can
 * close them together. onFirstResume starts its background services, and a sedentaryStale flag is
 * kept for callers to read and set.
 */
package net.veltalio.watch.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.twitter.sdk.android.core.Twitter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.build.BuildChannel;
import net.veltalio.watch.lib.util.CrashHandler;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.notification.AppNlService;
import net.veltalio.watch.service.LocalManagerService;

/**
 * get returns null until onCreate assigns it, which happens after the Bugly setup.
 */
public class MainApp extends BaseApp {

    private static MainApp mainApp;
    /**
     * Weak references let tracked activities be garbage collected; entries whose activity is gone
     * stay until finishAllActivities clears the list.
     */
    private List<WeakReference<Activity>> activityRefs = new LinkedList<>();
    /**
     * Starts true and changes only through setSedentaryStale.
     */
    private boolean sedentaryStale = true;
    /**
     * Started minus stopped activities; 0 means none is started.
     */
    private int activeCount = 0;

    public static MainApp get() {
        return mainApp;
    }

    /**
     * Each call adds an entry, so adding the same activity twice gives two entries.
     */
    public void addActivity(Activity activity){
        activityRefs.add(new WeakReference<Activity>(activity));
    }

    public void setSedentaryStale(boolean sedentaryStale) {
        this.sedentaryStale = sedentaryStale;
    }

    /**
     * Matches by identity on the referenced object and removes every match, so duplicates from
     * repeated addActivity calls go too.
     */
    public void removeActivity(Activity activity){
        // 列表中保存的是弱引用，需按引用的对象删除
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == activity) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        startService(new Intent(this, LocalManagerService.class));

        if (Build.VERSION.SDK_INT >= 18) {
            startService(new Intent(this, AppNlService.class));
        }
    }

    @Override
    protected void onLastPause() {
        super.onLastPause();
    }

    @Override
    public BuildChannel getBuildChannel() {
        return BuildChannel.fromLabel("Rel");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Bugly starts before mainApp is set, so a get call during this setup gets
        // null.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        mainApp = this;

        CrashHandler.getInstance().init(this, false);
        Twitter.initialize(this);

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // Example of the count: A starts (1, foreground log), B starts (2), A stops (1), B stops
        // (0, background log).
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activeCount = activeCount + 1;
                Log.e("onActivityStarted", activeCount + "");
                if (activeCount == 1) {
                    // ...这里处理应用回到前台要处理的逻辑
                    Logger.generalLog.warn("MainApp", "应用回到了前台");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activeCount = activeCount - 1;
                Log.i("onActivityStopped", activeCount + "");
                if (activeCount == 0) {
                    Logger.generalLog.warn("MainApp", "应用退到了后台");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void onStartup() {

    }

    public void onShutdown() {

    }

    /**
     * Finishes each activity still referenced, then empties the list. An exception is printed and
     * swallowed; one thrown inside the loop skips the clear and leaves the list as it was.
     */
    public void finishAllActivities() {
        try {
            for (WeakReference<Activity> reference: activityRefs) {
                Activity item = reference.get();
                if (item != null) {
                    item.finish();
                }
            }
            activityRefs.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSedentaryStale() {
        return sedentaryStale;
    }
}
