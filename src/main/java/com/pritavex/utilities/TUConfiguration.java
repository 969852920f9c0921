/*
 * Stores string values for the SDK in one private SharedPreferences file per application package,
 * named from the package plus a fixed suffix. Every getter and setter here resolves that name
 * through getConfigurationPreferenceFileName, so each key lives in that single file. The key
 * constants name its entries.
 */
package com.pritavex.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class with static methods for getting and setting application data used in the SDK for a given application.
 */
public class TUConfiguration {

    protected static final String sharedPreferenceKey = ":Configuration";

    //Parameter Keys 
	public static final String sharedPreferenceDeploymentKey = "DeploymentKey"  ;
	public static final String sharedPreferenceHasErrorInLogs = "GetHasErrorInLogs"  ;
	public static final String sharedPreferenceDeploymentKeyExpired = "GetDKExpired";
	public static final String sharedPreferenceGetDKExpirationTime = "GetDKExpirationTime";

	public static final String sharedPreferenceDKValidationRetryAttempts = "DKRetryAttempts";
	public static final String sharedPreferenceGetDKFromKeyRetryAttempts = "GetDKFromKeyRetryAttempts";
	public static final String sharedPreferenceCurrentMonthlyCellUsageKey = "CurrentMonthlyCellUsage";
	public static final String sharedPreferenceMonthlyCellQuotaStartTimeKey = "MonthlyCellQuotaStartTime";

	/**
	 * Keys for the download, upload and server response URLs, visible only within the package and
	 * subclasses.
	 */
	protected static final String  sharedPreferenceDLKey = "DownloadURL"  ;
	protected static final String  sharedPreferenceULKey = "UploadURL"  ;
	protected static final String  sharedPreferenceSRKey = "ServerResponseURL"  ;

	/**
	 * For package com.example.app the name is com.example.app:Configuration; a null context yields
	 * an empty name.
	 */
	public static String getConfigurationPreferenceFileName(Context context) {
		if (context == null)
			return "";
		return context.getPackageName() + sharedPreferenceKey;
	}

	public static String getDeploymentKey(Context context) {
		return TUConfiguration.getValueFromPreferenceKey(context, sharedPreferenceDeploymentKey);
	}

	/**
	 * Returns null for a null context and for a key that was never set.
	 */
	public static String getValueFromPreferenceKey(Context context, String key) {
		if (context != null)
			return context.getSharedPreferences(getConfigurationPreferenceFileName(context),Context.MODE_PRIVATE).getString(key, null);
		return null;
	}

	public static void removeValueFromPreferenceKey(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(getConfigurationPreferenceFileName(context),Context.MODE_PRIVATE);
		// Opens an editor only when the key exists, so removing an absent key writes nothing.
		if(preferences.contains(key)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	public static void setValueFromPreferenceKey(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(getConfigurationPreferenceFileName(context),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes the file before this method returns.
		editor.commit();
	}
}
