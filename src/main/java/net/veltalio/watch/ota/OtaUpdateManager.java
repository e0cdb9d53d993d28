/*
 * Checks the server for watch firmware, downloads the firmware zip into the app's external "ota"
 * folder, unpacks it, and shows each stage in notification id 1. checkUpdate parses the reply into
 * otaInfo, and startDownload depends on it: without an available otaInfo it only posts the failure
 * event. Progress travels as OtaProgressEvent on the EventBus. The manager registers itself in its
 * constructor and receives these events in onEventMainThread, which updates the shared progress
 * and status fields and redraws the notice. Download-service callbacks and the unzip thread feed
 * the same event path.
 */
package net.veltalio.watch.ota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import net.veltalio.watch.R;
import net.veltalio.watch.event.DownloadProgressEvent;
import net.veltalio.watch.event.FirmwareUnpackedEvent;
import net.veltalio.watch.event.OtaProgressEvent;
import net.veltalio.watch.event.FirmwareCheckedEvent;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.download.DownloadBaseStub;
import net.veltalio.watch.lib.download.DownloadServiceConnector;
import net.veltalio.watch.lib.download.DownloadTask;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.FileUtils;
import net.veltalio.watch.lib.util.HashUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.libwifi.api.UpgradeApi;
import net.veltalio.watch.main.AdjustTimeActivity;
import net.veltalio.watch.mywatch.MyWatchActivity;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OtaUpdateManager extends BaseManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile OtaUpdateManager instance;

    private UpgradeApi upgradeApi;

    private DownloadServiceConnector downloader;

    private NotificationManager notificationManager;

    /**
     * Most recent successful check result; it stays null until a check succeeds. It is written in
     * postOtaInfo and read in startDownload, both under the monitor of this.
     */
    private OtaInfo otaInfo;

    /**
     * True from the call to checkUpdate until one of its two callbacks runs on the io thread.
     */
    public boolean checking;

    private int progress = 0;

    /**
     * Codes used here: 1, 2, 7 and 8 count as running (see isUpdateRunning) and are drawn by
     * updateProgressNotice; 4 and 5 are drawn by showInstallResultNotice as success and failure.
     */
    private int status = 0;

    public static OtaUpdateManager getInstance() {
        if (instance == null) {
            synchronized (OtaUpdateManager.class) {
                if (instance == null) {
                    instance = new OtaUpdateManager();
                }
            }
        }
        return instance;
    }

    private OtaUpdateManager() {
        upgradeApi = UpgradeApi.getInstance();
        downloader = DownloadServiceConnector.getInstance();
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registration is what routes OtaProgressEvent, including the ones this class posts
        // itself, into onEventMainThread.
        EventBus.register(this);
    }

    /**
     * Missing keys make the getters throw, and checkUpdate turns that into FirmwareCheckedEvent(null). A
     * false result yields an unavailable OtaInfo rather than an error.
     */
    private OtaInfo parseOtaInfo(String content) throws JSONException {
        // Null or empty content becomes a JSONException, so it reaches the same error callback as
        // malformed JSON.
        if (TextUtils.isEmpty(content))
            throw new JSONException("error response");

        JSONObject object = new JSONObject(content);
        final boolean result = object.getBoolean("result");
        if (result) {
            JSONObject info = object.getJSONObject("info");
            final long createTime = info.getLong("createTime");
            String version = info.getString("current");
            long size = info.getLong("size");
            String description = info.getString("description");
            String url = info.getString("url");
            String md5 = info.getString("md5");
            return new OtaInfo(true, createTime, version, size, description, url, md5, null);
        } else {
            return new OtaInfo(false, 0, null, 0, null, null, null, null);
        }
    }

    private void updateProgressNotice(int status, int progress) {
        // Clamps to 0..100 before storing, e.g. -5 becomes 0 and 130 becomes 100.
        progress = progress < 0? 0: (progress>100? 100: progress);
        this.progress = progress;
        this.status = status;

        // The fields are stored even when nothing is drawn. Codes 4 and 5 return here and are
        // drawn by showInstallResultNotice, which onEventMainThread calls right after this.
        if (this.status != 1
                && this.status != 7
                && this.status != 8
                && this.status != 2)
            return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.update_watch_ota));
        builder.setWhen(0L);
        String statusText = "";
        switch (status) {
            case 2: {
                // Code 2 shows a determinate bar, e.g. progress 42 draws the bar at 42 of 100 with
                // "42%" as content info.
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                builder.setContentIntent(PendingIntent.getActivity(context, 0, getMyWatchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                statusText = context.getString(R.string.notice_updating);
                break;
            }
            case 1:
            case 7:
                statusText = context.getString(R.string.notice_update_ready);
                builder.setContentIntent(PendingIntent.getActivity(context, 0, getMyWatchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                break;
            case 8:
                statusText = context.getString(R.string.steper_count_connectting_title);
                builder.setContentIntent(PendingIntent.getActivity(context, 0, getMyWatchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                break;
        }
        builder.setContentText(statusText);
        builder.setPriority(Notification.PRIORITY_HIGH);
        Notification notification;
        if (1 != status && 8 != status && 7 != status
                && 2 != status && 3 != status) {
            builder.setAutoCancel(true);
            notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            // Assigning flags below replaces every flag the builder set, leaving only 0x20, which
            // the Android Notification API defines as FLAG_NO_CLEAR.
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            notification = builder.build();
            notification.flags = 0x20;// avoid to be canceled
        }
        // Id 1 is shared with showInstallResultNotice, so each new stage replaces the previous
        // notice instead of adding one.
        notificationManager.notify(1, notification);
    }

    private void postOtaInfo(OtaInfo info) {
        // Same monitor as startDownload, so a download never starts from an otaInfo that is
        // halfway through being replaced.
        synchronized (this) {
            otaInfo = info;
            EventBus.post(new FirmwareCheckedEvent(otaInfo));
        }
    }

    public int getProgress() {
        return progress;
    }
    /**
     * Same clamp as updateProgressNotice, but no notification is redrawn.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
    }
    public int getStatus() {
        return status;
    }
    /**
     * Stored as given, without a range check or a redraw.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Resets progress; checking stays true until either callback runs on the io thread. The result
     * goes out as FirmwareCheckedEvent, and null means the request or parsing failed.
     */
    public void checkUpdate(String version, String model, String versionName) {
        progress = 0;
        checking = true;
        upgradeApi.checkUpgrade(version,
                model,
                versionName,
                "all")
                .concatMap(new Func1<String, Observable<? extends OtaInfo>>() {
                    @Override
                    public Observable<? extends OtaInfo> call(String s) {
                        try {
                            return Observable.just(parseOtaInfo(s));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<OtaInfo>() {
                    @Override
                    public void call(OtaInfo info) {
                        // The event is posted before checking is cleared, so listeners that react
                        // to FirmwareCheckedEvent still see checking as true.
                        postOtaInfo(info);
                        checking = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (Logger.enabled)
                            Logger.fifthLog.debugWithThrowable("UpdateManager",
                                    "checkUpdate",
                                    throwable);
                        checking = false;
                        // otaInfo is left as it was, so a result from an earlier successful check
                        // stays usable by startDownload.
                        EventBus.post(new FirmwareCheckedEvent(null));
                    }
                });
    }

    /**
     * Same set of codes that updateProgressNotice draws as an ongoing notice.
     */
    public boolean isUpdateRunning() {
        return status == 1 || status == 2 || status == 7
                || status == 8;
    }

    /**
     * Unzipping runs on a new thread so the caller is not blocked. unzipDir is deleted first so
     * files from an earlier extract do not mix with the new ones. Success posts FirmwareUnpackedEvent with the
     * directory, then OtaProgressEvent(1, 0); failure posts OtaProgressEvent(5, 0), the failure notice.
     */
    private void verifyAndInstall(final DownloadTask task, final File zipFile, final File unzipDir) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(unzipDir);
                OtaProgressEvent otaProgressEvent;
                if (FileUtils.unzipTo(zipFile, unzipDir)) {
                    EventBus.post(new FirmwareUnpackedEvent(unzipDir));
                    otaProgressEvent = new OtaProgressEvent(1, 0);
                }
                else {
                    otaProgressEvent = new OtaProgressEvent(5, 0);
                }
                EventBus.post(otaProgressEvent);
            }
        };
        Thread thread = new Thread(runnable);
        // The thread is not joined; the caller learns the outcome only through the posted events.
        thread.start();
    }

    /**
     * Always posts OtaProgressEvent(1, 0) first so the "ready" notice appears at once. Every failure path
     * posts OtaProgressEvent(5, 0), which replaces it with the failure notice.
     */
    public boolean startDownload() {
        synchronized (this) {
            progress = 0;
            status = 1;
            EventBus.post(new OtaProgressEvent(1, 0));

            // Requires an earlier successful checkUpdate whose reply had result true.
            if (otaInfo != null && otaInfo.available) {
                try {
                    final DownloadTask task = createOtaFile(otaInfo);
                    // createOtaFile returns null when external storage is unavailable or the built
                    // file name resolves outside the ota folder.
                    if (task == null) {
                        EventBus.post(new OtaProgressEvent(5, 0));
                        return false;
                    }
                    // If the zip already exists and its hash equals task.getName(), the download
                    // is skipped and unpacking starts at once.
                    if (task != null && task.getFile().exists() && TextUtils.equals(task.getName(), HashUtils.fileHash(task.getFile()))) {
                        // The unzip folder sits next to the zip inside the ota folder.
                        // deleteOldOtaFiles leaves folders alone, so verifyAndInstall clears this
                        // one itself.
                        final File unzipDir = new File(task.getFile().getParentFile(), "unzip");
                        verifyAndInstall(task, task.getFile(), unzipDir);
                        return true;
                    }
                    // Removes every plain file in the ota folder, such as an older zip, before the
                    // new download writes there.
                    deleteOldOtaFiles();
                    // The downloader's boolean becomes the return value. Code 4 starts unpacking,
                    // 5 posts the failure event, and every other code is forwarded as
                    // DownloadProgressEvent without touching this class's status.
                    return downloader.download(task, new DownloadBaseStub() {
                        @Override
                        public void onProgress(int status, long currentLength, long totalLength) throws RemoteException {
                            if (status == 4) {
                                final File unzipDir = new File(task.getFile().getParentFile(), "unzip");
                                verifyAndInstall(task, task.getFile(), unzipDir);
                            }
                            else if (status == 5) {
                                EventBus.post(new OtaProgressEvent(5, 0));
                            }
                            else {
                                EventBus.post(new DownloadProgressEvent(task, status, currentLength, totalLength));
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    EventBus.post(new OtaProgressEvent(5, 0));
                }
            }
            else {
                EventBus.post(new OtaProgressEvent(5, 0));
            }
            return false;
        }
    }

    /**
     * A version "2.1.0" maps to ota/2.1.0.zip, with the reply's url and md5 passed into the task.
     */
    private DownloadTask createOtaFile(OtaInfo info) {
        File path = context.getExternalFilesDir("ota");
        if (path == null)
            return null;
        File file = new File(path, info.version + ".zip");
        if (!isInsideDir(path, file))
            return null;
        return new DownloadTask(file, info.url, info.md5);
    }

    /**
     * Compares canonical paths so that ".." parts are resolved first. The added separator stops a
     * sibling prefix from matching, e.g. base "/x/ota/" does not prefix "/x/ota2/a.zip", and a
     * version of "../a" resolves to "/x/a.zip" and is rejected. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes only top-level files; subfolders such as unzip remain.
     */
    private void deleteOldOtaFiles() {
        File path = context.getExternalFilesDir("ota");
        if (path == null)
            return;
        if (!path.exists())
            return;
        File[] files = path.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file == null)
                continue;
            if (!file.isFile())
                continue;
            file.delete();
        }
    }

    public void onEventMainThread(OtaProgressEvent model) {
        Logger.altLog.warn("UpdateManager", "onEventMainThread(WatchOtaUpdateProgressModelEvent event)");
        // progress takes the raw event value here, and updateProgressNotice then clamps it again.
        progress = model.progress;
        updateProgressNotice(model.status, model.progress);
        showInstallResultNotice(model.status);
    }

    /**
     * Code 4 stores 1 as the OTA result in AppSettings, and tapping the notice opens
     * AdjustTimeActivity. Code 5 opens MyWatchActivity. Any other code only updates status.
     */
    private void showInstallResultNotice(int status) {
        this.status = status;

        if (this.status != 4
                && this.status != 5)
            return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(0L);
        String statusText = "";
        switch (status) {
            case 4: {
                AppSettings.getInstance().setOtaUpdateResult(1);
                builder.setContentTitle(context.getString(R.string.update_ota_success));
                builder.setContentIntent(PendingIntent.getActivity(context, 0, getAdjustTimeIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                statusText = context.getString(R.string.update_ota_success_tips);
                break;
            }
            case 5:
                builder.setContentTitle(context.getString(R.string.update_ota_failed));
                builder.setContentIntent(PendingIntent.getActivity(context, 0, getMyWatchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                statusText = context.getString(R.string.update_ota_failed_tips);
                break;
        }
        builder.setContentText(statusText);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(Notification.PRIORITY_HIGH);
        Notification notification = builder.build();
        // Replaces the builder's flags with auto-cancel plus only-alert-once.
        notification.flags = Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONLY_ALERT_ONCE;
        notificationManager.notify(1, notification);
    }

    private Intent getMyWatchIntent() {
        return new Intent(context, MyWatchActivity.class);
    }

    private Intent getAdjustTimeIntent() {
        return new Intent(context, AdjustTimeActivity.class);
    }
}
