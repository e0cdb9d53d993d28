package net.veltalio.watch.lib.base;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface Listener {
}
