package net.veltalio.watch.lib.base;

/**
 * The marker of the classes posted on the EventBus. It declares no methods, so implementing it
 * adds no obligations.
 */
public interface BusEvent {
}
