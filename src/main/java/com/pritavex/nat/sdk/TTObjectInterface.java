package com.pritavex.nat.sdk;

import org.json.JSONObject;

/**
 * Connection, device and location details that an app asks for through TNAT_SDK.prepareTutelaObject.
 */
public interface TTObjectInterface {

	/**
	 * Told once the requested fields are filled.
	 */
	interface TTObjectCallback {
		void preparedTutelaObject(TTObject object);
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
