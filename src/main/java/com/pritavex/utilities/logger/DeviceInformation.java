/*
 * Holds a fixed snapshot of eight device and deployment strings for log reporting, built from a
 * logger config plus device queries, from explicit values, or by parsing JSON. toStringJSON writes
 * the eight fields under fixed keys and getFromJSON reads the same keys back, so the two key lists
 * must stay in step. toString wraps that JSON text, and equals and hashCode both derive from
 * toString. All fields are final, so an instance never changes after construction.
 */
package com.pritavex.utilities.logger;

import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

final public class DeviceInformation {
	private final String deviceId;
	private final String deviceManufacturer;
	private final String deviceModel;
	private final String deviceOperatingSystem;
	private final String deviceBuildNumber;
	private final String deploymentKey;
	private final String sdkVersion;
	private final String dbVersion;

	/**
	 * Every field is null here; getFromJSON falls back to this instance when parsing fails.
	 */
	public DeviceInformation() {
		deviceId = null;
		deviceManufacturer = null;
		deviceModel = null;
		deviceOperatingSystem = null;
		deviceBuildNumber = null;
		deploymentKey = null;
		sdkVersion = null;
		dbVersion = null;
	}

	/**
	 * Device facts come from TUDeviceInfo, while the key and versions come from the config, whose
	 * getters are called directly, so the config must not be null.
	 */
	public DeviceInformation(TULoggerConfig theTULoggerConfig) {
		deviceId = TUDeviceInfo.getDeviceId(theTULoggerConfig.getContext());
		deviceManufacturer = TUDeviceInfo.getDeviceManufacturer();
		deviceModel = TUDeviceInfo.getDeviceModel();
		deviceOperatingSystem = TUDeviceInfo.getDeviceOperatingSystem();
		deviceBuildNumber = TUDeviceInfo.getBuildNumber();
		deploymentKey = theTULoggerConfig.getDeploymentKey();
		sdkVersion = theTULoggerConfig.getSdkVer();
		dbVersion = theTULoggerConfig.getDbVer();
	}

	public DeviceInformation(String theDeviceId,
			String theDeviceManufacturer, String theDeviceModel,
			String theDeviceOperatingSystem, String theDeviceBuildNumber,
			String theDeploymentKey, String theSdkVersion,
			String theDbVersion) {
		deviceId = theDeviceId;
		deviceManufacturer = theDeviceManufacturer;
		deviceModel = theDeviceModel;
		deviceOperatingSystem = theDeviceOperatingSystem;
		deviceBuildNumber = theDeviceBuildNumber;
		deploymentKey = theDeploymentKey;
		sdkVersion = theSdkVersion;
		dbVersion = theDbVersion;
	}

	/**
	 * Any JSONException, whether from malformed text or from any of the eight keys being absent,
	 * is caught, so the caller gets an all-null instance instead of an exception. Because
	 * toStringJSON leaves out null fields, a snapshot with even one null field does not
	 * round-trip: reading it back yields the all-null instance.
	 */
	public static DeviceInformation getFromJSON(String jsonStr) {
		DeviceInformation deviceInfo;
		try {
			JSONObject jObj = new JSONObject(jsonStr);

			final String deviceId = jObj.getString("deviceId");
			final String deviceManufacturer = jObj
					.getString("deviceManufacturer");
			final String deviceModel = jObj.getString("deviceModel");
			final String deviceOperatingSystem = jObj
					.getString("deviceOperatingSystem");
			final String deviceBuildNumber = jObj
					.getString("deviceBuildNumber");
			final String deploymentKey = jObj.getString("deploymentKey");
			final String sdkVersion = jObj.getString("sdkVersion");
			final String dbVersion = jObj.getString("dbVersion");

			deviceInfo = new DeviceInformation(deviceId, deviceManufacturer,
					deviceModel, deviceOperatingSystem, deviceBuildNumber,
					deploymentKey, sdkVersion, dbVersion);
		} catch (JSONException e) {
			e.printStackTrace();
			deviceInfo = new DeviceInformation();
		}

		return deviceInfo;
	}

	@Override
	public boolean equals(Object o) {
		boolean retVal = false;

		if (o != null) {
			if (o instanceof DeviceInformation) {
				DeviceInformation other = (DeviceInformation) o;

				// Compares the whole rendered text rather than field by field, which keeps
				// equality consistent with hashCode.
				retVal = toString().equals(other.toString());
			}
		}

		return retVal;
	}

	final public String getDbVersion() {
		return dbVersion;
	}

	final public String getDeploymentKey() {
		return deploymentKey;
	}

	final public String getDeviceBuildNumber() {
		return deviceBuildNumber;
	}

	final public String getDeviceId() {
		return deviceId;
	}

	final public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	final public String getDeviceModel() {
		return deviceModel;
	}

	final public String getDeviceOperatingSystem() {
		return deviceOperatingSystem;
	}

	final public String getSdkVersion() {
		return sdkVersion;
	}

	@Override
	public int hashCode() {
		// Hashes the same string that equals compares, so equal instances hash alike.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Output has the form DI: [{...}] and is not valid JSON, so pass toStringJSON's result,
		// not this one, to getFromJSON.
		sb.append("DI: ");
		sb.append("[");
		sb.append(toStringJSON());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Key names here must match those read in getFromJSON. A null field is dropped from the object
	 * instead of being written as a null value. If a put throws, the object built so far is still
	 * returned.
	 */
	public String toStringJSON() {
		JSONObject jObj = new JSONObject();

		try {
			jObj.put("deviceId", deviceId);
			jObj.put("deviceManufacturer", deviceManufacturer);
			jObj.put("deviceModel", deviceModel);
			jObj.put("deviceOperatingSystem", deviceOperatingSystem);
			jObj.put("deviceBuildNumber", deviceBuildNumber);
			jObj.put("deploymentKey", deploymentKey);
			jObj.put("sdkVersion", sdkVersion);
			jObj.put("dbVersion", dbVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jObj.toString();
	}
}
