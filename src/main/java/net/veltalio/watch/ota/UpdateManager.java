/*
 * Checks the server for a newer app APK, downloads it into the app's external "apk" folder and
 * opens the system package installer when it is ready. checkUpdate moves status from CHECKING to
 * CHECKED, or back to UNCHECKED on failure. It stores the parsed AppUpdateInfo and posts it as a
 * sticky AppUpdateCheckedEvent, and startDownload depends on that stored info. Both the
 * download-service callback and the already-downloaded shortcut go through onDownloadProgress,
 * which maps each code to a Status and redraws notification id 1. An available update also raises
 * a separate notification, id 2.
 */
package net.veltalio.watch.ota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import net.veltalio.watch.R;
import net.veltalio.watch.event.AppUpdateCheckedEvent;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.download.DownloadBaseStub;
import net.veltalio.watch.lib.download.DownloadServiceConnector;
import net.veltalio.watch.lib.download.DownloadTask;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.HashUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.libwifi.api.UpgradeApi;
import net.veltalio.watch.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateManager extends BaseManager {

    /**
     * CHECKING is set only by checkUpdate. DOWNLOADING, DOWNLOADED and CONNECTING come from
     * onDownloadProgress, and UNCHECKED follows a failed check or a download error, cancel, pause
     * or unknown code.
     */
    public enum Status {
        UNCHECKED,
        CHECKING,
        CHECKED,
        DOWNLOADING,
        DOWNLOADED,
        CONNECTING
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile UpdateManager instance;

    private UpgradeApi upgradeApi = UpgradeApi.getInstance();

    private DownloadServiceConnector downloader;

    private NotificationManager notificationManager;

    /**
     * Set by postUpdateInfo and cleared to null by a failed check; read by startDownload under the
     * monitor of this.
     */
    private AppUpdateInfo updateInfo;

    /**
     * Written from io-thread callbacks and from download callbacks, and read through getStatus.
     */
    private Status status;

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike OtaUpdateManager, this constructor does not register with the EventBus; all download
     * progress reaches it through direct calls.
     */
    private UpdateManager() {
        status = Status.UNCHECKED;
        downloader = DownloadServiceConnector.getInstance();
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Deletes only top-level files in the apk folder; subfolders remain.
     */
    private void deleteOldApks() {
        File path = context.getExternalFilesDir("apk");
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

    public Status getStatus() {
        return status;
    }

    /**
     * The request runs on the io scheduler and never switches back, so both callbacks run on a
     * background thread and write status from there. userTrigger is only passed through in the
     * AppUpdateCheckedEvent.
     */
    public void checkUpdate(final boolean userTrigger) {
        status = Status.CHECKING;
        requestUpdateInfo()
                .concatMap(new Func1<String, Observable<? extends AppUpdateInfo>>() {
                    @Override
                    public Observable<? extends AppUpdateInfo> call(String s) {
                        try {
                            return Observable.just(parseUpdateInfo(s));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<AppUpdateInfo>() {
                    @Override
                    public void call(AppUpdateInfo info) {
                        // Set before the event is posted, so listeners see CHECKED when they
                        // receive it.
                        status = Status.CHECKED;
                        Logger.generalLog.warn("UpdateManager", "call(UpdateInfo info) info:" + info);

                        postUpdateInfo(info, userTrigger);
                        // Only an available update raises the id-2 notice; the AppUpdateCheckedEvent above is
                        // sent either way.
                        if (info.available) {
                            showUpdateAvailableNotice(info);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        status = Status.UNCHECKED;
                        Logger.generalLog.warnWithThrowable("UpdateManager", "checkUpdate", throwable);
                        // Dropping the stored info makes startDownload return false until a later
                        // check succeeds.
                        updateInfo = null;
                        EventBus.postSticky(new AppUpdateCheckedEvent(null, userTrigger));
                    }
                });
    }

    /**
     * Has no side effects on status or updateInfo, so callers can fetch the raw reply on their
     * own.
     */
    public Observable<String> requestUpdateInfo() {
        return upgradeApi.upgradeApk(
                context.getPackageName(),
                "0",
                BaseApp.getInstance().getVersionCode(),
                Build.VERSION.SDK_INT,
                BaseApp.getInstance().getBuildChannel().value);
    }

    /**
     * A versionName "3.4" maps to apk/3.4.apk. The result is null when external storage is
     * unavailable or the name resolves outside the apk folder.
     */
    private DownloadTask createApkFile(AppUpdateInfo info) {
        File path = context.getExternalFilesDir("apk");
        if (path == null)
            return null;
        File file = new File(path, info.versionName + ".apk");
        if (!isInsideDir(path, file))
            return null;
        return new DownloadTask(file, info.url, info.md5);
    }

    /**
     * Compares canonical paths with a trailing separator, so ".." is resolved first and
     * "/x/apk2/a.apk" is not taken as inside "/x/apk". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private AppUpdateInfo parseUpdateInfo(String content) throws JSONException {
        if (TextUtils.isEmpty(content))
            throw new JSONException("error response");

        JSONObject object = new JSONObject(content);
        final boolean result = object.getBoolean("result");
        if (result) {
            JSONObject info = object.getJSONObject("info");
            String version = info.getString("versionCurrent");
            int code = info.getInt("versionCode");
            long size = info.getLong("size");
            String description = info.getString("description");
            String url = info.getString("url");
            String md5 = info.getString("md5");
            // A true result without a url or md5 still yields an unavailable info, but it keeps
            // the version code, e.g. code 57 with an empty url gives available false and code 57.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5))
                return new AppUpdateInfo(false, null, code, 0, null, null, null);
            return new AppUpdateInfo(true, version, code, size, description, url, md5);
        } else {
            return new AppUpdateInfo(false, null, 0, 0, null, null, null);
        }
    }

    private void postUpdateInfo(AppUpdateInfo info, boolean userTrigger) {
        // Same monitor as startDownload, so a download never reads a half-replaced updateInfo.
        synchronized (this) {
            updateInfo = info;
            if (updateInfo != null && updateInfo.available) {
                EventBus.postSticky(new AppUpdateCheckedEvent(updateInfo, userTrigger));
            } else {
                EventBus.postSticky(new AppUpdateCheckedEvent(updateInfo, userTrigger));
            }
        }
    }

    /**
     * Returns false without posting or drawing anything when there is no available info, the task
     * cannot be built, or the service call throws.
     */
    public boolean startDownload() {
        synchronized (this) {
            if (updateInfo != null && updateInfo.available) {
                try {
                    final DownloadTask task = createApkFile(updateInfo);
                    if (task == null)
                        return false;
                    // A file whose hash matches task.getName() is reported as code 4 with its
                    // length as both current and total, i.e. 100%, which goes straight to the
                    // installer.
                    if (task != null && task.getFile().exists() && TextUtils.equals(task.getName(), HashUtils.fileHash(task.getFile()))) {
                        onDownloadProgress(task, 4, task.getFile().length(), task.getFile().length());
                        return true;
                    }
                    deleteOldApks();
                    return downloader.download(task, new DownloadBaseStub() {
                        @Override
                        public void onProgress(int status, long currentLength, long totalLength) throws RemoteException {
                            onDownloadProgress(task, status, currentLength, totalLength);
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Maps a downloader status code to Status and rebuilds notification id 1. Unknown codes fall
     * back to UNCHECKED with empty text.
     */
    private void onDownloadProgress(final DownloadTask task, int status, long currentLength, long totalLength) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.update_app));
        builder.setWhen(0L);
        // E.g. 512 of 2048 bytes gives 0.25 * 100 = 25.
        int progress = (int)Math.round((double)currentLength/(double) totalLength * 100);
        progress = progress<0?0:progress;
        String statusText = "";
        switch (status) {
            case 1:
            // Codes 1 and 8 show a waiting text without a bar, and both count as DOWNLOADING.
            case 8: {
                this.status = Status.DOWNLOADING;
                statusText = context.getString(R.string.notice_download_wait);
                break;
            }
            case 7: {
                this.status = Status.CONNECTING;
                statusText = context.getString(R.string.steper_count_connectting_title);
                break;
            }
            case 2: {
                this.status = Status.DOWNLOADING;
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                statusText = context.getString(R.string.notice_downloading);
                break;
            }
            case 4: {
                this.status = Status.DOWNLOADED;
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                builder.setContentIntent(PendingIntent.getActivity(context, 0, createApkIntent(task), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                statusText = context.getString(R.string.notice_download_done);
                break;
            }
            // Error, cancel and pause (cases 5, 6, 3) all reset status to UNCHECKED, so getStatus
            // cannot tell them apart.
            case 5: {
                this.status = Status.UNCHECKED;
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                statusText = context.getString(R.string.notice_download_error);
                break;
            }
            case 6: {
                this.status = Status.UNCHECKED;
                statusText = context.getString(R.string.notice_download_cancel);
                break;
            }
            case 3: {
                this.status = Status.UNCHECKED;
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                statusText = context.getString(R.string.notice_download_pause);
                break;
            }
            default:
                this.status = Status.UNCHECKED;
                break;
        }
        builder.setContentText(statusText);
        Notification notification;
        // Codes 1, 8, 7, 2 and 3 get an ongoing notice; any other code gets one that clears when
        // tapped.
        if (1 != status && 8 != status && 7 != status
                && 2 != status && 3 != status) {
            builder.setAutoCancel(true);
            notification = builder.build();
        } else {
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            notification = builder.build();
            // Assigning flags replaces the builder's flags with 0x20, which the Android
            // Notification API defines as FLAG_NO_CLEAR.
            notification.flags = 0x20;// avoid to be canceled
        }
        notificationManager.notify(1, notification);
        // On completion the installer is launched on the main thread, and notice 1 is cancelled
        // only if the launch succeeds. Otherwise the notice stays, and its content intent opens
        // the same installer.
        if (4 == status) {
            Observable.just(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            try {
                                context.startActivity(createApkIntent(task));
                                notificationManager.cancel(1);
                            }
                            catch (Exception e) {
                                Logger.generalLog.errorWithThrowable("UpdateManager", "Start package installer", e);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }
    }

    private Intent createApkIntent(DownloadTask task) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", task.getFile())
                : Uri.fromFile(task.getFile());
        // The read grant lets the installer open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Uses id 2, so this notice can be shown alongside the download notice on id 1; tapping it
     * opens MainActivity.
     */
    private void showUpdateAvailableNotice(AppUpdateInfo updateInfo) {
        if (updateInfo == null)
            return;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.update_app));
        builder.setWhen(0L);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, getMainActivityIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setContentText(context.getString(R.string.update_app_notice));
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notificationManager.notify(UPDATE_AVAILABLE_NOTIFICATION, notification);
    }

    private Intent getMainActivityIntent() {
        return new Intent(context, MainActivity.class);
    }

    private static final int UPDATE_AVAILABLE_NOTIFICATION = 2;
}
