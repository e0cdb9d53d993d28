/*
 * A two-way choice with the values YES and NO.
 */
package net.veltalio.watch.lib.build;

public enum ConsentChoice {
    YES,
    NO
}
