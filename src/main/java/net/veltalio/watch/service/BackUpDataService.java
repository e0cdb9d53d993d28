/*
 * Runs sport and sleep backup jobs on the IntentService worker thread and picks the job from the
 * integer doAction extra. A job runs only with a network, a current account with an email and a
 * non-empty stored email name. It reads that account's last sync time from AppSettings, uses six
 * months ago when none is stored, and passes the time to SportDataSyncManager to upload or
 * download. The sport jobs and the sleep download then prune local records, and every job that
 * runs ends with a five-second pause. Intents queued meanwhile wait, because the worker handles
 * one at a time.
 */
package net.veltalio.watch.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import net.veltalio.watch.account.SportDataSyncManager;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.provider.SleepRecordManager;
import net.veltalio.watch.provider.StepRecordStore;

public class BackUpDataService extends IntentService {
    public static final String TAG = "BackUpDataService";
    public static final boolean DEBUG = Logger.enabled;

    /**
     * Created in onCreate, which the framework calls before any onHandleIntent, so the switch uses
     * it without a null check.
     */
    private SportDataSyncManager backupHelper;


    public BackUpDataService() {
        super("BackUpDataService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        backupHelper = new SportDataSyncManager();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields 0, which reaches the default branch and does nothing.
        int doAction = intent.getIntExtra("doAction", 0);
        switch (doAction) {
            // upload sport records
            case 538313507: {
                String emailName = AppSettings.getInstance().getEmailName();
                AccountInfo acc = AccountManager.getInstance().getCurrentAccount();
                // Without a network, an account, its email or the stored email name, the job is
                // skipped silently and nothing is written.
                if (CommonUtils.isNetworkAvailable(MainApp.get()) &&
                        acc != null && acc.getEmail() != null && !TextUtils.isEmpty(emailName)) {
                    long dateTime = AppSettings.getInstance().getSportUploadTime(emailName);

                    // A stored time under 1000 counts as never synced, so the window starts six
                    // months back and that start is saved through AppSettings.
                    if (dateTime < 1000) {
                        dateTime = DateUtils.getSixMonthsAgo().getTimeInMillis();
                        AppSettings.getInstance().setSyncTime(emailName, dateTime);
                    }

                    backupHelper.uploadSportData(emailName, dateTime);

                    // Local step records are pruned only after the upload call returns.
                    StepRecordStore.removeRecords(this);

                    try {
                        // Holds the worker for five seconds before the next queued intent; on
                        // interrupt the stack trace is printed and the job just ends.
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            // download sport records, only over Wi-Fi
            case 538313508: {
                String emailName = AppSettings.getInstance().getEmailName();
                AccountInfo acc = AccountManager.getInstance().getCurrentAccount();

                // This download variant also needs Wi-Fi; the next case runs the same job without
                // that check.
                if (CommonUtils.isNetworkAvailable(MainApp.get()) &&
                        CommonUtils.isWifiAvailable(MainApp.get()) &&
                        acc != null && acc.getEmail() != null && !TextUtils.isEmpty(emailName)) {
                    long dateTime = AppSettings.getInstance().getSportDownloadTime(emailName);

                    if (dateTime < 1000) {
                        dateTime = DateUtils.getSixMonthsAgo().getTimeInMillis();
                        AppSettings.getInstance().setSyncTime(emailName, dateTime);
                    }

                    backupHelper.downloadSportData(emailName, dateTime);

                    StepRecordStore.removeRecords(this);

                    try {
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            // download sport records on any network
            case 538313509: {
                String emailName = AppSettings.getInstance().getEmailName();
                AccountInfo acc = AccountManager.getInstance().getCurrentAccount();

                if (CommonUtils.isNetworkAvailable(MainApp.get()) &&
                        acc != null && acc.getEmail() != null && !TextUtils.isEmpty(emailName)) {
                    long dateTime = AppSettings.getInstance().getSportDownloadTime(emailName);

                    if (dateTime < 1000) {
                        dateTime = DateUtils.getSixMonthsAgo().getTimeInMillis();
                        AppSettings.getInstance().setSyncTime(emailName, dateTime);
                    }

                    backupHelper.downloadSportData(emailName, dateTime);

                    StepRecordStore.removeRecords(this);

                    try {
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            // upload sleep records
            case 538313513: {
                String emailName = AppSettings.getInstance().getEmailName();
                AccountInfo acc = AccountManager.getInstance().getCurrentAccount();
                if (CommonUtils.isNetworkAvailable(MainApp.get()) &&
                        acc != null && acc.getEmail() != null && !TextUtils.isEmpty(emailName)) {
                    // Sleep uploads use their own stored time, seed it with the matching setter,
                    // and prune no local records afterwards.
                    long dateTime = AppSettings.getInstance().getSleepUploadTime(emailName);

                    if (dateTime < 1000) {
                        dateTime = DateUtils.getSixMonthsAgo().getTimeInMillis();
                        AppSettings.getInstance().setSleepUploadTime(emailName, dateTime);
                    }

                    backupHelper.uploadSleepData(emailName, dateTime);
                    try {
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            // download sleep records
            case 538313512: {

                String emailName = AppSettings.getInstance().getEmailName();
                AccountInfo acc = AccountManager.getInstance().getCurrentAccount();
                if (CommonUtils.isNetworkAvailable(MainApp.get()) &&
                        acc != null && acc.getEmail() != null && !TextUtils.isEmpty(emailName)) {
                    long dateTime = AppSettings.getInstance().getSleepDownloadTime(emailName);

                    if (dateTime < 1000) {
                        dateTime = DateUtils.getSixMonthsAgo().getTimeInMillis();
                        AppSettings.getInstance().setSyncTime(emailName, dateTime);
                    }

                    backupHelper.downloadSleepData(emailName, dateTime);

                    // Sleep records are trimmed here, after the download.
                    SleepRecordManager.trimRecords(this);

                    try {
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            default:
                break;
        }
    }
}
