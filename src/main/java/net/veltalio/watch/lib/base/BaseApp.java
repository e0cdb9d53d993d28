/*
 * Base Application that sets up the process: a static instance, the build channel from manifest
 * metadata, version info, leak watching and the image loader. It keeps two reference counts that
 * activities raise and lower; the first raise and the last release of each post app-wide events on
 * the EventBus, and subclasses can extend the four hooks. Subclasses supply getBuildChannel, which
 * the is...Build checks read.
 */
package net.veltalio.watch.lib.base;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.SparseArray;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import net.veltalio.watch.lib.build.BuildChannel;
import net.veltalio.watch.lib.build.BuildStage;
import net.veltalio.watch.lib.event.HomeSaveDeviceRecordEvent;
import net.veltalio.watch.lib.event.OnApplicationCreateCtrlEvent;
import net.veltalio.watch.lib.event.OnApplicationDestroyCtrlEvent;
import net.veltalio.watch.lib.event.OnApplicationStartCtrlEvent;
import net.veltalio.watch.lib.event.OnApplicationStopCtrlEvent;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

public abstract class BaseApp extends MultiDexApplication {
    /**
     * Set in initChannel during onCreate, so getInstance returns null until then.
     */
    private static BaseApp instance;
    private BuildStage channel;

    private final SparseArray<Object> sparseCache = new SparseArray<>(2);
    /**
     * Raised in BaseFragmentActivity.onCreate and lowered in onDestroy; it never goes below zero.
     */
    private int startCount;
    /**
     * Raised in BaseFragmentActivity.onStart and lowered in onStop.
     */
    private int resumeCount;
    private int versionCode;
    private String versionName;
    private RefWatcher refWatcher;

    /** Return ApplicationInfo metaData value */
    private String readMetaData(String key) {
        // Gives "" when the lookup throws or there is no metadata bundle, otherwise whatever
        // Bundle.getString returns, which is null for a missing key.
        String value = "";
        try {
            ApplicationInfo app = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                value = app.metaData.getString(key);
            }
        } catch (Exception e) {
            Logger.generalLog.error("BaseApp", "getMetaData: " + e);
        }
        return value;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public final RefWatcher getRefWatcher() {
        return refWatcher;
    }

    /**
     * The hook runs before the increment, only when the count moves up from zero; a negative count
     * is reset to zero first.
     */
    public final void retainStart() {
        if (startCount <= 0) {
            startCount = 0;
            onFirstStart();
        }
        startCount += 1;
    }

    /**
     * The count cannot go negative; each release that leaves it at zero calls onLastStop, even an
     * unmatched one.
     */
    public final void releaseStart() {
        startCount -= 1;
        if (startCount <= 0) {
            startCount = 0;
            onLastStop();
        }
    }

    public final void retainResume() {
        if (resumeCount <= 0) {
            resumeCount = 0;
            onFirstResume();
        }
        resumeCount += 1;
    }

    /**
     * Switching activities does not fire onLastPause: the new activity's onStart raises the count
     * before the old one's onStop lowers it (1, 2, 1).
     */
    public final void releaseResume() {
        resumeCount -= 1;
        if (resumeCount <= 0) {
            resumeCount = 0;
            onLastPause();
        }
    }

    protected void onFirstStart() {
        EventBus.post(OnApplicationCreateCtrlEvent.INSTANCE);
    }

    protected void onLastStop() {
        EventBus.post(OnApplicationDestroyCtrlEvent.INSTANCE);
    }

    protected void onFirstResume() {
        EventBus.post(OnApplicationStartCtrlEvent.INSTANCE);
    }

    /**
     * The device-record save event is posted before the stop event.
     */
    protected void onLastPause() {
        EventBus.post(HomeSaveDeviceRecordEvent.INSTANCE);
        EventBus.post(OnApplicationStopCtrlEvent.INSTANCE);
    }

    /**
     * Also stores this as the static instance; alpha-stage metadata turns on Logger.
     */
    protected void initChannel() {
        instance = this;
        channel = BuildStage.fromValue(readMetaData("UMENG_CHANNEL"));
        if (channel == BuildStage.ALPHA) {
            Logger.enabled = true;
        }
    }

    public abstract BuildChannel getBuildChannel();

    public final int getVersionCode() {
        return versionCode;
    }

    /**
     * Reads getBuildChannel(), not the channel that initChannel takes from the manifest metadata.
     */
    public boolean isAlphaBuild() {
        return TextUtils.equals(getBuildChannel().value, "alpha");
    }

    public boolean isBetaBuild() {
        return TextUtils.equals(getBuildChannel().value, "beta");
    }

    public boolean isGooglePlayBuild() {
        return TextUtils.equals(getBuildChannel().value, "googleplay");
    }

    @Override
    public void onCreate() {
        // initChannel runs next, ahead of everything else, so getInstance and Logger.enabled are
        // ready for the code below.
        super.onCreate();

        // Initialize application channel
        initChannel();

        // Get current app version number
        try {
            // If this lookup fails, versionCode stays 0.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info != null) {
                versionCode = info.versionCode;
                versionName = info.versionName;
            }
        } catch (Exception e) {
            Logger.generalLog.error("BaseApp", "getAppVersion: " + e);
        }

        // The returned watcher is what getRefWatcher hands out, e.g. to fragments being destroyed.
        refWatcher = LeakCanary.install(this);

        // http keep alive
        System.setProperty("http.keepAlive", String.valueOf(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO));

        // Image loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(8)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(15 * 1024 * 1024))
                .memoryCacheSize(15 * 1024 * 1024)
                .diskCacheSize(256 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(this, 20000, 20000))
                .build();
        // The loader configuration above uses 8 threads, a 15 MiB LRU memory cache keeping one
        // size per image, a 256 MiB disk cache with MD5 file names, LIFO order so the newest
        // requests load first, and 20-second connect and read timeouts.
        ImageLoader.getInstance().init(config);

    }
}
