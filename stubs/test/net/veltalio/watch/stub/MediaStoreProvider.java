// Stand-in for the system's media store (MediaStore.AUTHORITY): images kept as files, one row per image with its path in the DATA column.
package net.veltalio.watch.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    public final List<File> images = new ArrayList<>();
    /** When set, no image can be written (storage full). */
    public boolean full;

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a picture that is already on disk; returns its content URI. */
    public Uri add(File file) {
        images.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
    }

    private File file(Uri uri) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > images.size())
            throw new FileNotFoundException(uri.toString());
        return images.get(id - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        try {
            cursor.addRow(new Object[]{ContentUris.parseId(uri), file(uri).getPath()});
        } catch (FileNotFoundException | NumberFormatException e) {
            return cursor;
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + (images.size() + 1)));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (full && mode.contains("w"))
            throw new FileNotFoundException("no space left for " + uri);
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    /** insertImage clears IS_PENDING once the image is written; the store keeps no such column, so the row is only matched. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return query(uri, null, null, null, null).getCount();
    }

    /** insertImage drops the row of an image it could not write. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try {
            return images.remove(file(uri)) ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
