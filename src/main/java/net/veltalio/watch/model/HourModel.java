/*
 * Holds a time span and step counts for it. The start is set only by the constructor; the end can
 * be moved with its setters.
 */
package net.veltalio.watch.model;

public class HourModel {

    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    /**
     * The three counts are set separately. Nothing checks that walk and run steps add up to steps.
     */
    private int steps;
    private int walkSteps;
    private int runSteps;

    public HourModel(int startHour, int startMinute, int endHour, int endMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public void setWalkSteps(int walkSteps) {
        this.walkSteps = walkSteps;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public void setRunSteps(int runSteps) {
        this.runSteps = runSteps;
    }

    public int getTitleValue() {
        // The span in minutes. For 8:00 to 9:30 it is 570 − 480 = 90. An end past midnight, such
        // as 23:00 to 0:00, gives −1380.
        return (endHour * 60 + endMinute) - (startHour * 60 + startMinute);
    }
}
