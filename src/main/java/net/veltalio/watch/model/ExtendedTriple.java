/*
 * Adds three more int values to Triple, all set once by the constructor, with getters for the
 * fourth and fifth.
 */
package net.veltalio.watch.model;

public class ExtendedTriple extends Triple {
    private int fourth, fifth, sixth;

    public ExtendedTriple(int first, int second, int third, int fourth, int fifth, int sixth) {
        super(first, second, third);
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    public int getFourth() {
        return fourth;
    }

    public int getFifth() {
        return fifth;
    }

}
