/*
 * Parcelable record that pairs a timestamp with an integer average, which updateAverage can fold
 * new values into. The deviceId and deviceType constructor arguments are not stored. Only the
 * timestamp and the average go into a parcel, in that order.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.base.BaseState;

public class AverageRecord extends BaseState implements Parcelable {

    private static final String TAG = "c";

    private static final boolean DEBUG = net.veltalio.watch.lib.util.Logger.enabled;

    // 时间戳
    private long timeMillis;

    // 平均值
    private int average;

    public AverageRecord(final String deviceId, final String deviceType,
                         final long timeMillis, final int average) {
        super();
        this.timeMillis = timeMillis;
        this.average = average;
    }

    /**
     * Must read a long and then an int, matching the write order in writeToParcel.
     */
    protected AverageRecord(Parcel in) {
        super();
        timeMillis = in.readLong();
        average = in.readInt();
    }

    public static final Creator<AverageRecord> CREATOR = new Creator<AverageRecord>() {
        @Override
        public AverageRecord createFromParcel(Parcel in) {
            return new AverageRecord(in);
        }

        @Override
        public AverageRecord[] newArray(int size) {
            return new AverageRecord[size];
        }
    };

    public long getTimeMillis() {
        return timeMillis;
    }

    // folds a new value into the running average over count values
    public void updateAverage(int avg, int count) {
        // count includes the new value, and integer division truncates. For example, average 10,
        // count 3 and avg 16 give (20 + 16) / 3 = 12. A count of 0 throws ArithmeticException.
        average = (average * (count - 1) + avg) / (count);
    }

    public int getAverage() {
        return average;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeMillis);
        dest.writeInt(average);
    }
}
