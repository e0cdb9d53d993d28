/*
 * Holds one alarm's settings and decodes them from three device encodings: a six-entry int array,
 * a four-byte packed form, and a 64-bit long. toLong writes the long layout back. Each decoding
 * constructor sets display to true. The two array constructors instead reset to zero, off,
 * non-repeating and hidden when the input is null or the wrong length. Every decode and toLong
 * clears bit 0 of week, but setWeek stores its value unmasked.
 */
package net.veltalio.watch.model;

public class AlarmInfo {
    /**
     * Exact length the byte-array constructor accepts; any other length falls back to the reset
     * values.
     */
    private final int intBytes = 4;
    private final int longBytes = 8;
    // 小时
    private int hour = 0;
    // 分钟
    private int minute = 0;
    // 星期
    private int week = 0;
    // 时间索引
    private int index = 0;
    // 是否启动
    private boolean on = false;
    // 重复
    private boolean repeat = false;
    // 是否显示
    private boolean display = false;
    // 名字
    private String name = "";

    /**
     * 构造函数
     */
    public AlarmInfo() {

    }

    /**
     * 构造函数
     */
    public AlarmInfo(int[] bytes) {
        if (bytes != null && bytes.length == 6) {
            hour = bytes[0];
            minute = bytes[1];
            // Masking with 0xfe drops bit 0, so a raw 0x7f is stored as 0x7e.
            week = bytes[2] & 0xfe;
            // Only an exact 1 means repeat; any other value, even 3, is non-repeating.
            repeat = bytes[3] == 0x01;
            index = bytes[4];
            // Only bit 0 of the sixth entry decides whether the alarm is on.
            on = (bytes[5] & 0x01) == 0x01;
            display = true;
        } else {
            hour = 0;
            minute = 0;
            week = 0;
            index = 0;
            on = false;
            repeat = false;
            display = false;
        }

        name = "";
    }

    /**
     * 构造函数
     */
    public AlarmInfo(byte[] bytes) {
        if (bytes != null && bytes.length == intBytes) {
            // Masking with 0xff turns signed Java bytes into 0–255, so (byte) 0xC8, which is -56,
            // becomes 200.
            hour = bytes[0] & 0xff;
            minute = bytes[1] & 0xff;
            week = bytes[2] & 0xfe;
            // The fourth byte packs three fields: bit 0 is repeat, bit 1 is on, and the high
            // nibble is index. For example, 0x53 gives index 5 with both on and repeat true, and
            // bits 2–3 are ignored.
            repeat = (bytes[3] & 0x01) == 0x01;
            // The byte is sign-extended to int, but masking with 0xf0 keeps only bits 4–7, so
            // index stays in 0–15.
            index = (bytes[3] & 0xf0) >> 4;
            on = ((bytes[3] & 0x02) >> 1) == 1;
            display = true;
        } else {
            hour = 0;
            minute = 0;
            week = 0;
            index = 0;
            on = false;
            repeat = false;
            display = false;
        }

        name = "";
    }

    /**
     * 构造函数
     */
    public AlarmInfo(long data) {
        // Long layout: hour in bits 0–7, minute in 8–15, week in 16–23, the repeat byte in 24–31,
        // index in 32–39, and on in bit 40. Any long is accepted.
        hour = (int) (data & 0xff);
        minute = (int) ((data >> 8) & 0xff);
        week = (int) ((data >> 16) & 0xfe);
        repeat = ((data >> 24) & 0xff) == 0x01;
        index = (int) ((data >> 32) & 0xff);
        on = ((data >> 40) & 0x01) == 0x01;
        display = true;
        name = "";
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public int getIndex() {
        return index;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public boolean isOn() {
        return on;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public int getMinute() {
        return minute;
    }

    public int getWeek() {
        return week;
    }

    /**
     * Mirrors the long constructor and also sets bit 47 through 0x80. The long constructor reads
     * only bit 40, so it ignores that bit. Name and display are not encoded. Example: hour 7,
     * minute 30, on, with everything else zero, gives 0x810000001E07.
     */
    public long toLong() {
        return
                (0xffL & hour)
                        | (0xffL & minute) << 8
                        | (0xfeL & week) << 16
                        | (repeat ? 1L : 0L) << 24
                        | (0xffL & index) << 32
                        | ((on ? 1L : 0L) | 0x80L) << 40;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "AlarmInfo{" +
                "hour=" + hour +
                ", index=" + index +
                ", isDisplay=" + display +
                ", isOn=" + on +
                ", isRepeat=" + repeat +
                ", minute=" + minute +
                ", name='" + name + '\'' +
                ", week=" + week +
                '}';
    }
}
