/*
 * Checks and requests single Android runtime permissions for one activity. hasPermission picks the
 * platform check or PermissionChecker according to the app's target SDK, and requestPermission
 * uses it to decide whether to show an explaining toast and ask the system.
 */
package net.veltalio.watch.command;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.ToastUtils;

public class PermissionHelper {
    private final Activity activity;
    private final Context appContext;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        // Checks use the application context; the activity is kept for the toast and the system
        // request.
        this.appContext = activity.getApplicationContext();
    }

    public boolean hasPermission(String permission) {
        // Below API 23, or if the app's own package cannot be found, this reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                if (packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                    // targetSdkVersion >= 23, use the native method
                    return appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                } else {
                    // Apps targeting below 23 go through PermissionChecker, which also takes
                    // app-op state into account.
                    return PermissionChecker.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean requestPermission(String permission) {
        // Returns true when no request is made (already granted, or running below API 23).
        // Otherwise it shows a toast and starts the system request with code 1, returning false;
        // the answer arrives later in the activity's permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermission(permission)) {
            // Permissions not listed below keep the phone-state message.
            int resId = R.string.util_common_request_read_phone_state_access;
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    resId = R.string.util_common_request_read_phone_state_access;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    resId = R.string.util_common_request_coarse_location_access;
                    break;
                case Manifest.permission.RECEIVE_SMS:
                    resId = R.string.util_common_request_receive_sms_access;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    resId = R.string.util_common_request_read_storage_access;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    resId = R.string.util_common_request_write_storage_access;
                    break;
                case Manifest.permission.CAMERA:
                    resId = R.string.util_common_request_camera_access;
            }
            ToastUtils.showToastRes(activity, resId);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            return false;
        }
        return true;
    }
}
