/*
 * Installed as the default handler, it turns any uncaught exception into a full stack trace,
 * writes that trace to the app's UNCAUGHT log and to Logcat, and then kills its own process.
 */
package com.dalsazo.notebook.helpers;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception, then ends the app's process as an uncaught exception would.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity myContext;

	public ExceptionHandler(Activity context) {
		myContext = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		CommonFunctions.Log(myContext, FileName.UNCAUGHT, stackTrace.toString());
		Log.e(CommonFunctions.TAG, stackTrace.toString());
		// The previous default handler is never called.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
