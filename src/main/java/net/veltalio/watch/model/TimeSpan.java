package net.veltalio.watch.model;

/**
 * 时间段
 */
public class TimeSpan {

    private long durationMillis;
    private long startTimeMillis;
    private String label;

    /**
     *
     * @param startTimeMillis start time in milliseconds
     * @param durationMillis duration in milliseconds
     */
    public TimeSpan(long startTimeMillis, long durationMillis, String label) {
        this.durationMillis = durationMillis;
        this.startTimeMillis = startTimeMillis;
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
     * 时间段时长
     * @return duration in milliseconds
     */
    public long getDurationMillis() {
        return durationMillis;
    }

    /**
     * 说明
     */
    public String getLabel() {
        return label;
    }

}
