package net.veltalio.watch.lib.base;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * Holds one cursor at a time and watches it for content changes, which are reported on the
 * handler's thread through notifyChanged. Swapping in a cursor reports notifyShown, swapping in
 * null after a cursor reports notifyHidden.
 */
public class CursorHelper {

    private final ContentObserver observer;
    private Cursor cursor;

    public CursorHelper(Handler handler) {
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                notifyChanged();
            }
        };
    }

    /**
     * Installs the new cursor and returns the old one without closing it.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        if (old == newCursor) {
            return null;
        }
        if (old != null) {
            old.unregisterContentObserver(observer);
        }
        cursor = newCursor;
        if (newCursor != null) {
            newCursor.registerContentObserver(observer);
            notifyShown();
        } else if (old != null) {
            notifyHidden();
        }
        return old;
    }

    /** Called when the content behind the cursor has changed. */
    protected void notifyChanged() {
    }

    /** Called after a cursor has been swapped out for null. */
    protected void notifyHidden() {
    }

    /** Called after a new cursor has been swapped in. */
    protected void notifyShown() {
    }
}
