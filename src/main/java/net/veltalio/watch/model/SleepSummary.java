package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠汇总模型
 */
public class SleepSummary extends SleepRecord implements Parcelable {

    private static final String TAG = "u";
    private static final boolean DEBUG = Logger.enabled;

    public static final Creator<SleepSummary> CREATOR = new Creator<SleepSummary>() {
        @Override
        public SleepSummary createFromParcel(Parcel source) {
            return new SleepSummary(source);
        }

        @Override
        public SleepSummary[] newArray(int size) {
            return new SleepSummary[size];
        }
    };

    private final int quality;
    /**
     * 睡眠分段数
     */
    private final int segmentCount;
    /**
     * 醒次数
     */
    private final int wakeCount;

    private int currentState;
    private long startTimeMillis;

    private List<SleepSegment> segments;

    /**
     * segments is not restored here, so getSegments returns null on an unparcelled summary.
     */
    protected SleepSummary(Parcel in) {
        super(in);
        quality = in.readInt();
        segmentCount = in.readInt();
        wakeCount = in.readInt();
        currentState = in.readInt();
        startTimeMillis = in.readLong();
    }

    public SleepSummary(String deviceId, String deviceType, int quality, int segmentCount, int wakeCount) {
        super(deviceId, deviceType);

        // Starts with an empty list. setSegments can replace it, including with null.
        segments = new ArrayList<>();
        this.quality = quality;
        this.segmentCount = segmentCount;
        this.wakeCount = wakeCount;
        this.startTimeMillis = 0;
        this.currentState = 0;
    }

    public void setSegments(List<SleepSegment> segments) {
        // Keeps the caller's list itself, so later changes by the caller show through getSegments.
        this.segments = segments;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public int getQuality() {
        return quality;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public int getWakeCount() {
        return wakeCount;
    }

    public List<SleepSegment> getSegments() { return segments; }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Writes the base fields first and then these five, matching the Parcel constructor. The
     * segment list is never written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.quality);
        dest.writeInt(this.segmentCount);
        dest.writeInt(this.wakeCount);
        dest.writeInt(this.currentState);
        dest.writeLong(this.startTimeMillis);
    }
}
