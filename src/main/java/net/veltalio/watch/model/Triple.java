/*
 * Mutable holder of three int values, each with a getter and setter; the no-argument constructor
 * leaves all three at 0.
 */
package net.veltalio.watch.model;

public class Triple {

    public Triple() {
    }

    public Triple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    private int first;
    private int second;
    private int third;

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }


}
