/*
 * Serves as the home screen of a slide-panel layout, with SlideLeftFragment as the side panel and
 * StepCounterNewFragment as the content. onCreate may start app and watch update checks, and also
 * refreshes the advertisement, sends a version report, may prompt for notification access and
 * sends four backup service actions. The update checks answer later through the
 * FirmwareCheckedEvent and AppUpdateCheckedEvent handlers, which show update dialogs. The shared
 * dialog field lets those handlers avoid opening a second dialog over one on screen. onResume asks
 * to turn Bluetooth on and shows low-battery and watch-timing reminders, and closing the side
 * panel recomputes the step summary.
 */
package net.veltalio.watch.main;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.PermissionHelper;
import net.veltalio.watch.event.StepSummaryUpdatedEvent;
import net.veltalio.watch.event.AppUpdateCheckedEvent;
import net.veltalio.watch.event.FirmwareCheckedEvent;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.SlidePanelActivity;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.ota.AppUpdateInfo;
import net.veltalio.watch.ota.OtaInfo;
import net.veltalio.watch.ota.OtaUpdateManager;
import net.veltalio.watch.ota.UpdateManager;
import net.veltalio.watch.service.BackUpDataService;
import net.veltalio.watch.user.UserManager;

import rx.Observer;
import rx.schedulers.Schedulers;

public class MainActivity extends SlidePanelActivity {

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    private PermissionHelper helper;
    /**
     * Request code matched in onRequestPermissionsResult; a grant for it runs uploadStepData
     * again.
     */
    private int permissionRequestCode = 1;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the dialog this activity last showed, or null once an update dialog is dismissed; the
     * update handlers check it together with isShowing before opening another.
     */
    private Dialog dialog;

    @Override
    protected Fragment createLeftFragment(Intent intent) {
        return new SlideLeftFragment();
    }

    @Override
    protected Fragment createContentFragment(Intent intent) {
        return new StepCounterNewFragment();
    }

