/*
 * Builds and caches, in a lazily created singleton, a list of MenuItem entries for the installed
 * apps that lack the system flag plus five named system packages. A ReloadAppListEvent arriving on
 * a background thread from the event bus triggers loadAppInfoList, which queries the package
 * manager, swaps in the new list and then posts a sticky AppListLoadedEvent. Readers share the
 * volatile list and loading flag: the package checks report false while a load runs or before the
 * first load has finished. Bus registration happens in init, which the constructor calls.
 */
package net.veltalio.watch.account;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.watch.event.ReloadAppListEvent;
import net.veltalio.watch.event.AppListLoadedEvent;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.MenuItem;

public class AppInfoManager extends BaseManager {
    private static final String LOG_TAG = "a";
    private static volatile AppInfoManager instance;
    private final Object lock = new Object();
    /**
     * Replaced as a whole by each load and never edited in place, so a reader that copies the
     * reference always sees a complete list; null until the first load finishes.
     */
    volatile List<MenuItem> appInfoList = null;
    /**
     * Set for the whole of loadAppInfoList and read without the lock by the package checks and by
     * onEventAsync.
     */
    private volatile boolean loading = false;

    /**
     * Registers with the event bus on construction, so getInstance alone is enough to receive
     * ReloadAppListEvent.
     */
    public AppInfoManager() {
        init();
    }

    public static AppInfoManager getInstance() {
        // Double-checked locking; the volatile field makes sure a second thread never sees a
        // partly built instance.
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    Logger.generalLog.warn(LOG_TAG, "new a AppInfoManager instance");
                    instance = new AppInfoManager();
                }
            }
        }

        return instance;
    }

    @Override
    public boolean init() {
        boolean init = super.init();
        EventBus.register(this);
        return init;
    }

    @Override
    public void release() {
        if (Logger.enabled)
            Logger.generalLog.warn(LOG_TAG, "release");

        EventBus.unregister(this);
        super.release();
    }

    public List<MenuItem> getAppInfoList() {
        return appInfoList;
    }

    public void loadAppInfoList() {
        loading = true;
        Logger.generalLog.warn(LOG_TAG, "loadAppInfoList start");

        // Overlapping loads run one after the other under the lock, each building its own fresh
        // list.
        synchronized (lock) {
            List<MenuItem> list = new ArrayList<>();

            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
            PackageInfo packageInfo;

            for (int i = 0; i < installedPackages.size(); i++) {

                packageInfo = installedPackages.get(i);
                // A NullPointerException while building one entry, such as from a package whose
                // applicationInfo is null, drops only that package and the loop continues.
                try {
                    MenuItem menuItem = new MenuItem(packageInfo.applicationInfo.loadIcon(context.getPackageManager()), packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString(), false, packageInfo.packageName);
                    // Packages without the system flag are always kept; system packages are kept
                    // only when their name matches one of the five listed in the next branch.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        list.add(menuItem);
                    } else if (packageInfo.packageName.equals("com.android.email") || packageInfo.packageName.equals("com.android.calendar") || packageInfo.packageName.equals("com.android.alarmclock") || packageInfo.packageName.equals("com.android.mms") || packageInfo.packageName.equals("com.facebook.katana")) {
                        list.add(menuItem);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // One assignment publishes the finished list, so readers never see it half filled.
            appInfoList = list;
        }

        Logger.generalLog.warn(LOG_TAG, "loadAppInfoList end");
        loading = false;

        // Sticky, so a subscriber that registers after the load finished still receives the
        // completion event.
        EventBus.postSticky(new AppListLoadedEvent());
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasWeChat() {
        // Reads the field once so the loop works on one list even if a reload swaps it meanwhile;
        // false therefore also means "not loaded yet" or "loading".
        List<MenuItem> list = appInfoList;
        if (loading || list == null)
            return false;

        for (int i = 0; i < list.size(); i++) {
            MenuItem resolveInfo = list.get(i);
            if (resolveInfo.getId().equals("com.tencent.mm")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasQQ() {
        // Same single read and loading check as hasWeChat, matching a different package id.
        List<MenuItem> list = appInfoList;
        if (loading || list == null)
            return false;

        for (int i = 0; i < list.size(); i++) {
            MenuItem resolveInfo = list.get(i);
            if (resolveInfo.getId().equals("com.tencent.mobileqq")) {
                return true;
            }
        }
        return false;
    }

    public void onEventAsync(ReloadAppListEvent event) {
        // Removing the sticky event keeps it from being delivered again to later registrants; a
        // request that arrives while a load runs is dropped, not queued.
        EventBus.removeStickyEvent(event);
        if (!loading)
            loadAppInfoList();
    }
}
