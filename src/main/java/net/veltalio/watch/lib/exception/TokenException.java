/*
 * Checked exception whose only state is the detail message passed in.
 */
package net.veltalio.watch.lib.exception;

public class TokenException extends Exception {

    public TokenException(String detailMessage) {
        super(detailMessage);
    }
}
