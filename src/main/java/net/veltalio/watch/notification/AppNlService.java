/*
 * Receives every notification the system posts and forwards its package name to
 * LocalManagerService in a started-service intent under the extra "package_name". Each package
 * name is also written to the general logger and, through CommonUtils.logIfEnabled, to
 * notifyLog.txt. When the service is started and CommonUtils.isNotificationListenerEnabled returns
 * true for the MainApp instance, it disables and then re-enables its own component. The other
 * lifecycle callbacks defer to the base class, and removed notifications are ignored.
 */
package net.veltalio.watch.notification;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.service.LocalManagerService;

@TargetApi(18)
public class AppNlService extends NotificationListenerService {
    private static final boolean DEBUG = Logger.enabled; // 是否使用Logger并且能输出log
    private static final String TAG = "AppNlService";

    /**
     * 切换启动监控状态，尝试重启监控
     */
    private void toggleComponent() {
        PackageManager pm = getPackageManager();
        // The order matters: disable first, then enable, so the component's state really changes
        // twice and the system drops and then rebuilds its binding to the listener. DONT_KILL_APP
        // keeps the app process alive across both changes.
        pm.setComponentEnabledSetting(new ComponentName(this, AppNlService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, AppNlService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkgName = sbn.getPackageName();
        Logger.generalLog.warn(TAG, "onNotificationPosted " + "通知包名" + " = " + pkgName);
        CommonUtils.logIfEnabled("onNotificationPosted " + "通知包名" + " = " + pkgName, true, "notifyLog.txt");
        // 把通知的包名交给LocalManagerService处理
        Intent i = new Intent(this, LocalManagerService.class);
        i.putExtra("package_name", pkgName);
        // Every posted notification issues its own startService call, so LocalManagerService gets
        // one intent per notification, including repeats from the same package.
        startService(i);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    /**
     * The toggle runs on each start command, before the base class result is returned.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // 条件满足时切换组件状态，使系统重新绑定监听服务
        if (CommonUtils.isNotificationListenerEnabled(MainApp.get())) {
            toggleComponent();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
