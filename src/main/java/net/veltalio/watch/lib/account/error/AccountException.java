/*
 * Checked base exception for account failures, optionally carrying a message.
 */
package net.veltalio.watch.lib.account.error;

public class AccountException extends Exception {
	public AccountException() {
	}

	public AccountException(String message) {
		super(message);
	}
}
