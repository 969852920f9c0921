package com.pritavex.utilities.push;

/**
 * Keeps the push registration id for the app version that registered it.
 */
public interface TUPushSharedPreferences {

	/**
	 * @return the stored id, or "" when none is stored for this app version.
	 */
	String getRegistrationId();

	void storeRegistrationId(String regId);
}
