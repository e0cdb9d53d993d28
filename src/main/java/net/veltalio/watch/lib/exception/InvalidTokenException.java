/*
 * A TokenException whose message is always Invalid token.
 */
package net.veltalio.watch.lib.exception;

public class InvalidTokenException extends TokenException {

    public InvalidTokenException() {
        super("Invalid token.");
    }
}
