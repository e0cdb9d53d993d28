/*
 * Bus event naming one changed setting key. The private constructor forces callers to use create,
 * which rejects a null or empty key with IllegalArgumentException, so key is never empty.
 */
package net.veltalio.watch.lib.event;

import android.text.TextUtils;

import net.veltalio.watch.lib.base.BusEvent;

public class OnSettingChangedEvent implements BusEvent {

    public final String key;

    private OnSettingChangedEvent(String key) {
        this.key = key;
    }

    public static OnSettingChangedEvent create(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Empty is not supported");
        }
        return new OnSettingChangedEvent(key);
    }

    @Override
    public String toString() {
        return "OnSettingChangedEvent{" + key + "}";
    }

}
