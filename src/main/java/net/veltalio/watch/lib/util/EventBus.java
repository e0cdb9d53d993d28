/*
 * Wraps greenrobot's process-wide default bus in static calls. Register and unregister share one
 * class lock, so each registered check and the change that follows it happen together, while posts
 * and sticky removals go straight to the bus without locking.
 */
package net.veltalio.watch.lib.util;

import de.greenrobot.event.EventBusException;

/**
 * Static facade over the default greenrobot EventBus. Registration replays sticky events, and a
 * second registration or a subscriber without onEvent* methods is tolerated.
 */
public final class EventBus {

    private EventBus() {
    }

    private static de.greenrobot.event.EventBus bus() {
        return de.greenrobot.event.EventBus.getDefault();
    }

    public static void register(Object subscriber) {
        synchronized (EventBus.class) {
            // Checking first avoids the exception that a second registration would throw.
            if (bus().isRegistered(subscriber)) {
                return;
            }
            try {
                // registerSticky also delivers the latest sticky event of each subscribed type at
                // once.
                bus().registerSticky(subscriber);
            } catch (EventBusException e) {
                Logger.generalLog.warn("EventBus", "register: " + e.getMessage());
            }
        }
    }

    public static void unregister(Object subscriber) {
        synchronized (EventBus.class) {
            if (bus().isRegistered(subscriber)) {
                bus().unregister(subscriber);
            }
        }
    }

    public static void post(Object event) {
        bus().post(event);
    }

    public static void postSticky(Object event) {
        bus().postSticky(event);
    }

    /**
     * True only when this exact event is the current sticky event of its type.
     */
    public static boolean removeStickyEvent(Object event) {
        return bus().removeStickyEvent(event);
    }

    /**
     * Returns the removed sticky event, or null when that type has none.
     */
    public static <T> T removeStickyEvent(Class<T> eventType) {
        return bus().removeStickyEvent(eventType);
    }
}
