/*
 * Carries one device's sleep figures: total, deep, shallow and awake minutes, a sleep type string
 * and a time in milliseconds, with device id and type fixed at construction. It is Parcelable, and
 * the subclasses in this package call this Parcel constructor and writeToParcel first and then
 * handle their own fields, so the order here decides where every subclass's fields sit in the
 * Parcel. The short constructor leaves all minutes and the time at 0 and the sleep type null; the
 * longer one sets only the total, type and time.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.base.BaseState;
import net.veltalio.watch.lib.util.Logger;

public class SleepRecord extends BaseState implements Parcelable {

    private static final String TAG = "t";
    private static final boolean DEBUG = Logger.enabled;

    /**
     * Each subclass declares its own CREATOR, which hides this one, so a subclass is rebuilt by
     * its own Parcel constructor rather than as a plain SleepRecord.
     */
    public static final Creator<SleepRecord> CREATOR = new Creator<SleepRecord>() {
        @Override
        public SleepRecord createFromParcel(Parcel source) {
            return new SleepRecord(source);
        }

        @Override
        public SleepRecord[] newArray(int size) {
            return new SleepRecord[size];
        }
    };

    public final String deviceId;
    public final String deviceType;

    /**
     * in minutes(分钟)
     */
    private int sleepTotalMinutes;
    /**
     * in minutes(分钟)
     */
    private int sleepDeepMinutes;
    /**
     * in minutes(分钟)
     */
    private int sleepShallowMinutes;
    /**
     * in minutes(分钟)
     */
    private int awakeMinutes;
    private String sleepType;
    private long timeMillis;

    /**
     * Reads in the exact order writeToParcel writes: two strings, four ints, a string, then a
     * long. A mismatch shifts every later value, including those of subclasses reading after
     * super(in).
     */
    protected SleepRecord(Parcel in) {
        deviceId = in.readString();
        deviceType = in.readString();
        sleepTotalMinutes = in.readInt();
        sleepDeepMinutes = in.readInt();
        sleepShallowMinutes = in.readInt();
        awakeMinutes = in.readInt();
        sleepType = in.readString();
        timeMillis = in.readLong();
    }

    public SleepRecord(String deviceId, String deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Deep, shallow and awake minutes stay 0 here and are filled in through their setters.
     */
    public SleepRecord(String deviceId, String deviceType, String sleepType, long timeMillis, int sleepTotalMinutes) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.sleepType = sleepType;
        this.timeMillis = timeMillis;
        this.sleepTotalMinutes = sleepTotalMinutes;
    }

    /**
     * in minutes(分钟)
     */
    public int getSleepTotalMinutes() {
        return sleepTotalMinutes;
    }

    /**
     * @param sleepTotalMinutes in minutes(分钟)
     */
    public void setSleepTotalMinutes(int sleepTotalMinutes) {
        this.sleepTotalMinutes = sleepTotalMinutes;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * in minutes(分钟)
     */
    public int getSleepShallowMinutes() {
        return sleepShallowMinutes;
    }

    /**
     * @param sleepShallowMinutes in minutes(分钟)
     */
    public void setSleepShallowMinutes(int sleepShallowMinutes) {
        this.sleepShallowMinutes = sleepShallowMinutes;
    }

    /**
     * in minutes(分钟)
     */
    public int getSleepDeepMinutes() {
        return sleepDeepMinutes;
    }

    /**
     * @param sleepDeepMinutes in minutes(分钟)
     */
    public void setSleepDeepMinutes(int sleepDeepMinutes) {
        this.sleepDeepMinutes = sleepDeepMinutes;
    }

    /**
     * in minutes(分钟)
     */
    public int getAwakeMinutes() {
        return awakeMinutes;
    }

    /**
     * @param awakeMinutes in minutes(分钟)
     */
    public void setAwakeMinutes(int awakeMinutes) {
        this.awakeMinutes = awakeMinutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSleepType() {
        return sleepType;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    /**
     * Prints every field of this class but none of a subclass's own, since the subclasses in this
     * package do not override toString.
     */
    @Override
    public String toString() {
        return "WearRecord{" +
                "mDeviceId='" + deviceId + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mSleepTotalMinutes=" + sleepTotalMinutes +
                ", mSleepDeepMinutes=" + sleepDeepMinutes +
                ", mSleepShallowMinutes=" + sleepShallowMinutes +
                ", mAwakeMinutes=" + awakeMinutes +
                ", mSleepType='" + sleepType + '\'' +
                ", mTimeMillis=" + timeMillis +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; Parcel.writeString and readString carry null through.
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceType);
        dest.writeInt(this.sleepTotalMinutes);
        dest.writeInt(this.sleepDeepMinutes);
        dest.writeInt(this.sleepShallowMinutes);
        dest.writeInt(this.awakeMinutes);
        dest.writeString(this.sleepType);
        dest.writeLong(this.timeMillis);
    }
}
