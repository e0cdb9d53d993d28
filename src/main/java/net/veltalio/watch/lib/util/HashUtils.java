/*
 * Computes MD5 digests of files and byte arrays and renders them as lowercase hexadecimal. Errors
 * are printed and reported as null rather than thrown, so callers must check for null.
 */
package net.veltalio.watch.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private final static char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * get digest of a file using MessageDigest.update method.
     *
     * @param file
     *            file
     * @return hex digest of file
     */
    public static String fileHash(File file) {
        if (null == file || !file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads the file in 2 MB chunks, so large files are hashed without loading them whole.
            // The loop stops when read returns -1 at end of file.
            byte[] buf = new byte[1024 * 1024 * 2];
            int read = -1;
            while ((read = fis.read(buf)) > 0) {
                digest.update(buf, 0, read);
            }

            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on every path, including the return of the
            // finished digest.
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * get digest value of source byte array
     */
    public static byte[] hash(byte[] src) {
        if (src == null) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(src);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * get digest value of source byte array but in String (hex)
     */
    public static String hashHex(byte[] src) {
        byte[] hash = hash(src);
        if (hash == null || hash.length < 1) {
            return null;
        }

        // Each byte becomes two characters, high nibble first: 0xA3 gives "a3", so a 16-byte MD5
        // digest yields 32 characters. The mask after >>> drops the sign bits that byte promotion
        // adds.
        char[] buf = new char[hash.length * 2];
        for (int ii = 0; ii < hash.length; ii++) {
            buf[ii * 2] = HEX_DIGITS[((hash[ii]) >>> 4) & 0xF];
            buf[ii * 2 + 1] = HEX_DIGITS[hash[ii] & 0xF];
        }

        return new String(buf);
    }

    /**
     * Uses the same encoding as hashHex; fileHash calls it for the streamed digest.
     */
    private static String toHex(byte[] digest) {
        if (digest == null || digest.length < 1) {
            return null;
        }

        char[] buf = new char[digest.length * 2];
        for (int ii = 0; ii < digest.length; ii++) {
            buf[ii * 2] = HEX_DIGITS[((digest[ii]) >>> 4) & 0xF];
            buf[ii * 2 + 1] = HEX_DIGITS[digest[ii] & 0xF];
        }

        return new String(buf);
    }
}
