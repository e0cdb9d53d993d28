/*
 * Base for state holders, giving subclasses a protected enabled flag that starts false.
 */
package net.veltalio.watch.lib.base;

public abstract class BaseState {
    protected boolean enabled = false;
}
