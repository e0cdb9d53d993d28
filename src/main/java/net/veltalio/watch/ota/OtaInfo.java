package net.veltalio.watch.ota;

/**
 * Watch firmware update record parsed from the server's reply. available is false when the server
 * has nothing newer, and the other fields are then empty.
 */
public class OtaInfo {
    public final boolean available;
    public final long createTime;
    public final String version;
    public final long size;
    public final String description;
    public final String url;
    public final String md5;
    public final Object extra;

    public OtaInfo(boolean available, long createTime, String version, long size, String description, String url, String md5, Object extra) {
        this.available = available;
        this.createTime = createTime;
        this.version = version;
        this.size = size;
        this.description = description;
        this.url = url;
        this.md5 = md5;
        this.extra = extra;
    }
}
