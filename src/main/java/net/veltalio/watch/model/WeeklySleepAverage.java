/*
 * Tracks a running weekly average of deep, shallow, awake and total sleep minutes for one device
 * and one week of a year, on top of the SleepRecord fields. The four averages share one
 * sampleCount: each update method treats the stored average as covering sampleCount - 1 earlier
 * samples and folds in the new value, so incrementSampleCount belongs before each batch of updates
 * after the first. Setters replace an average outright and leave the count alone. The Parcel
 * constructor reads in the exact order writeToParcel writes: SleepRecord fields, year, weekOfYear,
 * the four averages, then sampleCount.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.util.Logger;

/**
 * 每周睡眠平均
 */
public class WeeklySleepAverage extends SleepRecord implements Parcelable {
    private static final String TAG = "x";
    private static final boolean DEBUG = Logger.enabled;

    public static final Creator<WeeklySleepAverage> CREATOR = new Creator<WeeklySleepAverage>() {
        @Override
        public WeeklySleepAverage createFromParcel(Parcel source) {
            return new WeeklySleepAverage(source);
        }

        @Override
        public WeeklySleepAverage[] newArray(int size) {
            return new WeeklySleepAverage[size];
        }
    };

    private int averageDeepMinutes;
    private int averageShallowMinutes;
    private int averageAwakeMinutes;
    private int averageTotalMinutes;

    private final int year;
    private final int weekOfYear;

    private int sampleCount;

    protected WeeklySleepAverage(Parcel in) {
        super(in);
        year = in.readInt();
        weekOfYear = in.readInt();
        averageDeepMinutes = in.readInt();
        averageShallowMinutes = in.readInt();
        averageAwakeMinutes = in.readInt();
        averageTotalMinutes = in.readInt();
        sampleCount = in.readInt();
    }

    public WeeklySleepAverage(String deviceId, String deviceType, int year, int weekOfYear) {
        super(deviceId, deviceType);
        this.year = year;
        this.weekOfYear = weekOfYear;
        this.averageDeepMinutes = 0;
        this.averageShallowMinutes = 0;
        this.averageAwakeMinutes = 0;
        this.averageTotalMinutes = 0;
        // sampleCount starts at 1, unlike MonthlySleepAverage. The first update gives (avg × 0 + x)
        // / 1 = x, so the first sample becomes the average without an increment.
        this.sampleCount = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAverageTotalMinutes(int averageTotalMinutes) {
        this.averageTotalMinutes = averageTotalMinutes;
    }

    public void updateAverageTotalMinutes(int totalMinutes) {
        // Integer division truncates: with an average of 425 over two samples and sampleCount
        // raised to 3, a third value of 380 gives (425 × 2 + 380) / 3 = 410.
        this.averageTotalMinutes = (this.averageTotalMinutes * (sampleCount - 1) + totalMinutes) / sampleCount;
    }

    public int getYear() {
        return year;
    }

    public void setAverageShallowMinutes(int averageShallowMinutes) {
        this.averageShallowMinutes = averageShallowMinutes;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void updateAverageShallowMinutes(int shallowMinutes) {
        // Weights values the same way as updateAverageTotalMinutes; with sampleCount 3 and an
        // average of 60, a value of 91 gives (120 + 91) / 3 = 70, dropping the remainder.
        this.averageShallowMinutes = (this.averageShallowMinutes * (sampleCount - 1) + shallowMinutes) / sampleCount;
    }

    /**
     * Shared by all four averages, so it is raised once per sample, not once per update call.
     */
    public void incrementSampleCount() {
        sampleCount = sampleCount + 1;
    }

    public void setAverageAwakeMinutes(int averageAwakeMinutes) {
        this.averageAwakeMinutes = averageAwakeMinutes;
    }

    public int getAverageTotalMinutes() {
        return averageTotalMinutes;
    }

    public void updateAverageAwakeMinutes(int awakeMinutes) {
        this.averageAwakeMinutes = (this.averageAwakeMinutes * (sampleCount - 1) + awakeMinutes) / sampleCount;
    }

    public int getAverageShallowMinutes() {
        return averageShallowMinutes;
    }

    public void setAverageDeepMinutes(int averageDeepMinutes) {
        this.averageDeepMinutes = averageDeepMinutes;
    }

    public int getAverageAwakeMinutes() {
        return averageAwakeMinutes;
    }

    public void updateAverageDeepMinutes(int deepMinutes) {
        this.averageDeepMinutes = (this.averageDeepMinutes * (sampleCount - 1) + deepMinutes) / sampleCount;
    }

    public int getAverageDeepMinutes() {
        return averageDeepMinutes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first because SleepRecord's Parcel constructor runs first in
        // WeeklySleepAverage(Parcel).
        super.writeToParcel(dest, flags);
        dest.writeInt(this.year);
        dest.writeInt(this.weekOfYear);
        dest.writeInt(this.averageDeepMinutes);
        dest.writeInt(this.averageShallowMinutes);
        dest.writeInt(this.averageAwakeMinutes);
        dest.writeInt(this.averageTotalMinutes);
        dest.writeInt(this.sampleCount);
    }
}
