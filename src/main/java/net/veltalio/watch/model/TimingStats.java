/*
 * Accumulates durations in milliseconds between start and stop calls, keeping a count, total,
 * minimum and maximum; toString reports them in whole seconds.
 */
package net.veltalio.watch.model;

/**
 * 测速仪表
 */
public class TimingStats {
    private int count;
    private long totalTime;
    private long minTime;
    private long maxTime;
    private long startTime;

    public TimingStats() {
        reset();
    }

    public void reset() {
        count = 0;
        totalTime = 0;
        minTime = 0;
        maxTime = 0;
        startTime = 0;
    }

    public int getCount() {
        return count;
    }

    /**
     * Counts an event without timing it; start also calls it.
     */
    public void increment() {
        count++;
    }

    public void start() {
        increment();
        startTime = System.currentTimeMillis();
    }

    /**
     * Measures from the last start without changing count, so repeated stops after one start each
     * add the time since that same start again; a stop before any start does nothing.
     */
    public void stop() {
        if (count == 0) {
            return;
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        if (duration > maxTime) {
            maxTime = duration;
        }
        // A minTime of 0 means unset, so the first measured duration always becomes the minimum.
        if (duration < minTime || minTime == 0) {
            minTime = duration;
        }
        totalTime += duration;
    }

    @Override
    public String toString() {
        // Integer division truncates: a total of 2500 ms prints as 2.
        return "{" + count + "," + totalTime / 1000 + "," + minTime / 1000 + "," + maxTime / 1000 + "}";
    }
}
