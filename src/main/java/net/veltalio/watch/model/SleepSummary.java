/*
 * Describes one day's sleep summary for a device, adding year, month, day of month, week of year,
 * an end time and a list of SleepSegment parts to the SleepRecord fields. Parcelling appends year,
 * month, dayOfMonth, weekOfYear and endTimeMillis after the SleepRecord fields. The segment list
 * is not parcelled, so a rebuilt instance has segments null until setSegments is called.
 */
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

    private final int year;
    /**
     * 睡眠分段数
     */
    private final int month;
    /**
     * 醒次数
     */
    private final int dayOfMonth;

    private int weekOfYear;
    private long endTimeMillis;

    private List<SleepSegment> segments;

    protected SleepSummary(Parcel in) {
        super(in);
        year = in.readInt();
        month = in.readInt();
        dayOfMonth = in.readInt();
        weekOfYear = in.readInt();
        endTimeMillis = in.readLong();
    }

    public SleepSummary(String deviceId, String deviceType, int year, int month, int dayOfMonth) {
        super(deviceId, deviceType);

        // An empty list here means getSegments returns a list, not null, for instances built with
        // this constructor until setSegments replaces it.
        segments = new ArrayList<>();
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.endTimeMillis = 0;
        this.weekOfYear = 0;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getSegments.
     */
    public void setSegments(List<SleepSegment> segments) {
        this.segments = segments;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public List<SleepSegment> getSegments() { return segments; }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.dayOfMonth);
        dest.writeInt(this.weekOfYear);
        dest.writeLong(this.endTimeMillis);
    }
}
