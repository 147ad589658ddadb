/*
 * Installs a process-wide uncaught-exception handler once init has run; init has to come first,
 * because the handler needs the context to find the report folder. Each crash is written as a
 * timestamped JSON file under the files folder, and CrashReportService later reads and deletes
 * these files. After the report is written, or has failed, the exception always goes on to the
 * handler that was installed before, if there was one.
 */
package com.bellelor.eportal;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Keeps a report of every uncaught exception in the app's files (one JSON file each: errName,
 * errMsg, errStack) for CrashReportService to send, then hands the
 * exception on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Lazily built singleton; getInstance is synchronized, so concurrent first calls still get one
	 * instance.
	 */
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is kept because it outlives any activity that calls init.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// a second init must not make this handler its own previous one
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/**
	 * The folder of the stored reports.
	 */
	public static File getReportDir(Context context) {
		return new File(context.getFilesDir(), "crash");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter stack = new StringWriter();
			ex.printStackTrace(new PrintWriter(stack));
			JSONObject report = new JSONObject();
			report.put("errName", ex.getClass().getName());
			// String.valueOf turns a null message into the text "null", so the key is always
			// present.
			report.put("errMsg", String.valueOf(ex.getMessage()));
			report.put("errStack", stack.toString());
			File dir = getReportDir(mContext);
			// Named by the millisecond time, e.g. crash-1700000000000.json; commons-io creates the
			// crash folder when it does not exist yet.
			FileUtils.writeStringToFile(new File(dir, "crash-" + System.currentTimeMillis() + ".json"),
					report.toString(), "UTF-8");
		} catch (Throwable e) {
			Logger.getLogger(TAG).error("crash report not stored", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
