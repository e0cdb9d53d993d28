/*
 * Checked exception with no message and no extra fields.
 */
package net.veltalio.watch.lib.exception;

public class DeviceException extends Exception {
}
