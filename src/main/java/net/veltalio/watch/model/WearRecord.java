/*
 * Parcelable measurement from one device: device id and type, temperature, temperature alarm
 * threshold, wear status, sleep status, and measurement timestamp. Only the threshold and the wear
 * status can change after construction. writeToParcel and the parcel constructor share one field
 * order: two strings, four ints (temp, threshold, active status, wear status), and then a long.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.base.BaseState;

/**
 * 睡眠记录基本信息
 */
public class WearRecord extends BaseState implements Parcelable {

    private static final String TAG = "ae";

    private static final boolean DEBUG = net.veltalio.watch.lib.util.Logger.enabled;

    public final String deviceId;

    public final String deviceType;

    // 体温
    private int temp;

    // 体温报警阈值
    private int tempThreshold;

    // 佩戴状态
    private int wearStatus;

    // 睡眠状态
    private int activeStatus;

    // 测量时间戳
    private long timeMillis;

    /**
     * Parameter order puts activeStatus before wearStatus. Both are ints, so passing them the
     * other way round compiles but swaps the two values.
     */
    public WearRecord(final String deviceId, final String deviceType,
                          final int temp, final int tempThreshold,
                          final int activeStatus, final int wearStatus,
                          final long timeMillis) {
        super();
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.temp = temp;
        this.tempThreshold = tempThreshold;
        this.wearStatus = wearStatus;
        this.activeStatus = activeStatus;
        this.timeMillis = timeMillis;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later value.
     */
    protected WearRecord(Parcel in) {
        super();
        deviceId = in.readString();
        deviceType = in.readString();
        temp = in.readInt();
        tempThreshold = in.readInt();
        activeStatus = in.readInt();
        wearStatus = in.readInt();
        timeMillis = in.readLong();
    }

    public static final Creator<WearRecord> CREATOR = new Creator<WearRecord>() {
        @Override
        public WearRecord createFromParcel(Parcel in) {
            return new WearRecord(in);
        }

        @Override
        public WearRecord[] newArray(int size) {
            return new WearRecord[size];
        }
    };

    /**
     * Labels each field with an m prefix and quotes activeStatus as if it were text, even though
     * it is an int.
     */
    @Override
    public String toString() {
        return "WearRecord{" +
                "mDeviceId='" + deviceId + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mTemp=" + temp +
                ", mTempThreshold=" + tempThreshold +
                ", mWearStatus=" + wearStatus +
                ", mActiveStatus='" + activeStatus + '\'' +
                ", mTimeMillis=" + timeMillis +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes activeStatus before wearStatus, which differs from the field declaration order but
     * matches the constructor that reads the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceType);
        dest.writeInt(temp);
        dest.writeInt(tempThreshold);
        dest.writeInt(activeStatus);
        dest.writeInt(wearStatus);
        dest.writeLong(timeMillis);
    }

    public int getTemp() {
        return temp;
    }

    public int getTempThreshold() {
        return tempThreshold;
    }

    public int getWearStatus() {
        return wearStatus;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Changes only the stored threshold; the current temp is not compared or rechecked here.
     */
    public void setTempThreshold(int tempThreshold) {
        this.tempThreshold = tempThreshold;
    }

    public void setWearStatus(int wearStatus) {
        this.wearStatus = wearStatus;
    }
}