    /**
     * Shows the app update dialog; its button starts the download through UpdateManager and toasts
     * whether the start succeeded.
     */
    private void showAppUpdateDialog(AppUpdateInfo updateInfo) {
        dialog = DialogUtils.showRomOtaUpdateDialog(this,
                updateInfo.size,
                updateInfo.versionName,
                updateInfo.description,
                R.string.update_app,
                new DialogUtils.ViewClickListener() {
                    @Override
                    public void onViewClick(View backView) {
                        if (!UpdateManager.getInstance().startDownload()) {
                            ToastUtils.showToastRes(MainActivity.this, R.string.update_failed);
                        } else {
                            ToastUtils.showToastRes(MainActivity.this, R.string.update_begin);
                        }
                    }
                });

        // Clearing the field on dismiss lets a later FirmwareCheckedEvent or AppUpdateCheckedEvent open its update
        // dialog, since both handlers need dialog to be null or hidden.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
            }
        });
    }

    /**
     * Shows the watch firmware dialog. The || short-circuits, so with no authed watch no download
     * is started and the failure toast shows. The last flag passed to the dialog is true only when
     * the serial parses to at most 10400 and isR22 holds.
     */
    private void showWatchUpdateDialog(OtaInfo updateInfo) {
        long sn = ByteUtils.parseDigitsToLong(AppSettings.getInstance().getWatchSn());

        dialog = DialogUtils.showRomOtaUpdateDialog(this,
                updateInfo.size,
                updateInfo.version,
                updateInfo.description,
                R.string.update_watch_ota,
                new DialogUtils.ViewClickListener() {
                    @Override
                    public void onViewClick(View backView) {
                        if (!WatchManager.getInstance().isAuthed() || !OtaUpdateManager.getInstance().startDownload()) {
                            ToastUtils.showToastRes(MainActivity.this, R.string.update_failed);
                        } else {
                            ToastUtils.showToastRes(MainActivity.this, R.string.update_ota_start_success);
                        }
                    }
                },
                sn <= 10400 && WatchManager.getInstance().isR22());

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
            }
        });
    }


    /**
     * Sends one start intent to BackUpDataService with action stored under the "doAction" extra.
     */
    private void startBackUpAction(final int action) {
        Intent intent = new Intent(MainApp.get(), BackUpDataService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("doAction", action);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Runs two hourly checks. Non-Play builds may ask UpdateManager for an app update; then, if
     * the watch serial and the saved token are both present, the firmware check runs when an hour
     * has passed since the last upload time or the serial parses to 10400 or less. lastUploadTime
     * is only read here, never written.
     */
    private void uploadStepData() {
        // 每个小时去检查一次更新
        if (!BaseApp.getInstance().isGooglePlayBuild()) {
            long lastCheckTime = AppSettings.getInstance().getLastCheckTime();
            // 60 * 60 * 1000 = 3,600,000 ms. lastCheckTime is written by the AppUpdateCheckedEvent handler
            // when a result arrives, not here. Google Play builds skip this check.
            if (System.currentTimeMillis() - lastCheckTime >= 60 * 60 * 1000) {
                UpdateManager.getInstance().checkUpdate(false);
            }
        }

        long lastUploadTime = AppSettings.getInstance().getLastUploadTime();
        String sn = AppSettings.getInstance().getWatchSn();
        String savedToken = AppSettings.getInstance().getSavedToken();
        // An empty serial or token ends here, though the app update check above has already run.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(savedToken)) {
            return;
        }

        long snVal = ByteUtils.parseDigitsToLong(sn);
        if (System.currentTimeMillis() - lastUploadTime >= 60 * 60 * 1000 || snVal <= 10400) {
            if (!TextUtils.isEmpty(savedToken)) {
                String pre = AppSettings.getInstance().getRequestPrefix();
                // When this holds, the request prefix gains a build type and the model code. The
                // type index is capped at 3: index 5 with model 7 appends buildTypes[3] and then
                // "7".
                if (CommonUtils.isStorageLargerThan(10499) || !WatchManager.getInstance().isR22()) {
                    int model = AppSettings.getInstance().getModelCode();
                    int index = AppSettings.getInstance().getTypeIndex();
                    pre += DndHelper.buildTypes[index >= 3 ? 3 : index] + model;
                }
                OtaUpdateManager.getInstance().checkUpdate(pre, savedToken, snVal + "");
            }
        }
    }

    private void updateAdInfo() {
        Logger.generalLog.warn("MainActivity", "updateAdInfo");
        UserManager.getInstance().refreshAdvertisement(this);
    }

    /**
     * Closing the side panel reloads step counts from StepDetailRepository on the io scheduler,
     * saves the two summary values in AppSettings and posts StepSummaryUpdatedEvent so the UI can
     * refresh. Errors are dropped, so the saved values stay as they were.
     */
    @Override
    public void closeSlidePanel() {
        super.closeSlidePanel();

        StepDetailRepository.getInstance().loadStepCounts()
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<Integer[]>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Integer[] summary) {
                    // summary[0] is the average steps per day and summary[1] the number of days
                    // that reached the goal, so the array needs at least two entries.
                    AppSettings.getInstance().setStepCount(summary[0]);
                    AppSettings.getInstance().setDayCount(summary[1]);
                    // 设置完成后，刷新UI
                    EventBus.post(new StepSummaryUpdatedEvent());
                }
            });
    }

    /**
     * 808 is the code onResume uses for the Bluetooth enable request. Switching to "wifi" on
     * cancel stops later onResume calls from prompting again, since they prompt only for an empty
     * or "ble" connection type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户选择不打开蓝牙，则切换状态
        if (requestCode == 808 && resultCode == Activity.RESULT_CANCELED) {
            AppSettings.getInstance().setConnectType("wifi");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Event registration is switched on before uploadStepData starts the update checks whose
     * results come back through the onEventMainThread handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSettings.getInstance().setAppRunning(false);
        helper = new PermissionHelper(this);

        // 监听EventBus事件
        setAutoRegisterEvent(true);

        bluetoothAdapter = CommonUtils.getBleAdapter(this);

        uploadStepData();

        updateAdInfo();

        UserManager.getInstance().reportVersionOncePerDay();

        // Bit 0 of the DND flags plus missing notification-listener access leads to a prompt,
        // shown only on API 18 and up, where notification listeners exist; its positive button
        // opens the listener settings screen.
        if (DndHelper.isBitSet(AppSettings.getInstance().getDndFlags(), 0)
                && !CommonUtils.isNotificationListenerEnabled(MainApp.get())) {
            if (Build.VERSION.SDK_INT >= 18) {
                DialogUtils.showCustomDialog(this, getString(R.string.util_common_notify_read_title), getString(R.string.util_common_notify_read_tips), null, getString(R.string.util_common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        }
                    }
                });
            }
        }

        // Four separate backup actions, each sent as its own start intent.
        startBackUpAction(538313508);
        startBackUpAction(538313512);
        startBackUpAction(538313507);
        startBackUpAction(538313513);
    }

    /**
     * Records the event time even when otaInfo is null. An offer is shown when it is available, no
     * dialog is on screen, and either the serial parses to 10400 or less or the version differs
     * from the one stored for the token. Storing the shown version keeps the same version from
     * being offered twice, except for serials up to 10400. An available offer skipped because a
     * dialog is showing leaves the stored version unchanged, so a later event can still show it.
     */
    public void onEventMainThread(FirmwareCheckedEvent firmwareCheckedEvent) {
        AppSettings.getInstance().setLastEventTime(System.currentTimeMillis());
        if (firmwareCheckedEvent.otaInfo == null) {
            return;
        }
        String token = AppSettings.getInstance().getSavedToken();
        String state = AppSettings.getInstance().getAccountStatus(token);
        long sn = ByteUtils.parseDigitsToLong(AppSettings.getInstance().getWatchSn());
        if (firmwareCheckedEvent.otaInfo.available && (dialog == null || !dialog.isShowing()) && (sn <= 10400 || !TextUtils.equals(state, firmwareCheckedEvent.otaInfo.version))) {
            AppSettings.getInstance().setAccountState(token, firmwareCheckedEvent.otaInfo.version);
            showWatchUpdateDialog(firmwareCheckedEvent.otaInfo);
            return;
        }
        if (!firmwareCheckedEvent.otaInfo.available) {
            // Clearing the stored version means the next available version is offered even if it
            // matches the old one.
            AppSettings.getInstance().setAccountState(token, null);
        }
    }

    /**
     * The check time is saved before any return, and uploadStepData reads it for its hourly gate.
     * An available update with no dialog on screen opens the update dialog. Otherwise only a
     * user-started check toasts: failure when updateInfo is null, up to date when it is not
     * available, and nothing when an update exists but a dialog is already showing.
     */
    public void onEventMainThread(AppUpdateCheckedEvent appUpdateCheckedEvent) {
        EventBus.removeStickyEvent(appUpdateCheckedEvent);
        // 记录上次检查更新的时间
        AppSettings.getInstance().setLastCheckTime(System.currentTimeMillis());
        // 有新的更新且没有正在显示的对话框
        if (appUpdateCheckedEvent.updateInfo != null && appUpdateCheckedEvent.updateInfo.available && (dialog == null || !dialog.isShowing())) {
            showAppUpdateDialog(appUpdateCheckedEvent.updateInfo);
        } else if (appUpdateCheckedEvent.userTriggered) {
            int resId;
            // 请求失败
            if (appUpdateCheckedEvent.updateInfo == null) {
                resId = R.string.checking_app_update_failure;
            }
            // 当前已是最新版本
            else if (!appUpdateCheckedEvent.updateInfo.available) {
                resId = R.string.no_app_and_router_update;
            } else {
                return;
            }
            ToastUtils.showToastRes(this, resId);
        }
    }

    /**
     * Leaving takes two back presses within 2000 ms: the first shows the exit toast, stamps the
     * time and consumes the key, and a quick second press reaches super. Presses at 10,000 and
     * 11,500 exit; a second press at 12,500 would show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showToast(getBaseContext(), getString(R.string.exit_confirm));
            lastBackPressTime = System.currentTimeMillis();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only grantResults[0] is checked, so when several permissions were requested the first
        // one decides whether uploadStepData runs again.
        if (requestCode == permissionRequestCode
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            uploadStepData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String connect = AppSettings.getInstance().getConnectType();
        // An empty or "ble" connection type counts as Bluetooth; the enable request uses code 808,
        // which onActivityResult answers.
        if (TextUtils.isEmpty(connect) || TextUtils.equals(connect, "ble")) {
            // 检查是否打开了蓝牙
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 808);
            }
        }

        if (WatchManager.getInstance().isAuthed()) {
            // Below 50 with reminders on, the low-power dialog shows, and its negative button
            // turns reminders off. At 50 or more, reminders switch back on so a later drop warns
            // again: a level of 30 shows the dialog, the user opts out, 60 re-enables reminders
            // and 40 shows the dialog again.
            if (AppSettings.getInstance().getBatteryLevel() < 50 && AppSettings.getInstance().isLowPowerRemindOn()) {
                dialog = DialogUtils.showCustomDialog(this, getString(R.string.util_common_low_power_title), getString(R.string.util_common_low_power_tips), getString(R.string.util_common_not_remind), getString(R.string.util_common_i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppSettings.getInstance().setLowPowerRemind(false);
                        }
                    }
                });
            } else if (AppSettings.getInstance().getBatteryLevel() >= 50 && !AppSettings.getInstance().isLowPowerRemindOn()) {
                AppSettings.getInstance().setLowPowerRemind(true);
            }

            String title;
            String message;
            String btnNegative;
            String btnPositive;
            DialogInterface.OnClickListener listener;

            // Types 1 and 2 differ only in the message; each is reset to 0 before showing, so the
            // reminder appears once. Any other type returns without a timing dialog.
            if (AppSettings.getInstance().getTimingRemindType() == 1) {
                AppSettings.getInstance().setTimingRemindType(0);
                title = getString(R.string.util_common_timing_remind_title);
                message = getString(R.string.util_common_timing_remind_ota);
                btnNegative = getString(R.string.util_common_later_handle);
                btnPositive = getString(R.string.util_common_goto_timing);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            startActivity(new Intent(MainActivity.this, AdjustTimeActivity.class));
                        }
                    }
                };
            } else if (AppSettings.getInstance().getTimingRemindType() == 2) {
                AppSettings.getInstance().setTimingRemindType(0);
                title = getString(R.string.util_common_timing_remind_title);
                message = getString(R.string.util_common_timing_remind_restore);
                btnNegative = getString(R.string.util_common_later_handle);
                btnPositive = getString(R.string.util_common_goto_timing);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            startActivity(new Intent(MainActivity.this, AdjustTimeActivity.class));
                        }
                    }
                };
            } else {
                return;
            }
            // This assignment replaces any low-power dialog reference set above, so dialog then
            // points at the timing dialog.
            dialog = DialogUtils.showCustomDialog(this, title, message, btnNegative, btnPositive, listener);
        }
    }
}
