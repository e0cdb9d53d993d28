/*
 * Bus event that carries a ConsentChoice in its public final delegate field.
 */
package net.veltalio.watch.lib.account.wrapper;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.lib.build.ConsentChoice;

public class AccountWrapper implements BusEvent {
	public final ConsentChoice delegate;

	public AccountWrapper(ConsentChoice delegate) {
		this.delegate = delegate;
	}
}
