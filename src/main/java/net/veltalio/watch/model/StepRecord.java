package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.veltalio.watch.lib.base.BaseState;
import net.veltalio.watch.lib.util.Logger;

import java.util.Calendar;

/**
 * The index of timeSerialNumber starts with 0:
 *     0 => 00:00~00:05
 *     1 => 00:05~00:10
 *     2 => 00:10~00:15
 *
 *     34 => 2:50~2:55
 *
 *     216 => 18:00~18:05
 *
 *     287 => 23:55~00:00
 *
 * 步数模型
 */
public class StepRecord extends BaseState implements Parcelable {

    private static final String TAG = "z";
    private static final boolean DEBUG = Logger.enabled;

    public static final Creator<StepRecord> CREATOR = new Creator<StepRecord>() {
        @Override
        public StepRecord createFromParcel(Parcel source) {
            return new StepRecord(source);
        }

        @Override
        public StepRecord[] newArray(int size) {
            return new StepRecord[size];
        }
    };

    public final String deviceId;
    public final String mac;
    public final String deviceType;

    /**
     * 毫秒
     */
    public final long timeMillis;
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    //  The days of the week are encoded as follows:<br> 1 = Sunday, 2 = Monday, 3 = Tuesday, 4 = Wednesday,:<br>  5 = Thursday,6 = Friday, 7 = Saturday
    public final int dayOfWeek;
    /**
     * 每5分钟1个计步标识（一天有24x12 = 288个）
     * e.g.
     * 00:00 Serial number：0
     * 07:00 Serial number：12x7 = 84
     * 10:25 Serial number：12x10+5 = 125
     * 23:55 Serial number：12x23+11 = 287
     */
    public final int timeSerialNumber;
    /**
     * Returns the week of the year of this {@code Calendar}. The first week of a year is the first
     * week that contains at least {@code getMinimalDaysInFirstWeek()} days from that year. It may
     * precede the first day of the year: e.g., if the first week has a minimum of three days,
     * {@code getFirstDayOfWeek()} is {@code MONDAY} and January 1 is a Wednesday, the first week of
     * the month starts the previous December 30.:returns:  the week of the year. e.g. 01 - 52
     */
    public final int weekOfYear;
    /**
     * 单位：步
     */
    public final int stepCount;
    public String stepType;

    private boolean serverData;

    /**
     * Must follow the writeToParcel order, where stepCount and stepType come before
     * timeSerialNumber, dayOfWeek and weekOfYear. serverData is not parcelled, so it reads as
     * false after unparcelling.
     */
    protected StepRecord(Parcel in) {
        deviceId = in.readString();
        mac = in.readString();
        deviceType = in.readString();
        timeMillis = in.readLong();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        stepCount = in.readInt();
        stepType = in.readString();
        timeSerialNumber = in.readInt();
        dayOfWeek = in.readInt();
        weekOfYear = in.readInt();
    }

    public StepRecord(String deviceId, String mac, Calendar calendar, int stepCount, String stepType) {
        this.deviceId = deviceId;
        this.mac = mac;
        // This constructor always sets "watch". The parcel constructor keeps whatever was written.
        this.deviceType = "watch";

        // Every time field comes from one calendar. hour and minute follow the calendar's time
        // zone, while timeMillis does not depend on the zone.
        timeMillis = calendar.getTimeInMillis();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January is 0 and December is 11.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Minutes are truncated to the 5-minute slot, so 10:29 gives 12 × 10 + 5 = 125, the same
        // slot as 10:25. The range is 0–287.
        timeSerialNumber = hour * 12 + (minute / 5);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Depends on the calendar's first day of week and minimal days in the first week, so the
        // same date can fall in different weeks under different settings.
        weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        this.stepCount = stepCount;
        this.stepType = stepType;

        // A null or empty step type falls back to "walk".
        if (TextUtils.isEmpty(this.stepType)) {
            this.stepType = "walk";
        }
    }

    public void setServerData(boolean serverData) {
        this.serverData = serverData;
    }

    public boolean isServerData() {
        return serverData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SteperModel{" +
                "mDeviceId='" + deviceId + '\'' +
                ", mMac='" + mac + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mTime=" + timeMillis +
                ", mYear=" + year +
                ", mMonth=" + month +
                ", mDay=" + day +
                ", mHour=" + hour +
                ", mMinute=" + minute +
                ", mSteperCount=" + stepCount +
                ", mSteperType='" + stepType + '\'' +
                ", mTimeSerialNumber=" + timeSerialNumber +
                ", mDayOfWeek=" + dayOfWeek +
                ", mWeekOfYear=" + weekOfYear +
                ", isServerData=" + serverData +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.mac);
        dest.writeString(this.deviceType);
        dest.writeLong(this.timeMillis);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.stepCount);
        dest.writeString(this.stepType);
        dest.writeInt(this.timeSerialNumber);
        dest.writeInt(this.dayOfWeek);
        dest.writeInt(this.weekOfYear);
    }
}
