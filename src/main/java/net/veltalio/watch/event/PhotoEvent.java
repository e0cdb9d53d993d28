/*
 * Exposes a bitmap and a file through getters; the file field is package-private.
 */
package net.veltalio.watch.event;

import android.graphics.Bitmap;

import net.veltalio.watch.lib.base.BusEvent;

import java.io.File;

public class PhotoEvent implements BusEvent {
    private Bitmap bitmap;
    File file;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public File getFile() {
        return file;
    }
}
