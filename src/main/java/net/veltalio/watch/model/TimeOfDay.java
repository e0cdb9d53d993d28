/*
 * Mutable hour, minute and second value with no range checks; equality compares all three fields,
 * and the hash folds them into one seconds count.
 */
package net.veltalio.watch.model;

public class TimeOfDay {

    private int hour;
    private int minute;
    private int second;

    public TimeOfDay() {
    }

    /**
     * Fields left unset default to 0, so TimeOfDay(8, 30) has second 0.
     */
    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public TimeOfDay(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeOfDay)) {
            return false;
        }
        TimeOfDay other = (TimeOfDay) o;
        return hour == other.hour && minute == other.minute && second == other.second;
    }

    @Override
    public int hashCode() {
        // Counts seconds since midnight for in-range values, e.g. 1:02:03 gives (60+2)*60+3 =
        // 3723; equal objects always hash alike.
        return (hour * 60 + minute) * 60 + second;
    }
}
