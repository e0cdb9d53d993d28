/*
 * Converts URIs to filesystem paths and manages files on disk: deleting files or whole trees,
 * creating directories with retries, checking existence and extracting ZIP archives. Directory
 * deletion is iterative, with deleteDirectory draining a stack that removeDirEntries fills.
 * unzipTo builds on the other helpers, using makeDirs for folders, deleteFile to clear an existing
 * target and isInsideDir to refuse entries that resolve outside the destination. Failures come
 * back as false or null, and caught IO errors are printed rather than rethrown.
 */
package net.veltalio.watch.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    public static String getPathFromUri(Context context, Uri uri) {

        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();

        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,new String[]{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Null gives false and an absent path gives true, since nothing is left to delete; directories
     * go to deleteDirectory.
     */
    public static boolean deleteFile( File path )
    {
        if( null == path )
            return false;

        if( !path.exists( ) )
            return true;

        if( path.isDirectory( ) )
            return deleteDirectory( path );
        else
        {
            final boolean deleted = path.delete( );
            if (!deleted) {
                System.out.println("delete file " + path + " unsuccessfully.");
            }
            return deleted;
        }
    }

    /**
     * Returns true only if every entry is extracted; it stops at the first failure, leaving
     * entries already written on disk.
     */
    public static boolean unzipTo(File zipFile, File unzipPath) {
        if (null == zipFile || null == unzipPath) {
            return false;
        }

        ZipFile zipFileHandle;
        try {
            zipFileHandle = new ZipFile(zipFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (!makeDirs(unzipPath)) {
            return false;
        }

        final Enumeration<? extends ZipEntry> entries = zipFileHandle.entries();
        while (entries.hasMoreElements()) {
            final ZipEntry zipEntry = entries.nextElement();

            if (null == zipEntry) {
                continue;
            }

            String name = zipEntry.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            // Names ending in the separator are folders and are only created.
            if (name.endsWith(File.separator)) {
                File dir = new File(unzipPath, name);
                // Canonical check against names such as ../x; one escaping entry aborts the whole
                // extraction.
                if (!isInsideDir(unzipPath, dir)) {
                    return false;
                }
                if (!makeDirs(dir)) {
                    return false;
                }
            } else {
                File file = new File(unzipPath, name);
                if (!isInsideDir(unzipPath, file)) {
                    return false;
                }
                // createNewFile below fails on an existing path, so an old file here must be
                // removed first.
                if(file.exists() && !deleteFile(file)) {
                    return false;
                }
                // An archive may list a file without a separate entry for its folder.
                if (!makeDirs(file.getParentFile())) {
                    return false;
                }
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // The entry is copied in 2 KB chunks; false from createNewFile counts as a
                    // failure.
                    if (file.createNewFile()) {
                        byte[] buffer = new byte[1024 * 2];
                        in = zipFileHandle.getInputStream(zipEntry);

                        out = new FileOutputStream(file);
                        int len = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }

                        out.flush();
                    }
                    else
                    {
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (null != in) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (null != out) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Compares canonical paths, so links and .. segments are resolved first. The trailing
     * separator on the prefix lets /data/out accept /data/out/a but not /data/outside/a. The
     * directory itself counts as inside, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null path makes the File constructor throw, which is caught and reported as false.
     */
    public static boolean fileExists(String path) {
        boolean exists = false;
        try {
            File file = new File(path);
            exists = file.exists();
        } catch (Exception e) {
            return false;
        }

        if (!exists) {
            return false;
        }
        return true;
    }

    /**
     * One step of deleteDirectory: an empty or unlistable directory is deleted at once. Otherwise
     * it is pushed beneath its subdirectories and its plain files are deleted, failing on the
     * first one that cannot be removed.
     */
    private static boolean removeDirEntries(Stack<File> pathStack, File path) {
        File[] files = path.listFiles();
        if (files == null || files.length < 1) {
            final boolean deleted = path.delete();
            if (!deleted) {
                System.out.println("delete dir " + path + " unsuccessfully.");
            }
            return deleted;
        } else {
            pathStack.push(path);

            for (File subFile : files) {
                if (subFile.isDirectory()) {
                    pathStack.push(subFile);
                } else {
                    if (!subFile.delete()) {
                        System.out.println("delete file " + subFile.getAbsolutePath() + " unsuccessfully.");
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public static boolean makeDirs(File path) {
        if (null == path)
            return false;

        if (path.exists())
            return true;

        int tryCount = 0;

        // Makes up to three mkdirs attempts, then judges success by existence, so a directory
        // created meanwhile elsewhere also counts.
        while( tryCount++ < 3 )
        {
            if (path.mkdirs( ))
                break;
        }

        return path.exists();
    }

    /**
     * Example: for a/ holding file f and empty folder b/, the first pass deletes f and leaves a
     * and b stacked. Popping b deletes it, and popping a then finds it empty and deletes it.
     */
    private static boolean deleteDirectory(File path) {
        Stack<File> pathStack = new Stack<File>();
        if( !removeDirEntries( pathStack, path ) )
        {
            return false;
        }

        while (pathStack.size() > 0) {
            File subFilePath = pathStack.pop();
            if( !removeDirEntries( pathStack, subFilePath ) )
            {
                return false;
            }
        }
        return true;
    }
}
