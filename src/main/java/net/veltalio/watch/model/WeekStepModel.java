/*
 * Extends StepModel with the week-of-year number. The number is stored after the parent's fields
 * in a parcel and read back after them. toString reports only weekOfYear and leaves out the
 * inherited fields.
 */
package net.veltalio.watch.model;

import android.os.Parcel;

public class WeekStepModel extends StepModel {

    private static final String TAG = "af";

    private static final boolean DEBUG2 = net.veltalio.watch.lib.util.Logger.enabled;

    // 一年的第几个星期
    public final int weekOfYear;

    /**
     * super(in) must run first so the parent consumes its own fields; weekOfYear is read last,
     * mirroring writeToParcel.
     */
    protected WeekStepModel(Parcel in) {
        super(in);
        weekOfYear = in.readInt();
    }

    public static final Creator<WeekStepModel> CREATOR = new Creator<WeekStepModel>() {
        @Override
        public WeekStepModel createFromParcel(Parcel in) {
            return new WeekStepModel(in);
        }

        @Override
        public WeekStepModel[] newArray(int size) {
            return new WeekStepModel[size];
        }
    };

    public WeekStepModel(String deviceId, String deviceType,
                         int temp, int weekOfYear) {
        // temp goes to the parent constructor unchanged; this class keeps only weekOfYear itself.
        super(deviceId, deviceType, temp);
        this.weekOfYear = weekOfYear;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "WeekSteperModel{" +
                "mWeekOfYear=" + weekOfYear +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data is written first, so the parcel constructor can read it back through
        // super(in) before reading weekOfYear.
        super.writeToParcel(dest, flags);
        dest.writeInt(weekOfYear);
    }
}
