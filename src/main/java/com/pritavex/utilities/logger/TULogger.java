package com.pritavex.utilities.logger;

import android.util.Log;

/**
 * Level helpers send the lowest code of their range: e sends 100, w 200, i 300 and d 400.
 */
public abstract class TULogger {
	public abstract void clearLogs();
	public abstract void concludeLogs(boolean isLongForm);
	public abstract void concludeLogsBlocking(boolean isLongForm);

	public final void d(String theMessage, String theClassName) {
		log(TUBaseLogCode.DEBUG.low, theMessage, theClassName);
	}

	public final void e(String theMessage, String theClassName, String theStackTrace) {
		log(TUBaseLogCode.ERROR.low, theMessage, theClassName, theStackTrace);
	}

	public final void e(String theMessage, String theClassName, Throwable theThrowable) {
		log(TUBaseLogCode.ERROR.low, theMessage, theClassName, theThrowable);
	}

	public abstract void exportAndClearLogs(boolean isLongForm);

	public final void i(String theMessage, String theClassName) {
		log(TUBaseLogCode.INFO.low, theMessage, theClassName);
	}

	public final void log(int theCode, String theMessage, String theClassName) {
		// An empty string, not null, means no stack trace.
		log(theCode, theMessage, theClassName, "");
	}

	public abstract void log(int theCode, String theMessage, String theClassName, String theStackTrace);

	public final void log(int theCode, String theMessage, String theClassName, Throwable theThrowable) {
		// A null throwable takes the same path as a call with no trace, giving an empty trace
		// string.
		if (theThrowable == null) {
			log(theCode, theMessage, theClassName);
		} else {
			log(theCode, theMessage, theClassName, Log.getStackTraceString(theThrowable));
		}
	}

	public final void w(String theMessage, String theClassName) {
		log(TUBaseLogCode.WARNING.low, theMessage, theClassName);
	}
}
