/*
 * Copies streams and files and rewrites files. IO failures are logged through Logger.generalLog
 * and returned as false rather than thrown, except in copyStream, which lets IOException
 * propagate. copyFile and writeString build on copyStreamToFile and copyStream. writeString uses a
 * fixed file in the app cache directory as scratch space, so all its calls share that file.
 */
package net.veltalio.watch.lib.util;

import com.google.common.base.Charsets;

import net.veltalio.watch.lib.base.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies in 4 KB chunks until read returns no bytes, then flushes; neither stream is closed,
     * so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024*4];

        int read;
        while ((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
        }

        output.flush();
    }

    /**
     * Deletes children depth-first and ignores their individual results. The return value says
     * only whether this path itself was removed, which fails for a directory if any child
     * remained.
     */
    public static boolean deleteRecursively(File file){
        if(file.isDirectory()){
            File[] sub = file.listFiles();
            if( null != sub && sub.length > 0 ) {
                for (File f : sub) {
                    deleteRecursively(f);
                }
            }
        }
        return file.delete();
    }

    /**
     * A directory target receives a file named after the source, and any other target is used as
     * the destination path itself. Copying /a/x.txt to the existing directory /b writes /b/x.txt.
     */
    public static boolean copyFile(File source, File targetDir) {
        FileInputStream input = null;
        boolean success = false;
        try {
            if (targetDir.isDirectory()) {
                targetDir = new File(targetDir, source.getName());
            }
            input = new FileInputStream(source);
            success = copyStreamToFile(input, targetDir);
        } catch ( IOException e) {
            Logger.generalLog.error("MStream", "copyFF: error=" + e.toString() );
            return false;
        }finally {
            try {
                if( null != input )
                    input.close();
            } catch (IOException e) {
                Logger.generalLog.error("MStream", "copyFF: error=" + e.toString() );
            }
        }
        return success;
    }

    // Writes the content first, then appends the file's previous content kept in a cache copy
    public static boolean writeString(File file, String content)
    {
        File temp = new File( BaseApp.getInstance().getCacheDir(), "MStream.bin" );
        if( file.exists() && file.isFile())
        {
            copyFile(file, temp);
        }
        else
        {
            // With no regular file to preserve, a scratch copy left by an earlier call is removed
            // so stale content is not appended.
            deleteRecursively(temp);
        }

        FileOutputStream output = null;
        InputStream input = null;
        try {
            // Opening the stream truncates the file, so a file holding "b" written with "a" ends
            // up as "ab".
            output = new FileOutputStream(file);
            output.write(content.getBytes(Charsets.UTF_8));
            if(temp.exists())
            {
                input = new FileInputStream(temp);
                copyStream(input, output);
            }
            output.flush();
            return true;
        } catch (IOException e) {
            Logger.generalLog.error("MStream", "writeString: error " + e);
            return false;
        }finally {
            try {
                if(null!=input)
                    input.close();
                if(null!=output)
                    output.close();

            } catch (IOException e) {
                Logger.generalLog.error("MStream", "writeString: error " + e);
            }
        }

    }

    /**
     * Creates missing parent folders, then overwrites the file with the whole stream. The input
     * stays open for the caller, and true is returned only when the copy completes.
     */
    public static boolean copyStreamToFile(InputStream input, File file) {
        FileOutputStream output =null;
        boolean success = false;
        try {
            File dir = new File(file.getParent());
            if (!dir.isDirectory() && !dir.mkdirs())
                return false;

            output = new FileOutputStream(file);
            copyStream(input, output);
            success = true;
        } catch (IOException e) {
            Logger.generalLog.error("MStream", "copyIF: error=" + e.toString() );
            return false;
        } finally {
            try {
                if(null != output)
                    output.close();
            } catch (IOException e) {
                Logger.generalLog.error("MStream", "copyIF: error=" + e.toString() );
            }
        }
        return success;
    }



}
