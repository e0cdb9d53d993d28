/*
 * Abstract base for step statistics of one device and year: walk and run step counts and minutes,
 * per-day averages, and active minutes and days. The total is the walk plus run sum unless a
 * positive override is set. Subclasses parcel their own fields after this class's fields, so
 * writeToParcel and the Parcel constructor must keep the same order.
 */
package net.veltalio.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.watch.lib.base.BaseState;
import net.veltalio.watch.lib.util.Logger;

public abstract class StepModel extends BaseState implements Parcelable {
    private static final String TAG = "i";
    private static final boolean DEBUG = Logger.enabled;

    public final String deviceId;
    public final String mac;
    /**
     * Always "watch" for objects built by the public constructor; only a Parcel can supply another
     * value.
     */
    public final String deviceType;
    public final int year;

    private int walkStepCount;
    private int runStepCount;
    private int walkStepMinutes;
    private int runStepMinutes;
    private int walkAverageDayCount;
    private int runAverageDayCount;
    private int activeMinutes;

    private int activeDays;

    // When positive, replaces the walk + run sum as the total
    private int overrideTotal;

    private int lastWalkSteps;
    private int lastRunSteps;

    public StepModel(String deviceId, String mac, int year) {
        this.deviceId = deviceId;
        this.mac = mac;
        this.deviceType = "watch";
        this.year = year;
    }

    /**
     * Must read exactly in writeToParcel's order. activeDays and overrideTotal are not in the parcel,
     * so they are 0 afterwards.
     */
    protected StepModel(Parcel in) {
        this.deviceId = in.readString();
        this.mac = in.readString();
        this.deviceType = in.readString();
        this.year = in.readInt();
        this.walkStepCount = in.readInt();
        this.runStepCount = in.readInt();
        this.walkStepMinutes = in.readInt();
        this.runStepMinutes = in.readInt();
        this.walkAverageDayCount = in.readInt();
        this.runAverageDayCount = in.readInt();
        this.activeMinutes = in.readInt();
    }

    public int getWalkStepMinutes() {
        return walkStepMinutes;
    }

    public void setWalkStepMinutes(int walkStepMinutes) {
        this.walkStepMinutes = walkStepMinutes;
    }

    public int getRunStepMinutes() {
        return runStepMinutes;
    }

    public void setRunStepMinutes(int runStepMinutes) {
        this.runStepMinutes = runStepMinutes;
    }

    public int getWalkStepCount() {
        return walkStepCount;
    }

    public int getRunStepCount() {
        return runStepCount;
    }

    /**
     * Walk 3000 and run 500 give 3500, while an override of 4000 returns 4000 whatever the counts
     * are; a sum beyond Integer.MAX_VALUE wraps to a negative value.
     */
    public int getTotalStepCount() {
        return overrideTotal > 0 ? overrideTotal : runStepCount + walkStepCount;
    }

    public int getActiveMinutes() {
        return activeMinutes;
    }

    public void setWalkAverageDayCount(int walkAverageDayCount) {
        this.walkAverageDayCount = walkAverageDayCount;
    }

    public void setRunAverageDayCount(int runAverageDayCount) {
        this.runAverageDayCount = runAverageDayCount;
    }

    public void setWalkStepCount(int walkStepCount) {
        this.walkStepCount = walkStepCount;
    }

    public void setRunStepCount(int runStepCount) {
        this.runStepCount = runStepCount;
    }

    public void setActiveMinutes(int activeMinutes) {
        this.activeMinutes = activeMinutes;
    }

    public int getActiveDays() {
        return activeDays;
    }

    public void setActiveDays(int activeDays) {
        this.activeDays = activeDays;
    }

    public void setOverrideTotal(int overrideTotal) {
        this.overrideTotal = overrideTotal;
    }

    public void setLastWalkSteps(int lastWalkSteps) {
        this.lastWalkSteps = lastWalkSteps;
    }

    public void setLastRunSteps(int lastRunSteps) {
        this.lastRunSteps = lastRunSteps;
    }

    @Override
    public String toString() {
        return "DateSteperModel{" +
                "mDeviceId='" + deviceId + '\'' +
                ", mMac='" + mac + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mYear=" + year +
                ", mWalkSteperCount=" + walkStepCount +
                ", mRunSteperCount=" + runStepCount +
                ", mWalkSteperMinutes=" + walkStepMinutes +
                ", mRunSteperMinutes=" + runStepMinutes +
                ", mWalkAverageDayCount=" + walkAverageDayCount +
                ", mRunAverageDayCount=" + runAverageDayCount +
                '}';
    }

    /**
     * This order is the contract with the Parcel constructor and with subclasses, which append
     * after it; a new field must go in the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(mac);
        dest.writeString(deviceType);
        dest.writeInt(year);
        dest.writeInt(walkStepCount);
        dest.writeInt(runStepCount);
        dest.writeInt(walkStepMinutes);
        dest.writeInt(runStepMinutes);
        dest.writeInt(walkAverageDayCount);
        dest.writeInt(runAverageDayCount);
        dest.writeInt(activeMinutes);
    }
}
