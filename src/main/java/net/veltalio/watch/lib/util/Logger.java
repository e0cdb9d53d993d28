/*
 * Wraps android.util.Log in named static instances that prefix each message and can mirror lines
 * into an append-mode log.txt under the app's external files directory. The file is opened only in
 * the constructor, and only when the static enabled flag is true at that moment. Every write
 * method checks fileWriter before printing a timestamped line. debug is gated by enabled and uses
 * debug level only when brandMatches holds, while warn and error always reach logcat.
 */
package net.veltalio.watch.lib.util;

import android.os.Build;
import android.util.Log;

import net.veltalio.watch.lib.base.BaseApp;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public final class Logger {

    public static final Logger generalLog = new Logger("");
    public static final Logger altLog = new Logger("");
    public static final Logger secondLog = new Logger("");
    public static final Logger thirdLog = new Logger("");
    public static final Logger fourthLog = new Logger("");
    public static final Logger fifthLog = new Logger("");
    public static final Logger sixthLog = new Logger("");
    public static final Logger seventhLog = new Logger("");
    public static final Logger eighthLog = new Logger("");
    public static final Logger ninthLog = new Logger("");


    static final boolean brandMatches = CommonUtils.equalsIgnoreCaseChars("", Build.BRAND);


    /**
     * The debug methods read this on every call, while whether an instance writes a file is fixed
     * when it is constructed.
     */
    public static boolean enabled ;



    //write log info to external file
    PrintWriter fileWriter = null;


    private final String tagPrefix;


    private Logger(String prefix) {
        // The trailing space separates the prefix from the message text in withPrefix.
        tagPrefix = prefix + " ";

        // A failure here is printed and does not stop construction; if it happens before the
        // writer is assigned, file output stays off.
        try{
            if(enabled) {
                File logFile = new File(BaseApp.getInstance().getExternalFilesDir("log"),   "log.txt");
                fileWriter = new PrintWriter(new FileWriter(logFile, true));
                fileWriter.println();
                fileWriter.printf("**********************************       " + DateUtils.formatChineseDateTime(System.currentTimeMillis())      + "     **********************************");
                fileWriter.println();
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }



    private String withPrefix(String input) {
        return tagPrefix + input;
    }

    /**
     * Returns the byte count from Log, or 0 when disabled. The file line is written whenever a
     * writer exists, even if enabled is false. When enabled but brandMatches is false, the message
     * is raised to warn level.
     */
    public int debug(String tag, String msg) {
        if(null!= fileWriter){
            fileWriter.printf(" time:%s     Tag:%s    msg:%s", DateUtils.formatChineseDateTime(System.currentTimeMillis()), tag,msg);
            fileWriter.println();
        }

        if (enabled && brandMatches) {
            return Log.d(tag, withPrefix(msg));
        } else if (enabled) {
            return Log.w(tag, withPrefix(msg));
        } else {
            return 0;
        }
    }

    public int debugWithThrowable(String tag, String msg, Throwable th) {

        if(null!= fileWriter){
            fileWriter.printf(" time:%s     Tag:%s      msg:%s", DateUtils.formatChineseDateTime(System.currentTimeMillis()), tag,msg);
            fileWriter.println();
            fileWriter.printf(" Throwable:%s",th);
            fileWriter.println();
        }


        if (enabled && brandMatches) {
            return Log.d(tag, withPrefix(msg), th);
        } else if (enabled) {
            return Log.w(tag, withPrefix(msg), th);
        } else {
            return 0;
        }
    }

    /**
     * A true condition goes through warn, file included; a false one logs at warn level to logcat
     * only and skips the file.
     */
    public int logConditional(String tag, boolean condition, String msg) {
        if (condition) {
            return warn(tag, msg);
        } else {
            return Log.w(tag, withPrefix(msg));
        }
    }

    /**
     * Unlike debug, warn and error ignore enabled and always reach logcat.
     */
    public int warn(String tag, String msg) {

        if(null!= fileWriter){
            fileWriter.printf(" time:%s     Tag:%s      msg:%s", DateUtils.formatChineseDateTime(System.currentTimeMillis()), tag,msg);
            fileWriter.println();
        }

        return Log.w(tag, withPrefix(msg));
    }

    public int warnWithThrowable(String tag, String msg, Throwable th) {

        if(null!= fileWriter){
            fileWriter.printf(" time:%s     Tag:%s        msg:%s", DateUtils.formatChineseDateTime(System.currentTimeMillis()), tag,msg);
            fileWriter.println();
            fileWriter.printf(" time:%s     Throwable:%s", DateUtils.formatChineseDateTime(System.currentTimeMillis()),th);
            fileWriter.println();

        }

        return Log.w(tag, withPrefix(msg), th);
    }

    public int error(String tag, String msg) {

        if(null!= fileWriter){
            fileWriter.printf(" time:%s     Tag:%s      msg:%s", DateUtils.formatChineseDateTime(System.currentTimeMillis()), tag,msg);
            fileWriter.println();
        }
        return Log.e(tag, withPrefix(msg));
    }

    public int errorWithThrowable(String tag, String msg, Throwable th) {

        if(null!= fileWriter){
            fileWriter.printf(" time:%s     Tag:%s      msg:%s", DateUtils.formatChineseDateTime(System.currentTimeMillis()), tag,msg);
            fileWriter.println();
            fileWriter.printf(" time:%s     Throwable:%s", DateUtils.formatChineseDateTime(System.currentTimeMillis()),th);
            fileWriter.println();

        }
        return Log.e(tag, withPrefix(msg), th);
    }

}
