/*
 * Raised for HTTP 401 and 400 replies; parent of ServerException, so catching it catches both.
 */
package net.veltalio.watch.lib.account.error;

/**
 * Unauthorized
 */
public class UnauthorizedException extends AccountException {
	public UnauthorizedException() {
		super();
	}
}
