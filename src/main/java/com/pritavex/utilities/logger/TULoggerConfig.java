/*
 * Bundles the settings one logger needs and derives where its files live: a folder per reporting
 * name under the app's private files directory, holding a log file and a device-info file named
 * after that reporting name. Equality and hashing rely on a text summary of the four string
 * settings only.
 */
package com.pritavex.utilities.logger;

import android.content.Context;

import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.io.File;

public class TULoggerConfig {
	private static final String LOGSUFFIX = ".tlog";
	private static final String DINFOSUFFIX = ".tdinfo";
	private static final String LOGFOLDERNAME = "TLogs";

	private final Context context;
	private final String deploymentKey;
	private final String sdkReportingName;
	private final String sdkVer;
	private final String dbVer;
	private final TUGooglePlayLocationServices locationsServices;

	private final File mainLogDirectory;
	private final File mainDeviceInfoFile;
	private final File mainLogFile;

	public TULoggerConfig(Context theContext, String theDeploymentKey, String theSDKReportingName, String theSDKVer,
			String theDBVer, TUGooglePlayLocationServices theLocationServices) {
		context = theContext;
		deploymentKey = theDeploymentKey;
		sdkReportingName = theSDKReportingName;
		sdkVer = theSDKVer;
		dbVer = theDBVer;
		locationsServices = theLocationServices;

		// This must come after the field assignments, since deriveMainLogDirectory reads context
		// and sdkReportingName. A null context fails here with a NullPointerException.
		mainLogDirectory = deriveMainLogDirectory();

		// For reporting name sdkA this gives <filesDir>/TLogs/sdkA/sdkA.tdinfo and
		// <filesDir>/TLogs/sdkA/sdkA.tlog. A null name becomes the literal text null in both the
		// folder and the file names.
		mainDeviceInfoFile = new File(mainLogDirectory, sdkReportingName + DINFOSUFFIX);
		mainLogFile = new File(mainLogDirectory, sdkReportingName + LOGSUFFIX);
	}

	private File deriveMainLogDirectory() {
		final StringBuilder sb = new StringBuilder();
		sb.append(context.getFilesDir().getAbsolutePath());
		sb.append("/" + LOGFOLDERNAME + "/");
		sb.append(sdkReportingName);
		sb.append("/");

		return new File(sb.toString());
	}

	@Override
	public boolean equals(Object o) {
		boolean retVal = false;

		if (o != null) {
			if (o instanceof TULoggerConfig) {
				TULoggerConfig other = (TULoggerConfig) o;

				// Context and location services are not part of toString, so configs that differ
				// only in those compare equal and hash alike.
				retVal = toString().equals(other.toString());
			}
		}

		return retVal;
	}

	final public Context getContext() {
		return context;
	}

	public final String getDbVer() {
		return dbVer;
	}

	public final String getDeploymentKey() {
		return deploymentKey;
	}

	public final TUGooglePlayLocationServices getLocationServices() {
		return locationsServices;
	}

	public File getMainDeviceInfoFile() {
		return mainDeviceInfoFile;
	}

	public final File getMainLogDirectory() {
		return mainLogDirectory;
	}

	public final File getMainLogFile() {
		return mainLogFile;
	}

	public final String getSdkReportingName() {
		return sdkReportingName;
	}

	public final String getSdkVer() {
		return sdkVer;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("TULC: ");
		sb.append("[");
		sb.append("deploymentKey=");
		sb.append(deploymentKey);
		sb.append(", sdkReportingName=");
		sb.append(sdkReportingName);
		sb.append(", sdkVer=");
		sb.append(sdkVer);
		sb.append(", dbVer=");
		sb.append(dbVer);
		sb.append("]");

		return sb.toString();
	}

}
