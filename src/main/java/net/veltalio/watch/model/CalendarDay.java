/*
 * Parcelable date, with month counted from 0, that also holds the WearSample records for that day;
 * getDateText formats the date for display. The deviceId and deviceType constructor arguments are
 * not kept. Only year, month and day are parceled, so an unparceled copy starts with an empty
 * record list and its records must be set again.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.base.BaseState;

import java.util.ArrayList;
import java.util.List;

public class CalendarDay  extends BaseState implements Parcelable {

    private static final String TAG = "ac";

    private static final boolean DEBUG = net.veltalio.watch.lib.util.Logger.enabled;

    private final int year;

    private final int month;

    private final int day;

    private List<WearSample> records;

    public CalendarDay(final String deviceId, final String deviceType,
                       final int year, final int month, final int day) {
        super();
        // Starting with an empty list means getRecords returns null only after setRecords(null).
        records = new ArrayList<>();
        this.year = year;
        this.month = month;
        this.day = day;
    }

    protected CalendarDay(Parcel in) {
        super();
        records = new ArrayList<>();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
    }

    public static final Creator<CalendarDay> CREATOR = new Creator<CalendarDay>() {
        @Override
        public CalendarDay createFromParcel(Parcel in) {
            return new CalendarDay(in);
        }

        @Override
        public CalendarDay[] newArray(int size) {
            return new CalendarDay[size];
        }
    };

    public void setRecords(List<WearSample> records) {
        // Keeps the caller's list reference, so later changes to that list show up here.
        this.records = records;
    }

    public List<WearSample> getRecords() {
        return records;
    }

    /**
     * For example, month 0 and day 5 give "1月5日". The year is left out.
     */
    public String getDateText() {
        // month is zero-based
        return "" + (month + 1) + "月" + day + "日";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor's read order, or the fields land in
        // the wrong places.
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
    }
}
