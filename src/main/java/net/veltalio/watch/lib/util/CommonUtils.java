/*
 * Stateless static helpers for the watch app: pixel and size conversion, number and string
 * formatting, decoding of the watch's 16-bit little-endian words, Bluetooth, network and package
 * queries, appending to log files, and PNG encoding and saving of bitmaps. Several methods without
 * a Context parameter reach the application through BaseApp.getInstance(), so they need the
 * application object to exist first. The three byte decoders share littleEndian16. The bitmap
 * savers saveBitmapToDir, saveAvatar and saveAdImage all funnel into saveBitmapPng.
 */
package net.veltalio.watch.lib.util;

import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.veltalio.watch.lib.base.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    private CommonUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast truncates rounds positive values to the nearest pixel: at
        // density 1.5, 3 dp is 4.5 + 0.5 = 5 px and 1 dp is 1.5 + 0.5 = 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same result as dpToPx, kept as a second name.
     */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Size in pixels of the default display as reported by Display.getSize, which may leave out
     * areas taken by system decorations.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so it can sit inside a scroll
     * view.
     */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter the layout params stay as they were.
        if (adapter == null) {
            return;
        }
        // The width is passed with UNSPECIFIED mode, so rows are measured with no width limit and
        // report their natural height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row view for each position; these
            // views are only measured here.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one; e.g. three 40 px rows with 1 px
        // dividers give 122, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Sends a key press to this app's focused window, from a background thread as Instrumentation
     * requires.
     */
    public static void simulateKeyPress(final int keyCode) {
        // The method returns before the key is sent, and any exception from the injection is only
        // logged and never reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    Logger.generalLog.error("CommonUtils", "simulateKeyPress: " + e);
                }
            }
        }).start();
    }

    public static String formatTwoDigits(int value) {
        // Only 0 to 9 gain a leading zero: 7 gives "07", 12 gives "12" and -3 stays "-3".
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Byte count with unit, in SI (1000) or binary (1024) steps, e.g. 1536 gives "1.5 KiB".
     */
    public static String formatByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values below one unit are printed as whole bytes, which also keeps exp at 1 or more for
        // the charAt below.
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest power of unit that fits in bytes; e.g. with si true, 1500000 gives
        // log(1500000)/log(1000) = 2.05, so exp is 2.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Index exp - 1 picks the prefix, 'M' for exp 2; binary units add an 'i', so 1572864 bytes
        // give "1.5 MiB".
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Locale.US keeps the decimal point a dot whatever the device locale; e.g. 1500000 /
        // 1000^2 prints "1.5 MB".
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    public static String formatFileSize(long size) {
        // Formats with the application context, so unit names and number style follow the device
        // settings.
        return Formatter.formatFileSize(BaseApp.getInstance(), size);
    }

    /**
     * Case-insensitive comparison of two char sequences; two nulls are equal.
     */
    public static boolean equalsIgnoreCaseChars(CharSequence a, CharSequence b) {
        // The same reference, including both null, counts as equal.
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            // Both the upper-case and the lower-case forms are compared, as
            // String.equalsIgnoreCase does, because some characters match under only one of the
            // two mappings.
            if (ca != cb && Character.toUpperCase(ca) != Character.toUpperCase(cb)
                    && Character.toLowerCase(ca) != Character.toLowerCase(cb)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Body mass index style ratio: value / (base * base), 0 while base is unset.
     */
    public static float divideBySquare(float base, float value) {
        // A zero or negative base gives 0 instead of a division by zero; otherwise, e.g. base 1.8
        // and value 81 give 81 / 3.24 = 25.0.
        if (base <= 0) {
            return 0;
        }
        return value / (base * base);
    }

    private static int littleEndian16(byte[] bytes) {
        // Byte 0 is the low byte and byte 1 the high byte, and masking with 0xff stops negative
        // bytes from sign-extending. Arrays shorter than two bytes throw
        // ArrayIndexOutOfBoundsException, and any later bytes are ignored.
        return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8);
    }

    /**
     * Temperature sample of the watch: a little-endian 16-bit word whose low 14 bits are the
     * temperature in hundredths of a degree, e.g. 3650 is 36.5.
     */
    public static double parseTemperature(byte[] bytes) {
        // The mask drops the two state bits read by parseActiveStatus; e.g. bytes {0x42, 0x8E}
        // form 0x8E42, which is 0x0E42 = 3650 after the mask, so 36.5.
        return (littleEndian16(bytes) & 0x3fff) / 100.0;
    }

    /**
     * Activity state in the top two bits of a temperature sample: 2 still, 3 moving.
     */
    public static int parseActiveStatus(byte[] bytes) {
        // Shifting the same word down 14 bits leaves the top two bits, so 0x8E42 gives 2; the mask
        // keeps the result in 0 to 3.
        return (littleEndian16(bytes) >> 14) & 0x3;
    }

    /**
     * Signed little-endian 16-bit value in hundredths, e.g. 0xFF9C is -1.0.
     */
    public static double decodeSignedFraction(byte[] bytes) {
        // Casting to short turns bit 15 into the sign, so words from 0x8000 upward become negative
        // before the division.
        return ((short) littleEndian16(bytes)) / 100.0;
    }

    /**
     * Whether the stored firmware version, read as its digits ("010400" is 10400), is above the
     * given number.
     */
    public static boolean isStorageLargerThan(int version) {
        String firmware = AppSettings.getInstance().getFirmwareVersion();
        // A null or empty version string means no firmware is known yet, so the answer is false.
        if (TextUtils.isEmpty(firmware)) {
            return false;
        }
        // The comparison is strict: a firmware number equal to version gives false.
        return ByteUtils.parseDigitsToLong(firmware) > version;
    }

    public static BluetoothAdapter getBleAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth service.
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBluetoothEnabled() {
        // Uses the application context, so it can be called without an activity.
        BluetoothAdapter adapter = getBleAdapter(BaseApp.getInstance());
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; a missing ConnectivityManager or no active network
        // counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when the active network is connected and of Wi-Fi type; a connected mobile
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // The secure setting holds the enabled listener components as one string, null when none
        // are enabled. The check is a substring search for this package's name in that string.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Installed packages mapped to their labels.
     */
    public static HashMap<String, String> getInstalledPackagesMap(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        HashMap<String, String> map = new HashMap<>();
        for (PackageInfo info : packages) {
            // The package name itself stands in as the label when there is no application info or
            // no label.
            CharSequence label = info.applicationInfo == null ? null : info.applicationInfo.loadLabel(pm);
            map.put(info.packageName, label == null ? info.packageName : label.toString());
        }
        return map;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The app's own storage folder, on external storage when there is one.
     */
    public static File getAppStorageDir() {
        File dir = BaseApp.getInstance().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files folder is used then.
        return dir != null ? dir : BaseApp.getInstance().getFilesDir();
    }

    /**
     * Appends a time-stamped line to the named file in the log folder, while logging is on.
     */
    public static void log(String message, String fileName) {
        if (!Logger.enabled) {
            return;
        }
        File dir = BaseApp.getInstance().getExternalFilesDir("log");
        // Without an external log folder, e.g. when storage is not mounted, the message is dropped
        // silently.
        if (dir == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            // The true flag opens the file for appending, so each call adds one line and earlier
            // lines stay. Only the FileWriter constructor throws IOException here, because
            // PrintWriter records its own write errors instead of throwing.
            writer = new PrintWriter(new FileWriter(new File(dir, fileName), true));
            writer.println(DateUtils.formatChineseDateTime(System.currentTimeMillis()) + "  " + message);
        } catch (IOException e) {
            Logger.generalLog.error("CommonUtils", "log: " + e);
        } finally {
            if (writer != null) {
                // Closing in finally releases the file even when println fails.
                writer.close();
            }
        }
    }

    public static void logIfEnabled(String message, boolean enabled, String fileName) {
        // Writes only when both this flag and Logger.enabled are on.
        if (enabled) {
            log(message, fileName);
        }
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling comes after compressing because a recycled bitmap can no longer be read; the
        // caller must not use the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size within maxWidth x
     * maxHeight.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, float maxWidth, float maxHeight) {
        // The smaller of the two ratios makes the bitmap fit both limits; e.g. 400 x 200 into 100
        // x 100 gives scale 0.25 and 100 x 50. Smaller bitmaps are scaled up the same way.
        float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        // Rounding can reach 0 for very thin bitmaps, and createScaledBitmap rejects sizes below
        // 1, hence the floor of 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as PNG to dir/name, first scaled to width x height when both are above 0.
     */
    public static boolean saveBitmapPng(Context context, Bitmap bitmap, int width, int height, String name, String dir) {
        if (bitmap == null) {
            return false;
        }
        if (width > 0 && height > 0) {
            // This scaling stretches to the exact size given, without keeping the aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File folder = new File(dir);
        // An existing folder is reused; otherwise it and its parents are created, and a failure
        // returns false.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // An existing file of the same name is overwritten.
            out = new FileOutputStream(new File(folder, name));
            // The compress result is the return value; a failed close afterwards is only logged
            // and does not change it.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.generalLog.error("CommonUtils", "saveBitmapPng: " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.generalLog.error("CommonUtils", "saveBitmapPng: " + e);
                }
            }
        }
    }

    public static boolean saveBitmapToDir(Context context, Bitmap bitmap, int width, int height, String name, String dir) {
        // Same behavior as saveBitmapPng, kept as a second name.
        return saveBitmapPng(context, bitmap, width, height, name, dir);
    }

    /** Saves the user's avatar as avatar.png in the app files folder, where the screens read it. */
    public static boolean saveAvatar(Context context, Bitmap avatar) {
        // Width and height 0 keep the bitmap's own size.
        return saveBitmapPng(context, avatar, 0, 0, "avatar.png", context.getFilesDir().getPath());
    }

    /** Saves the side menu's ad picture as ad.png in the app files folder. */
    public static boolean saveAdImage(Context context, Bitmap bitmap) {
        return saveBitmapPng(context, bitmap, 0, 0, "ad.png", context.getFilesDir().getPath());
    }
}
