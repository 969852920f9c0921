package com.pritavex.utilities.logger;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A root TULog class used to handle and distribute TULogger objects to the proper classes.
 *
 * <br/>
 */
public final class TULog {
	private static final String TAG = "TULog";

	/**
	 * Registry keyed by sdkReportingName. Nothing here synchronizes access, so callers must not
	 * run init and getLogger concurrently.
	 */
	private static final Map<String, TULogger> theLoggers = new HashMap<String, TULogger>();

	private TULog() {
	}

	/**
	 * Obtains the TULogger instance for the provided sdkReportingName.
	 *
	 * <br/>
	 *
	 * @param sdkReportingName the string name used to reference the SDK
	 * @return A <code>TULogger</code> object that corresponds the sdkReportingName. Null if no TULogger exists
	 * associated with the sdkReportingName.
	 */
	public static TULogger getLogger(String sdkReportingName) {
		// A null or empty name returns null without touching the map.
		if (sdkReportingName == null || sdkReportingName.isEmpty()) {
			return null;
		}

		return theLoggers.get(sdkReportingName);
	}

	/**
	 * 
	 * Initializes a TULogger object for a specific SDK to be accessed centrally (see public TULogger
	 * getLogger(String sdkReportingName)). If a TULogger already exists that corresponds to the SDK name, a
	 * reference to the original TULogger is returned.
	 * 
	 * <br/>
	 * 
	 * @param theTULoggerConfig the configuration to use to initialize the log system
	 * @return the <code>TULogger<code/> that corresponds to the <code>TULoggerConfig<code/> object
	 */
	public static TULogger init(TULoggerConfig theTULoggerConfig) {
		TULogger retVal = null;

		// An invalid config creates and registers nothing, and null is returned.
		if (theTULoggerConfig == null || theTULoggerConfig.getSdkReportingName() == null
				|| theTULoggerConfig.getSdkReportingName().isEmpty()) {
		} else {
			final String sdkReportingName = theTULoggerConfig.getSdkReportingName();

			// The first config for a name wins. A later config with the same name but other
			// settings is ignored, and the earlier logger is handed back.
			if (theLoggers.containsKey(sdkReportingName)) {
				Log.w(TAG, "TULogger for " + sdkReportingName
						+ " already initialized.  NOT re-initializing.  Returning existing TULogger reference.");
			} else {
				TULogger theTULogger = new TULoggerImpl(theTULoggerConfig);
				theLoggers.put(sdkReportingName, theTULogger);
			}

			// Both branches return the registered instance through one lookup.
			retVal = getLogger(sdkReportingName);
		}

		return retVal;
	}
}
