/*
 * Logging front end in which the short severity methods and the lighter log overloads all funnel
 * into one abstract log taking a code, class name, message and stack-trace string. Subclasses
 * implement that method along with clearing, concluding and exporting logs.
 */
package com.pritavex.utilities.logger;

import android.util.Log;

public abstract class TULogger {
	public abstract void clearLogs();
	public abstract void concludeLogs(boolean isLongForm);
	public abstract void concludeLogsBlocking(boolean isLongForm);

	/**
	 * Each severity helper logs at the lowest code of its range, for example 400 for debug.
	 */
	public final void d(String theClassName, String theMessage) {
		log(TUBaseLogCode.DEBUG.low, theClassName, theMessage);
	}

	public final void e(String theClassName, String theMessage, String theStackTrace) {
		log(TUBaseLogCode.ERROR.low, theClassName, theMessage, theStackTrace);
	}

	public final void e(String theClassName, String theMessage, Throwable theThrowable) {
		log(TUBaseLogCode.ERROR.low, theClassName, theMessage, theThrowable);
	}

	public abstract void exportAndClearLogs(boolean isLongForm);

	public final void i(String theClassName, String theMessage) {
		log(TUBaseLogCode.INFO.low, theClassName, theMessage);
	}

	public final void log(int theCode, String theClassName, String theMessage) {
		// An empty string, not null, stands for no stack trace.
		log(theCode, theClassName, theMessage, "");
	}

	public abstract void log(int theCode, String theClassName, String theMessage, String theStackTrace);

	public final void log(int theCode, String theClassName, String theMessage, Throwable theThrowable) {
		// A null throwable falls back to the three-argument form, so the trace passed on is empty
		// rather than null.
		if (theThrowable == null) {
			log(theCode, theClassName, theMessage);
		} else {
			log(theCode, theClassName, theMessage, Log.getStackTraceString(theThrowable));
		}
	}

	public final void w(String theClassName, String theMessage) {
		log(TUBaseLogCode.WARNING.low, theClassName, theMessage);
	}
}
