/*
 * A two-way choice whose values are YES and NO.
 */
package net.veltalio.watch.lib.build;

public enum ConfirmChoice {
    YES,
    NO
}
