/*
 * Parcelable sleep period made of a start hour and minute, a numeric state with its display name,
 * and a timestamp. Only state can be changed after construction. The parcel carries startHour,
 * startMinute, state, stateName and timeMillis, and the parcel constructor reads them in that same
 * order.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.base.BaseState;
import net.veltalio.watch.lib.util.Logger;

/**
 * 睡眠时段
 */
public class SleepSegment extends BaseState implements Parcelable {
    private static final String TAG = "v";
    private static final boolean DEBUG = Logger.enabled;

    public static final Creator<SleepSegment> CREATOR = new Creator<SleepSegment>() {
        @Override
        public SleepSegment createFromParcel(Parcel source) {
            return new SleepSegment(source);
        }

        @Override
        public SleepSegment[] newArray(int size) {
            return new SleepSegment[size];
        }
    };

    private final int startHour;
    private final int startMinute;
    private final String stateName;
    /**
     * Public final field that getTimeMillis also returns; it cannot change after construction.
     */
    public final long timeMillis;
    private int state;

    public SleepSegment(int startHour, int startMinute, int state, String stateName, long timeMillis) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.state = state;
        this.stateName = stateName;
        this.timeMillis = timeMillis;
    }

    /**
     * Reads must follow the write order exactly. Swapping two ints would silently put one field's
     * value in another, for example state into startMinute.
     */
    protected SleepSegment(Parcel in) {
        startHour = in.readInt();
        startMinute = in.readInt();
        state = in.readInt();
        stateName = in.readString();
        timeMillis = in.readLong();
    }

    public int getState() {
        return state;
    }

    /**
     * stateName is final and is not touched here, so after this call it still holds the name given
     * at construction.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startHour);
        dest.writeInt(this.startMinute);
        dest.writeInt(this.state);
        dest.writeString(this.stateName);
        dest.writeLong(this.timeMillis);
    }
}
