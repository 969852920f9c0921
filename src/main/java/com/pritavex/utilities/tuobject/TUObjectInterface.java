package com.pritavex.utilities.tuobject;

import org.json.JSONObject;

/**
 * Connection, device and location details, filled in the background for a callback.
 */
public interface TUObjectInterface {

	/**
	 * Told once the requested fields are filled.
	 */
	interface TUObjectCallback {
		void preparedTutelaObject(TUObject object);
	}

	String getConnection();

	String getIp();

	String getBssid();

	String getSsid();

	int getCid();

	int getLac();

	int getMcc();

	int getMnc();

	String getProvider();

	String getTechnology();

	String getManufacturer();

	String getModel();

	String getOs();

	String getLanguage();

	double getAltitude();

	double getVerticalAccuracy();

	double getLatitude();

	double getLongitude();

	double getHorizontalAccuracy();

	String getCity();

	String getRegion();

	String getCountry();

	String getMailCode();

	JSONObject getJsonEncoding();
}
