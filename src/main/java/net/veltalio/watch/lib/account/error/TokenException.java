/*
 * Message-less AccountException subtype that callers can catch apart from other account errors.
 */
package net.veltalio.watch.lib.account.error;

public class TokenException extends AccountException {
	public TokenException() {
		super();
	}
}
