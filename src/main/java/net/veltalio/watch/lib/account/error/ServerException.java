/*
 * Raised for HTTP 500 replies; it subclasses UnauthorizedException, so catching that also catches
 * this.
 */
package net.veltalio.watch.lib.account.error;

/**
 * Server error
 */
public class ServerException extends UnauthorizedException {
	public ServerException() {
		super();
	}
}
