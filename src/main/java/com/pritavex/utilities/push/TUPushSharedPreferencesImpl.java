/*
 * Keeps the push registration ID in private shared preferences, together with the app version it
 * was stored under. It hands the ID back only while that version still matches, so after an app
 * update callers see no ID and register again.
 */
package com.pritavex.utilities.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritavex.utilities.TUUtilityFunctions;

public class TUPushSharedPreferencesImpl implements TUPushSharedPreferences {
	static final String DEFAULTPREFERENCES = "TUPushSharedPreferences";
	public static final String SHAREDPREFERENCEREGID = "sharedPreferenceRegistrationId";
	private static final String SHAREDPREFERENCEAPPVERSION = "sharedPreferenceAppVersion";

	private final SharedPreferences sharedPreferences;
	private Context context = null;

	public TUPushSharedPreferencesImpl(final Context context) {
		if(context == null) {
			throw new RuntimeException(
					"TUPushSharedPreferences requires valid context to initialize."
					);
		}
		this.context = context;
		sharedPreferences = context.getSharedPreferences(DEFAULTPREFERENCES, Context.MODE_PRIVATE);
	}

	@Override
	public String getRegistrationId() {
		// An empty string means there is no usable ID, whether none was stored or the stored one
		// is stale.
		String registrationId = sharedPreferences.getString(SHAREDPREFERENCEREGID, "");
		if (registrationId.isEmpty()) {
			registrationId = "";
		}
		else {
			// With Integer.MIN_VALUE as the default, an ID saved without a version counts as stale
			// unless getAppVersion returns that same value.
			int registeredVersion = sharedPreferences.getInt(SHAREDPREFERENCEAPPVERSION, Integer.MIN_VALUE);
			int currentVersion = TUUtilityFunctions.getAppVersion(context);			
			if (registeredVersion != currentVersion) {
				registrationId = "";
			}
		}

		return registrationId;
	}


	@Override
	public void storeRegistrationId(String regId) {
		int appVersion = TUUtilityFunctions.getAppVersion(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SHAREDPREFERENCEREGID, regId);
		editor.putInt(SHAREDPREFERENCEAPPVERSION, appVersion);
		// commit writes synchronously on the calling thread, which here is the background
		// registration task.
		editor.commit();
	}

}
