/*
 * Empty class with no fields or methods.
 */
package net.veltalio.watch.lib.base;

public class Placeholder {

}
