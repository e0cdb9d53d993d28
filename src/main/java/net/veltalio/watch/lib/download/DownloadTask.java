/*
 * Describes one download (target file, source URL, display name, requested action and allowed
 * network type) and carries it through Parcels for IDownloadManager. Only those five fields are
 * parceled; running, downloaded and total are runtime progress, and they start as false and 0 on
 * the receiving side. action, networkType and running are read and written under the object's
 * lock, while the volatile progress counters let one thread write them and another read them
 * without locking. Equality rests on the file alone, so two tasks for the same file with different
 * URLs count as equal.
 */
package net.veltalio.watch.lib.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * @see DownloadListener
 */
public class DownloadTask implements Parcelable {

    public enum NetworkType {
        WIFI, MOBILE
    }

    public enum DownloadAction {
        DOWNLOAD, PAUSE, CANCEL
    }

    private File file;
    private String url;
    private String name;
    private DownloadAction action;
    private NetworkType networkType;

    private boolean running;
    private volatile long downloaded, total;

    /**
     * A new task defaults to the DOWNLOAD action and the MOBILE network type.
     */
    public DownloadTask(File target, String url, String name) {
        this.file = target;
        this.url = url;
        this.name = name;
        this.action = DownloadAction.DOWNLOAD;
        this.networkType = NetworkType.MOBILE;
    }

    /**
     * Reads in exactly the order writeToParcel writes; valueOf throws IllegalArgumentException for
     * a name that matches no constant.
     */
    protected DownloadTask(Parcel in) {
        file = (File) in.readSerializable();
        url = in.readString();
        name = in.readString();
        action = DownloadAction.valueOf(in.readString());
        networkType = NetworkType.valueOf(in.readString());
    }

    public File getFile() {
        return file;
    }

    protected void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Copies only the action and the network type, and ignores null or the same task. The source's
     * values are read through its own synchronized getters before this lock is taken, so the two
     * locks are never held together.
     */
    public void updateFrom(DownloadTask task) {
        if (this == task) {
            return;
        } else if (task == null) {
            return;
        }
        DownloadAction newAction = task.getAction();
        NetworkType newNetworkType = task.getNetworkType();
        synchronized (this) {
            if (action != newAction) {
                this.action = newAction;
            }
            if (networkType != newNetworkType) {
                this.networkType = newNetworkType;
            }
        }
    }

    protected synchronized void setRunning(boolean running) {
        if (this.running != running) {
            this.running = running;
        }
    }

    public String getUrl() {
        return url;
    }

    protected void setTotal(long total) {
        this.total = total;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(file);
        dest.writeString(url);
        dest.writeString(name);
        // These enums do not override toString, so it writes the constant names, which the Parcel
        // constructor reads back with valueOf.
        dest.writeString(action.toString());
        dest.writeString(networkType.toString());
    }

    public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        // Requires a non-null file; hashCode hashes the same field, so the two stay consistent.
        return this.file.equals(((DownloadTask) obj).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadTask{ file:" + file + ", url:" + url + "}";
    }

    protected synchronized boolean isRunning() {
        return running;
    }

    public synchronized NetworkType getNetworkType() {
        return networkType;
    }

    protected long getDownloaded() {
        return downloaded;
    }

    protected long getTotal() {
        return total;
    }

    public synchronized DownloadAction getAction() {
        return action;
    }
}
