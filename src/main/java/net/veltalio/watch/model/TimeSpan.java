package net.veltalio.watch.model;

/**
 * 时间段
 */
public class TimeSpan {

    private long startTimeMillis;
    private long endTimeMillis;
    private String label;

    /**
     *
     * @param endTimeMillis end time in milliseconds
     * @param startTimeMillis start time in milliseconds
     */
    public TimeSpan(long endTimeMillis, long startTimeMillis, String label) {
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.label = label;
    }

    /**
     * 时间段开始时间
     * @return start time in milliseconds
     */
    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    /**
     * 时间段结束时间
     * @return end time in milliseconds
     */
    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    /**
     * 说明
     */
    public String getLabel() {
        return label;
    }

}
