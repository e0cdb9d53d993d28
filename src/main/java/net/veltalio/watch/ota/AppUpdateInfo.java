package net.veltalio.watch.ota;

/**
 * App APK update record parsed from the server's reply. available is false when there is no
 * newer build or the reply gives no url or md5.
 */
public class AppUpdateInfo {
    public final boolean available;
    public final String versionName;
    public final int versionCode;
    public final long size;
    public final String description;
    public final String url;
    public final String md5;

    public AppUpdateInfo(boolean available, String versionName, int versionCode, long size, String description, String url, String md5) {
        this.available = available;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
        this.description = description;
        this.url = url;
        this.md5 = md5;
    }
}
