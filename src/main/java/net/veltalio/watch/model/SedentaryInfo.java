/*
 * Holds a sedentary reminder setting: an on flag, a start and end time as hour and minute, a
 * remind interval and a do-not-disturb flag. It can be built from seven ints, seven bytes or a
 * packed long. toLong and fromLong convert the same fields to and from one long with one byte per
 * field, so a value written by toLong and read by fromLong gives back the same fields as long as
 * each stays within 0 to 255. Every field also has a plain getter and setter, none of which checks
 * ranges.
 */
package net.veltalio.watch.model;

/**
 * 久坐模型
 */
public class SedentaryInfo {

    private static final boolean DEFAULT_ON = false;
    private static final int DEFAULT_INT_VALUE = 0;

    /**
     * Seven fields make up the data; arrays shorter than this fall back to the defaults in both
     * array constructors.
     */
    private final int dataLength = 7;
    private final int packetLength = dataLength + 1;

    private boolean isOn = DEFAULT_ON;
    private int startHour = DEFAULT_INT_VALUE;
    private int startMinute = DEFAULT_INT_VALUE;
    private int endHour = DEFAULT_INT_VALUE;
    private int endMinute = DEFAULT_INT_VALUE;
    private int remindInterval = DEFAULT_INT_VALUE;
    private boolean dndOn = false;

    /**
     * sedentary reminder off.
     */
    public SedentaryInfo() {
        this.isOn = DEFAULT_ON;
        this.startHour = DEFAULT_INT_VALUE;
        this.startMinute = DEFAULT_INT_VALUE;
        this.endHour = DEFAULT_INT_VALUE;
        this.endMinute = DEFAULT_INT_VALUE;
        this.remindInterval = DEFAULT_INT_VALUE;
    }

    public SedentaryInfo(long value) {
        fromLong(value);
    }

    public SedentaryInfo(int[] values) {
        // Takes values in the order on, startHour, startMinute, endHour, endMinute,
        // remindInterval, dnd; only an exact 1 turns a flag on, so 2 reads as off. Elements beyond
        // the seventh are ignored.
        if (values == null || values.length < dataLength) {
            this.isOn = DEFAULT_ON;
            this.startHour = DEFAULT_INT_VALUE;
            this.startMinute = DEFAULT_INT_VALUE;
            this.endHour = DEFAULT_INT_VALUE;
            this.endMinute = DEFAULT_INT_VALUE;
            this.remindInterval = DEFAULT_INT_VALUE;
            this.dndOn = false;
        } else {
            this.isOn = (values[0] == 1);
            this.startHour = values[1];
            this.startMinute = values[2];
            this.endHour = values[3];
            this.endMinute = values[4];
            this.remindInterval = values[5];
            this.dndOn = (values[6] == 1);
        }
    }

    public SedentaryInfo(byte[] values) {
        if (values == null || values.length < dataLength) {
            this.isOn = DEFAULT_ON;
            this.startHour = DEFAULT_INT_VALUE;
            this.startMinute = DEFAULT_INT_VALUE;
            this.endHour = DEFAULT_INT_VALUE;
            this.endMinute = DEFAULT_INT_VALUE;
            this.remindInterval = DEFAULT_INT_VALUE;
        } else {
            // Masking with 0xff reads each byte as 0 to 255, so a byte of -1 becomes 255 rather
            // than a negative hour.
            this.isOn = ((values[0] & 0xff) == 1);
            this.startHour = (values[1] & 0xff);
            this.startMinute = (values[2] & 0xff);
            this.endHour = (values[3] & 0xff);
            this.endMinute = (values[4] & 0xff);
            this.remindInterval = (values[5] & 0xff);
            this.dndOn = ((values[6] & 0xff) == 1);
        }
    }

    /**
     * Field n goes into byte n counting from the low end, e.g. on with 09:30 gives 1 | 9 << 8 | 30
     * << 16 = 0x1E0901; each int is masked first, so an hour of 300 is stored as 44.
     */
    public long toLong() {
        long result = isOn ? 1 : 0;
        result |= (long) (startHour & 0xff) << 8;
        result |= (long) (startMinute & 0xff) << 16;
        result |= (long) (endHour & 0xff) << 24;
        result |= (long) (endMinute & 0xff) << 32;
        result |= (long) (remindInterval & 0xff) << 40;
        result |= (long) (dndOn ? 1 : 0) << 48;
        return result;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void fromLong(long value) {
        // Reverses toLong byte by byte; each flag compares its whole byte to 1, and bits from 56
        // upward are ignored.
        isOn = (value & 0xff) == 1;
        startHour = (int) ((value >> 8) & 0xff);
        startMinute = (int) ((value >> 16) & 0xff);
        endHour = (int) ((value >> 24) & 0xff);
        endMinute = (int) ((value >> 32) & 0xff);
        remindInterval = (int) ((value >> 40) & 0xff);
        dndOn = ((value >> 48) & 0xff) == 1;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setDndOn(boolean dndOn) {
        this.dndOn = dndOn;
    }

    public boolean isOn() {
        return isOn;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getRemindInterval() {
        return remindInterval;
    }

    public boolean isDndOn() {
        return dndOn;
    }

    @Override
    public String toString() {
        return "SedentaryInfo{" +
                "isOn=" + isOn +
                ", startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", endHour=" + endHour +
                ", endMinute=" + endMinute +
                ", remindInterval=" + remindInterval +
                ", isDndsOn=" + dndOn +
                '}';
    }
}
