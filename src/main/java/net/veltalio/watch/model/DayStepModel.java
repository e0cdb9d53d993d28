/*
 * Extends StepModel with a month and day of month, plus per-hour HourModel data held both as a
 * keyed LinkedHashMap and as a LinkedList. Parcelling writes the StepModel fields first and then
 * month and dayOfMonth, and the Parcel constructor, reached through CREATOR, reads them back in
 * that order. The hour map and list are not parcelled, so a copy rebuilt from a Parcel has both
 * null until the setters are called.
 */
package net.veltalio.watch.model;

import android.os.Parcel;

import net.veltalio.watch.lib.util.Logger;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 天步数<br/>
 */
public class DayStepModel extends StepModel {

    private static final String TAG = "k";
    private static final boolean DEBUG3 = Logger.enabled;

    /**
     * Required by Parcelable; createFromParcel and newArray delegate to create and createArray.
     */
    public static final Creator<DayStepModel> CREATOR = new
            Creator<DayStepModel>() {

        @Override
        public DayStepModel createFromParcel(Parcel source) {
            return create(source);
        }

        public DayStepModel create(Parcel source) {
            return new DayStepModel(source);
        }

        @Override
        public DayStepModel[] newArray(int size) {
            return createArray(size);
        }

        public DayStepModel[] createArray(int size) {
            return new DayStepModel[size];
        }
    };

    public final int month;
    public final int dayOfMonth;

    /**
     * Set only through setDayMap and returned as the same instance, so the caller's changes are
     * shared with this object.
     */
    private LinkedHashMap<String, HourModel> dayMap;
    private LinkedList<HourModel> dayList;

    public DayStepModel(String deviceId, String mac, int year, int month,
                        int dayOfMonth) {
        super(deviceId, mac, year);
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * Must read after super(in), matching the order in writeToParcel.
     */
    protected DayStepModel(Parcel in) {
        super(in);
        this.month = in.readInt();
        this.dayOfMonth = in.readInt();
    }

    public void setDayMap(LinkedHashMap<String, HourModel> dayMap) {
        this.dayMap = dayMap;
    }

    public void setDayList(LinkedList<HourModel> dayList) {
        this.dayList = dayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public LinkedHashMap<String, HourModel> getDayMap() {
        return dayMap;
    }

    public LinkedList<HourModel> getDayList() {
        return dayList;
    }

    @Override
    public String toString() {
        return "DaySteperModel{" +
                "super.toString()=" + super.toString() +
                ",mMonth=" + month +
                ", mDayOfMonth=" + dayOfMonth +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(month);
        dest.writeInt(dayOfMonth);
    }
}
