/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it appends a
 * report to trace.txt in the app storage directory, giving the OS release, app version, local time
 * and stack trace. init must run before any crash so that the application context and the earlier
 * default handler are captured. The single instance is created lazily.
 */
package net.veltalio.watch.lib.util;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context appContext;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private static volatile CrashHandler instance;

	private CrashHandler() {

	}

	/**
	 * Uses double-checked locking; the volatile field lets other threads see a fully built
	 * instance.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			synchronized (CrashHandler.class) {
				if (instance == null) {
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	private boolean writeCrashLog(Throwable exception) {
		File dir = CommonUtils.getAppStorageDir();
		if (dir == null) {
			return false;
		}

		if (!dir.isDirectory()) {
			if (!dir.mkdirs()) {
				return true;
			}
		}

		// Capture the exception's stack trace
		StringWriter stackWriter = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackWriter));

		File log = new File(dir, "trace.txt");
		StreamUtils.writeString(log, "OS version: " + android.os.Build.VERSION.RELEASE
				+ "\nApp version: " + CommonUtils.getAppVersionName(appContext)
				+ "\nTime: " + DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance())
				+ "\n" + stackWriter.toString() + "\n\n");

		return true;
	}

	/**
	 * With disable set to true, the earlier handler is still recorded but this handler is not
	 * installed.
	 */
	public void init(Context context, boolean disable) {
		appContext = context.getApplicationContext();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (!disable) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The earlier handler is consulted only when the log step returns false and a handler
		// exists. Otherwise a crash on the main thread kills the process, and a crash on another
		// thread only requests a garbage collection.
		if (writeCrashLog(ex) || defaultHandler == null) {
			if (thread.getName().equals("main")) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			} else {
				System.gc();
			}
		} else {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
