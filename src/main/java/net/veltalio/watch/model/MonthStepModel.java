/*
 * Extends StepModel with a fixed month number and makes it Parcelable. writeToParcel lets the
 * superclass write its fields first and then appends month, and the Parcel constructor reads them
 * back in that same order, so both sides must change together.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.util.Logger;

/**
 * 月步数模型
 */
public class MonthStepModel extends StepModel {

    private static final String TAG = "o";
    private static final boolean DEBUG4 = Logger.enabled;

    /**
     * Rebuilds instances through the protected Parcel constructor, so unparcelling yields a
     * MonthStepModel rather than the base type.
     */
    public static final Parcelable.Creator<MonthStepModel> CREATOR = new Parcelable.Creator<MonthStepModel>() {

        @Override
        public MonthStepModel[] newArray(int size) {
            return new MonthStepModel[size];
        }

        @Override
        public MonthStepModel createFromParcel(Parcel source) {
            return new MonthStepModel(source);
        }
    };

    public final int month;

    public MonthStepModel(String deviceId, String mac, int deviceType, int month){
        super(deviceId, mac, deviceType);
        this.month = month;
    }

    protected MonthStepModel(Parcel in) {
        super(in);
        this.month = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MonthSteperModel{" +
                "mMonth=" + month +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.month);
    }
}
