/*
 * Keeps a running monthly average of deep, shallow, awake and total sleep minutes for one device,
 * on top of the SleepRecord fields. Each updateAverage method folds one new value into its
 * average, using the shared sampleCount as the number of samples so far. A caller adds a sample by
 * calling incrementSampleCount once and then the update methods, except for the first sample,
 * which the starting count of 1 already covers. The set methods overwrite an average directly
 * without touching the count. Parcelling writes the SleepRecord fields, then year, month, the four
 * averages and the count, and reads them back in the same order.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.util.Logger;

/**
 * 睡眠平均
 */
public class MonthlySleepAverage extends SleepRecord implements Parcelable {
    private static final String TAG = "w";
    private static final boolean DEBUG = Logger.enabled;

    public static final Creator<MonthlySleepAverage> CREATOR = new Creator<MonthlySleepAverage>() {
        @Override
        public MonthlySleepAverage createFromParcel(Parcel source) {
            return new MonthlySleepAverage(source);
        }

        @Override
        public MonthlySleepAverage[] newArray(int size) {
            return new MonthlySleepAverage[size];
        }
    };

    private int averageDeepMinutes;
    private int averageShallowMinutes;
    private int averageAwakeMinutes;
    private int averageTotalMinutes;

    private final int year;
    private final int month;

    private int sampleCount;

    protected MonthlySleepAverage(Parcel in) {
        super(in);
        year = in.readInt();
        month = in.readInt();
        averageDeepMinutes = in.readInt();
        averageShallowMinutes = in.readInt();
        averageAwakeMinutes = in.readInt();
        averageTotalMinutes = in.readInt();
        sampleCount = in.readInt();
    }

    /**
     * sampleCount starts at 1 for the seeded values, as in WeeklySleepAverage.
     */
    public MonthlySleepAverage(String deviceId, String deviceType, int year, int month) {
        super(deviceId, deviceType);
        this.year = year;
        this.month = month;
        this.sampleCount = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites the average without changing sampleCount, so later updates still weight it by the
     * current count.
     */
    public void setAverageDeepMinutes(int averageDeepMinutes) {
        this.averageDeepMinutes = averageDeepMinutes;
    }

    public void setAverageShallowMinutes(int averageShallowMinutes) {
        this.averageShallowMinutes = averageShallowMinutes;
    }

    public int getMonth() {
        return month;
    }

    public void setAverageAwakeMinutes(int averageAwakeMinutes) {
        this.averageAwakeMinutes = averageAwakeMinutes;
    }

    public int getYear() {
        return year;
    }

    public void setAverageTotalMinutes(int averageTotalMinutes) {
        this.averageTotalMinutes = averageTotalMinutes;
    }

    public int getAverageDeepMinutes() {
        return averageDeepMinutes;
    }

    public void updateAverageTotalMinutes(int totalMinutes) {
        // Weights the old average by sampleCount - 1 and the new value by one, with integer
        // division truncating: with an average of 420 and sampleCount 2, a value of 361 gives (420
        // × 1 + 361) / 2 = 390.
        this.averageTotalMinutes = (this.averageTotalMinutes * (sampleCount - 1) + totalMinutes) / sampleCount;
    }

    public int getAverageShallowMinutes() {
        return averageShallowMinutes;
    }

    public void updateAverageShallowMinutes(int shallowMinutes) {
        this.averageShallowMinutes = (this.averageShallowMinutes * (sampleCount - 1) + shallowMinutes) / sampleCount;
    }

    public int getAverageAwakeMinutes() {
        return averageAwakeMinutes;
    }

    public void updateAverageAwakeMinutes(int awakeMinutes) {
        this.averageAwakeMinutes = (this.averageAwakeMinutes * (sampleCount - 1) + awakeMinutes) / sampleCount;
    }

    public int getAverageTotalMinutes() {
        return averageTotalMinutes;
    }

    public void updateAverageDeepMinutes(int deepMinutes) {
        this.averageDeepMinutes = (this.averageDeepMinutes * (sampleCount - 1) + deepMinutes) / sampleCount;
    }

    /**
     * Must run once per new sample, before the four update calls; at count 1 an update simply
     * replaces the average, e.g. (300 × 0 + 280) / 1 = 280.
     */
    public void incrementSampleCount() {
        sampleCount = sampleCount + 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.averageDeepMinutes);
        dest.writeInt(this.averageShallowMinutes);
        dest.writeInt(this.averageAwakeMinutes);
        dest.writeInt(this.averageTotalMinutes);
        dest.writeInt(this.sampleCount);
    }
}
