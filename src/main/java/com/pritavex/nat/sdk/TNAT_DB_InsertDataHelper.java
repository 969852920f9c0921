/*
 * Writes collected measurements into the SDK's SQLite tables by two routes. The gathering methods
 * pack values (device build data, connection state, per-app traffic, QoS results, memory, battery
 * and signal readings) into a Bundle whose "Function" key names the row kind, then hand it to a
 * TNAT_DB_Insertions task through one of the TUUtilityFunctions executors. The *IntoDB methods
 * build ContentValues through the matching TNAT_DBTABLE class, call TNAT_DB_Helper.insertTitle and
 * report the outcome in a Bundle holding "Success" and "MESSAGE". The synchronized static methods
 * share the class lock, so they run one at a time. RequestQoSData queues runnables that check key
 * expiry and monthly quota before starting a test tagged with the newest connection row, and
 * insertQoSData reads and advances the byte-count baselines held in TNAT_INTERNAL_Globals.
 */
package com.pritavex.nat.sdk;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.applicationdata.TUApplicationDataUsage;
import com.pritavex.utilities.applicationdata.TUApplicationObject;
import com.pritavex.utilities.applicationdata.TUHostApplicationInformation;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityReceiver;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.deviceinformation.TUDeviceBatteryReceiver;
import com.pritavex.utilities.deviceinformation.TUDeviceMetrics;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to insert raw data into the database.
 */
@SuppressLint("NewApi")
class TNAT_DB_InsertDataHelper {

	/**
	 * Log tag passed to every TNAT_SDK_Logger call in this class.
	 */
	private static final String TAG = "InsertDataHelper";

	/**
	 * Returns true once the wall clock has passed the stored expiry time. In that case it also
	 * starts a token check that does not wait for a result, so the caller still sees "expired" on
	 * this call. Both test runnables skip their test when this returns true.
	 */
	protected static boolean checkDKTimeisExpired() {
		if (System.currentTimeMillis() > TNAT_SDK_Helper.getDKExpiryTimeInMilliseconds(TNAT_INTERNAL_Globals.getContext())) {
			TURegistration.isTokenValidNonBlocking(TNAT_INTERNAL_Globals.getApplicationReference(), TNAT_INTERNAL_Globals.getDeploymentToken(), TNAT_INTERNAL_Globals.isRunningServiceIntegration(), false, true);
			return true;
		}
		return false;

	}

	/**
	 * Reads the "MEMORY_TOTAL" entry from the metrics bundle. If that key is absent,
	 * Bundle.getLong yields 0, which insertDeviceData then stores as the total.
	 */
	private static long getTotalDeviceMemory(Context context) {
		Bundle deviceMemory = TUDeviceMetrics.getDeviceMemory(context);
		return deviceMemory.getLong("MEMORY_TOTAL");

	}

	/**
	 * Same pattern as getTotalDeviceMemory, but for the "DISK_TOTAL" entry of the storage bundle;
	 * a missing key also yields 0.
	 */
	private static long getTotalDeviceStorage(Context context) {
		Bundle deviceStorage = TUDeviceMetrics.getDeviceStorage(context);
		return deviceStorage.getLong("DISK_TOTAL");
	}

	/**
	 * When ifService is set the bundle is handed to a TNAT_DB_Insertions task, and true means only
	 * that the hand-off did not throw. Otherwise rows are written on the calling thread. Not
	 * synchronized: with ServiceSerial it waits for that task, which takes this class's lock.
	 */
	public static boolean insertAppDataUsageData(int connectionID, boolean ServiceSerial, boolean ifService) {
		// One timestamp is taken here and shared by the queued bundle and the direct path, so
		// every row written for this call carries the same creation date.
		long currentTimeMillis = System.currentTimeMillis();
		// Integer division truncates milliseconds to whole seconds. For example, 5,999 ms becomes
		// 5 s.
		long cd = currentTimeMillis / 1000;
		if (ifService) {
			TNAT_SDK_Logger.i(TAG, "Inserting Application Usage Data");
			// Bundle keys consumed by the insertion task: "Function" selects the handler, while CD
			// and CID carry the creation second and the connection row ID.
			Bundle DBInserData = new Bundle();
			DBInserData.putString("Function", "ApplicationDataUsage");
			DBInserData.putLong("CD", cd);
			DBInserData.putInt("CID", connectionID);

			TNAT_DB_Insertions App_Data_Usage_Insertions = null;
			try {
				App_Data_Usage_Insertions = new TNAT_DB_Insertions("Application Data Usage");

				// Without ServiceSerial the hand-off returns at once. With it, this thread waits
				// until the task completes.
				if (!ServiceSerial) {
					TUUtilityFunctions.executeConncurrentAsync(App_Data_Usage_Insertions, DBInserData);
				} else {
					TUUtilityFunctions.executeConncurrentAsyncBlocking(App_Data_Usage_Insertions, DBInserData);
				}

			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Could not insert Device DB items", e);
				// False is returned only when building or handing off the task throws. A failure
				// inside the task itself is not seen here.
				return false;
			}
		} else {
			// The direct path ignores the returned Bundle, so this method still returns true when
			// that insert reports FAILED.
			insertAppDataUsageIntoDB(cd, connectionID);
		}
		return true;
	}

	/**
	 * Writes one AppDataUsage row per entry of the processed usage list, all sharing CreationDate
	 * and directCID. An empty list writes nothing and still reports SUCCESS. If an insert throws
	 * partway, earlier rows stay written and the Bundle reports FAILED. An exception from fetching
	 * the list is raised before the try block, so it reaches the caller.
	 */
	protected synchronized static Bundle insertAppDataUsageIntoDB(long CreationDate, int directCID) {
		Bundle responseBundle = new Bundle();
		boolean success = false;
		String Message = "FAILED";
		List<TUApplicationObject> myAppDataUsageList = TUApplicationDataUsage.getProcessedApplicationDataUsageList(TNAT_INTERNAL_Globals.getContext(), 10);
		try {
			for (TUApplicationObject myApp : myAppDataUsageList) {
				ContentValues myContentValues = TNAT_DBTABLE_AppDataUsage.createContentValues(CreationDate, directCID,
						myApp.getName(), myApp.getPackageName(), myApp.getUploadBytesDelta(), myApp.getDownloadBytesDelta());
				TNAT_DB_Helper.insertTitle(myContentValues, TNAT_DBTABLE_AppDataUsage.DATABASE_TABLE, "TNAT_DBTABLE_AppDataUsage");
			}

			Message = "SUCCESS";
			success = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Could not insert Application Data Usage items into DB", e);
		}
		responseBundle.putBoolean("Success", success);
		responseBundle.putString("MESSAGE", Message);

		return responseBundle;
	}

	/**
	 * Always takes the non-blocking asynchronous route. The TP0 to TP10 keys below hold the
	 * parameters in order, and insertApplicationPerformanceDataIntoDB reads them back under the
	 * same keys and types.
	 */
	protected static boolean insertAppPerformanceData(long CreationDate, int directCID, long startTime, long endTime, long duration, String location, String serverURL, String contentType,
			long deltaTxBytes, long deltaRxBytes, int transferType, int contentStatus, String tag) {
		TNAT_SDK_Logger.i(TAG, "Inserting Device Data");
		Bundle DBInserData = new Bundle();
		DBInserData.putString("Function", "ApplicationPerformance");
		DBInserData.putLong("CD", CreationDate);
		DBInserData.putInt("CID", directCID);
		DBInserData.putLong("TP0", startTime);
		DBInserData.putLong("TP1", endTime);
		DBInserData.putLong("TP2", duration);
		DBInserData.putString("TP3", location);
		DBInserData.putString("TP4", serverURL);
		DBInserData.putString("TP5", contentType);

		DBInserData.putLong("TP6", deltaTxBytes);
		DBInserData.putLong("TP7", deltaRxBytes);
		DBInserData.putInt("TP8", transferType);
		DBInserData.putInt("TP9", contentStatus);
		DBInserData.putString("TP10", tag);
		// Becomes true as soon as the task is handed off, whatever the later outcome of the
		// insert.
		boolean success = false;
		try {
			TNAT_DB_Insertions App_Performance_Insertions = new TNAT_DB_Insertions("Application Performance results in");
			TUUtilityFunctions.executeConncurrentAsync(App_Performance_Insertions, DBInserData);
			success = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Could not insert Application Performance DB items", e);
		}
		return success;
	}

	/**
	 * Rebuilds the AppPerformance row from the TP keys written by insertAppPerformanceData. A
	 * missing key falls back to Bundle's default (0 or null) and is not rejected. Unlike the other
	 * *IntoDB methods, this one does not take the class lock.
	 */
	protected static Bundle insertApplicationPerformanceDataIntoDB(Bundle DBInserData) {
		Bundle response = new Bundle();
		String Message = "FAILED";
		boolean success = false;
		try {
			ContentValues myContentValues = TNAT_DBTABLE_AppPerformance.createContentValues(DBInserData.getLong("CD"), DBInserData.getInt("CID"), DBInserData.getLong("TP0"),
					DBInserData.getLong("TP1"), DBInserData.getLong("TP2"), DBInserData.getString("TP3"), DBInserData.getString("TP4"), DBInserData.getString("TP5"), DBInserData.getLong("TP6"),
					DBInserData.getLong("TP7"), DBInserData.getInt("TP8"), DBInserData.getInt("TP9"), DBInserData.getString("TP10"));
			TNAT_DB_Helper.insertTitle(myContentValues, TNAT_DBTABLE_AppPerformance.DATABASE_TABLE, "TNAT_DBTABLE_AppPerformance");

			Message = "SUCCESS";

			success = true;
		} catch (Exception e) {
			Message = "FAILED";
			TNAT_SDK_Logger.e(TAG, "Device SQL Insert Failed", e);

		}
		response.putBoolean("Success", success);
		response.putString("MESSAGE", Message);
		return response;
	}

	/**
	 * Inserts connection data into the sqlite database
	 *
	 * @param connectionResultsContainer Containinter of connection data
	 * @param CreationDate               time of creation
	 * @return true if success, false if failed
	 */
	protected static boolean insertConnectionData(TNAT_INTERNAL_Connection_Result_Container connectionResultsContainer,
	                                              long CreationDate) {

		// Copies each field out of the container so the Bundle below is built from plain values.
		int CONN_TYPE = connectionResultsContainer.getCONN_TYPE();
		int TECH = connectionResultsContainer.getTECH();
		int CONN_OPT = connectionResultsContainer.getCONN_OPT();
		String SP = connectionResultsContainer.getSP();
		long SCTS = connectionResultsContainer.getSCTS();
		int CID = connectionResultsContainer.getCID();
		int LAC = connectionResultsContainer.getLAC();
		String BSSID = connectionResultsContainer.getBSSID();
		String SSID = connectionResultsContainer.getSSID();
		String HESSID = connectionResultsContainer.getHESSID();
		long DHCPResponseTime = connectionResultsContainer.getDHCPResponseTime();
		long AuthenticationTime = connectionResultsContainer.getAuthenticationTime();
		int MCC = connectionResultsContainer.getMCC();
		int MNC = connectionResultsContainer.getMNC();
		int TZONE = connectionResultsContainer.getTZONE();

		// Keys C0 to C10, T11, T12 and TC15 to TC17 follow the parameter order of
		// insertConnectionDataIntoDB. CreationDate sits at C5, between SCTS and CID.
		Bundle DBInserData = new Bundle();
		DBInserData.putString("Function", "ConnectionData");
		DBInserData.putInt("C0", CONN_TYPE);
		DBInserData.putInt("C1", TECH);
		DBInserData.putInt("C2", CONN_OPT);
		DBInserData.putString("C3", SP);
		DBInserData.putLong("C4", SCTS);
		DBInserData.putLong("C5", CreationDate);
		DBInserData.putInt("C6", CID);
		DBInserData.putInt("C7", LAC);
		DBInserData.putString("C8", BSSID);
		DBInserData.putString("C9", SSID);
		DBInserData.putString("C10", HESSID);
		DBInserData.putLong("T11", DHCPResponseTime);
		DBInserData.putLong("T12", AuthenticationTime);
		DBInserData.putInt("TC15", MCC);
		DBInserData.putInt("TC16", MNC);
		DBInserData.putInt("TC17", TZONE);

		boolean success = false;
		try {
			TNAT_DB_Insertions connection_Insertions = new TNAT_DB_Insertions("Connection results in");
			// This is the only gathering method here that uses the blocking serial executor, so
			// the caller waits until the connection insert task has run.
			TUUtilityFunctions.executeConncurrentAsyncBlockingSerial(connection_Insertions, DBInserData);
			success = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Could not insert Connection DB items", e);
		}

		return success;
	}

	/**
	 * Inserts connection data into the sqlite database.
	 * For an asynchronous insertion of Connection data, use insertConnectionData(TNAT_INTERNAL_Connection_Result_Container connectionResultsContainer, long CreationDate)
	 *
	 * @return Bundle with the insertion result and the primary key of the new row
	 */
	protected synchronized static Bundle insertConnectionDataIntoDB(int CONN_TYPE, int TECH, int CONN_OPT, String SP, long SCTS, long CreationDate, int CID, int LAC, String BSSID, String SSID,
			String HESSID, long DHCPResponseTime, long AuthenticationTime, int MCC, int MNC, int TZONE) {
		// Same reporting pattern as the other *IntoDB methods, plus "CONN_ID", which stays -1
		// whenever the insert throws.
		Bundle response = new Bundle();
		String Message = "FAILED";
		boolean success = false;
		int pkey = -1;
		try {

			ContentValues myContentValues = TNAT_DBTABLE_Connection.createContentValues(CONN_TYPE, TECH, CONN_OPT, SP, SCTS, CreationDate, CID, LAC, BSSID, SSID, HESSID, DHCPResponseTime,
					AuthenticationTime, MCC, MNC, TZONE);

			// The long returned by insertTitle is narrowed to int before it is returned as the
			// row's key.
			pkey = (int) TNAT_DB_Helper.insertTitle(myContentValues, TNAT_DBTABLE_Connection.DATABASE_TABLE, "TNAT_DBTABLE_Connection");

			Message = "SUCCESS";
			success = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Could not insert Connection DB items", e);
			Message = "FAILED";
		}
		response.putBoolean("Success", success);
		response.putString("MESSAGE", Message);
		response.putInt("CONN_ID", pkey);
		return response;
	}

	/**
	 * Helper function to insert information into a connection result container
	 *
	 * @param csts creation date
	 * @return the filled connection result container
	 */
	protected static TNAT_INTERNAL_Connection_Result_Container insertConnectionDataToObject(long csts) {
		// Starts every field at a placeholder: the not-performed code for numeric values that only
		// one network type fills, empty strings for text, and 0 for TECH. Only the branch matching
		// the current connectivity state overwrites them. HESSID and CONN_OPT are never
		// overwritten, so they always keep "" and the not-performed code.
		int CONN_TYPE;
		int TECH = 0;
		int CONN_OPT = TUException.getDefaultTestNotPerformedCode();
		String SP = "";
		long SCTS = csts;
		int CID = TUException.getDefaultTestNotPerformedCode();
		int LAC = TUException.getDefaultTestNotPerformedCode();
		String BSSID = "";
		String SSID = "";
		String HESSID = "";
		long DHCPResponseTime = TUException.getDefaultTestNotPerformedCode();
		long AuthenticationTime = TUException.getDefaultTestNotPerformedCode();
		int MCC = TUException.getDefaultTestNotPerformedCode();
		int MNC = TUException.getDefaultTestNotPerformedCode();
		// The time zone is recorded for every connectivity state, including states that match
		// neither branch below.
		int TZONE = TUUtilityFunctions.getCurrentTimeZone();

		TUConnectivityState connectionType = TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext());
		// The state's numeric representation is stored as CONN_TYPE even when it is neither Wifi
		// nor Mobile. In that case this value and TZONE are the only fields the device fills.
		CONN_TYPE = connectionType.getRepNumber();

		if ((connectionType == TUConnectivityState.Wifi) || (connectionType == TUConnectivityState.WifiRoaming)) {
			/** Wifi specific connection information */
			try {
				// A failure to read BSSID or SSID is only logged; the empty-string defaults are
				// kept and the rest of the Wi-Fi data is still filled.
				BSSID = TUConnectionInformation.getDeviceBssid(TNAT_INTERNAL_Globals.getContext());
				SSID = TUConnectionInformation.getDeviceSsid(TNAT_INTERNAL_Globals.getContext());
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Could not retrieve BSSID or SSID when creating container object", e);
			}
			// Each receiver timing is copied only when it differs from the default error code, so
			// an error leaves the not-performed code in place. Each getter is called twice, once
			// to test and once to store.
			if (TUConnectivityReceiver.getDHCPResponseTime() != TUException.getDefaultErrorCode())
				DHCPResponseTime = TUConnectivityReceiver.getDHCPResponseTime();
			if (TUConnectivityReceiver.getAuthenticationTime() != TUException.getDefaultErrorCode())
				AuthenticationTime = TUConnectivityReceiver.getAuthenticationTime();

		} else if ((connectionType == TUConnectivityState.Mobile) || (connectionType == TUConnectivityState.MobileRoaming)) {
			/** Cellular specific information */
			SP = TUConnectionInformation.getDeviceServiceProvider(TNAT_INTERNAL_Globals.getContext());
			// The cellular branch leaves BSSID, SSID and the two timings at their defaults.
			TECH = TUConnectionInformation.getMobileTechnology(TNAT_INTERNAL_Globals.getContext()).getRepNumber();
			CID = TUConnectionInformation.getDeviceCellId(TNAT_INTERNAL_Globals.getContext());
			LAC = TUConnectionInformation.getDeviceLac(TNAT_INTERNAL_Globals.getContext());
			// Index 0 of the returned array is taken as MCC and index 1 as MNC.
			int[] Mccandmnc = TUConnectionInformation.getDeviceMCCandMNC(TNAT_INTERNAL_Globals.getContext());
			MCC = Mccandmnc[0];
			MNC = Mccandmnc[1];
		}

		return new TNAT_INTERNAL_Connection_Result_Container(CONN_TYPE, TECH, CONN_OPT, SP, SCTS, CID, LAC, BSSID, SSID, HESSID, DHCPResponseTime, AuthenticationTime, MCC, MNC, TZONE);
	}

	/**
	 * Inserts device data into the sqlite database
	 *
	 * @param UID  user identifier
	 * @param SCTS creation date
	 * @return True if success, false if failed
	 */
	protected static boolean insertDeviceData(String UID, long SCTS) {
		// Device fields start as empty strings or 0. CD and T_9 both hold SCTS, so the row's
		// creation date and its SCTS value are the same. D_2 is never assigned and is always
		// stored as "".
		TNAT_SDK_Logger.i(TAG, "Inserting Device Data");
		String D_0 = "";
		String D_1 = "";
		String D_3 = "";
		String T_7 = "";
		int T_8 = 0;
		long T_9 = SCTS;
		long CD = T_9;
		String D_2 = "";
		String TD_10 = "";
		long TD_11 = 0;
		long TD_12 = 0;
		String TD_13 = "";
		String TD_14 = "";

		try {
			// D_0, D_1 and D_3 are set before any call that might throw, so they keep their values
			// if a later step fails.
			String deviceOS = Build.VERSION.RELEASE;
			D_0 = Build.MANUFACTURER;
			D_1 = Build.MODEL;
			// The OS field is the fixed prefix "Android_" followed by the release string, for
			// example "Android_" plus "13".
			D_3 = "Android_" + deviceOS;
			T_7 = TNAT_SDK_SystemConfiguration.getSDKVersion();
			T_8 = TNAT_SDK_SystemConfiguration.getDatabaseVersion();
			TD_10 = TUUtilityFunctions.getScreenResolution(TNAT_INTERNAL_Globals.getContext());
			TD_11 = getTotalDeviceMemory(TNAT_INTERNAL_Globals.getContext());
			TD_12 = getTotalDeviceStorage(TNAT_INTERNAL_Globals.getContext());
			TD_13 = TUHostApplicationInformation.getAppPackageName(TNAT_INTERNAL_Globals.getContext());
			TD_14 = TUHostApplicationInformation.getAppVersionBuild(TNAT_INTERNAL_Globals.getContext());
		} catch (Exception e) {
			// On failure every T and TD field is reset to its fallback, "0.0.0" for the SDK
			// version, even when it was read before the exception.
			T_7 = "0.0.0";
			T_8 = 0;
			TD_10 = "";
			TD_11 = 0;
			TD_12 = 0;
			TD_13 = "";
			TD_14 = "";
			TNAT_SDK_Logger.e(TAG, " insert device data ", e);
		}

		// Keys D0 to D3, T7 to T9, CD and TD10 to TD14 carry the values gathered above to the
		// device insertion task.
		Bundle DBInserData = new Bundle();
		DBInserData.putString("Function", "DeviceData");
		DBInserData.putString("UID", UID);
		DBInserData.putString("D0", D_0);
		DBInserData.putString("D1", D_1);
		DBInserData.putString("D2", D_2);
		DBInserData.putString("D3", D_3);
		DBInserData.putString("T7", T_7);
		DBInserData.putInt("T8", T_8);
		DBInserData.putLong("T9", T_9);
		DBInserData.putLong("CD", CD);
		DBInserData.putString("TD10", TD_10);
		DBInserData.putLong("TD11", TD_11);
		DBInserData.putLong("TD12", TD_12);
		DBInserData.putString("TD13", TD_13);
		DBInserData.putString("TD14", TD_14);
		boolean success = false;
		try {
			TNAT_DB_Insertions device_Insertions = new TNAT_DB_Insertions("Device results in");
			// Non-blocking hand-off; success below means only that the hand-off did not throw.
			TUUtilityFunctions.executeConncurrentAsync(device_Insertions, DBInserData);
			success = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Could not insert Device DB items", e);
		}

		return success;
	}

	/**
	 * Inserts device data into the sqlite database.
	 *
	 * @return Bundle with the insertion result
	 */
	protected synchronized static Bundle insertDeviceDataIntoDB(String UID, String CM, String DM, String OS, String OSV, String AV, int DKV, long CD, long SCTS, String TD_10, long TD_11, long TD_12, String TD_13, String TD_14) {
		// Builds the Device row from the parameters as given and reports the outcome under
		// "Success" and "MESSAGE".
		Bundle response = new Bundle();
		String Message = "FAILED";
		boolean success = false;
		try {

			ContentValues myContentValues = TNAT_DBTABLE_Device.createContentValues(UID, CM, DM, OS, OSV, AV, DKV, CD, SCTS, TD_10, TD_11, TD_12, TD_13, TD_14);
			TNAT_DB_Helper.insertTitle(myContentValues, TNAT_DBTABLE_Device.DATABASE_TABLE, "TNAT_DBTABLE_Device");

			Message = "SUCCESS";
			success = true;
		} catch (Exception e) {
			Message = "FAILED";
			TNAT_SDK_Logger.e(TAG, "Device SQL Insert Failed", e);

		}
		response.putBoolean("Success", success);
		response.putString("MESSAGE", Message);
		return response;
	}

	/**
	 * Inserts the full range of QoS data into the sqlite database.
	 * @param qosResultsContainer QoS Results Container
	 * @param qosPerformedByUnitTest Whether or not the QoS test performed by the Unit Test Library; if so, the test values are stored as not performed.
	 * @param disableFiltering not used
	 * @param qosPerformedByService Whether or not the QoS test is running at the service level context.
	 * @return if insertion works, true if it does, false if it deems otherwise.
	 */
	protected synchronized static boolean insertQoSData(TNAT_SDK_QoS_Result_Container qosResultsContainer, boolean qosPerformedByUnitTest, boolean disableFiltering,
	                                                    boolean qosPerformedByService) {
		// Every metric starts at the error code, so a value that no branch below sets is stored as
		// an error rather than as zero.
		double Q_1 = TTQoSSDK.getDefaultErrorCode();
		double Q_2 = TTQoSSDK.getDefaultErrorCode();
		double Q_3_0 = TTQoSSDK.getDefaultErrorCode();
		double Q_3_1 = TTQoSSDK.getDefaultErrorCode();
		double Q_3_2 = TTQoSSDK.getDefaultErrorCode();
		double T_1_0 = TTQoSSDK.getDefaultErrorCode();
		double T_1_1 = TTQoSSDK.getDefaultErrorCode();
		double T_1_2 = TTQoSSDK.getDefaultErrorCode();
		long T_10_0 = TTQoSSDK.getDefaultErrorCode();
		long T_10_1 = TTQoSSDK.getDefaultErrorCode();
		double T_10_2 = TTQoSSDK.getDefaultErrorCode();
		long T_2_0 = TTQoSSDK.getDefaultErrorCode();
		long T_2_1 = TTQoSSDK.getDefaultErrorCode();
		double T_2_2 = TTQoSSDK.getDefaultErrorCode();

		// A unit-test run replaces every test metric with the not-performed code and ignores the
		// container's measurements.
		if (qosPerformedByUnitTest) {
			Q_1 = TTQoSSDK.getDefaultTestNotPerformedCode();
			Q_2 = TTQoSSDK.getDefaultTestNotPerformedCode();
			Q_3_0 = TTQoSSDK.getDefaultTestNotPerformedCode();
			Q_3_1 = TTQoSSDK.getDefaultTestNotPerformedCode();
			Q_3_2 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_1_0 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_1_1 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_1_2 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_2_0 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_2_1 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_2_2 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_10_0 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_10_1 = TTQoSSDK.getDefaultTestNotPerformedCode();
			T_10_2 = TTQoSSDK.getDefaultTestNotPerformedCode();
		} else {
			// Throughput values are taken only when a throughput test ran. Jitter, latency and
			// packet counts are always copied from the container.
			if (!qosResultsContainer.isThroughputTestOccurred()) {
				Q_2 = TTQoSSDK.getDefaultTestNotPerformedCode();
				Q_1 = TTQoSSDK.getDefaultTestNotPerformedCode();
			} else {
				Q_1 = qosResultsContainer.getUlTp();
				Q_2 = qosResultsContainer.getDlTp();
			}

			T_1_0 = qosResultsContainer.getAvgJitt();
			T_1_1 = qosResultsContainer.getMaxJitt();
			T_1_2 = qosResultsContainer.getMinJitt();
			Q_3_0 = qosResultsContainer.getAvgLat();
			Q_3_1 = qosResultsContainer.getMaxLat();
			Q_3_2 = qosResultsContainer.getMinLat();

			T_2_0 = qosResultsContainer.getPacketsSent();
			T_10_1 = qosResultsContainer.getPacketsLost();
			T_10_2 = qosResultsContainer.getPacketsLostPercent();

			T_2_1 = qosResultsContainer.getPacketsDiscarded();
			T_2_2 = qosResultsContainer.getPacketsDiscardPercent();
		}

		// Link speed needs ACCESS_WIFI_STATE. Without it, or when not on Wi-Fi, the not-performed
		// code is stored.
		int Q_4;
		if (!TUUtilityFunctions.advancedCheckforPermission(TNAT_INTERNAL_Globals.getContext(), "android.permission.ACCESS_WIFI_STATE")) {
			Q_4 = TUException.getDefaultTestNotPerformedCode();
		} else {
			if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext())) {
				Q_4 = TNAT_INTERNAL_Globals.getWifiManager().getConnectionInfo().getLinkSpeed();
				// A reported link speed of -1 is stored as the error code instead.
				if (Q_4 == -1) {
					Q_4 = TUException.getDefaultErrorCode();
				}
			} else {
				Q_4 = TUException.getDefaultTestNotPerformedCode();
			}
		}

		boolean success = false;
		try {
			// Each three-value string is packed in the order max, min, average. T_10 and T_2 both
			// start with T_2_0, the packets-sent count.
			String Q_3 = TUUtilityFunctions.convertArrayToString(new double[]{Q_3_1, Q_3_2, Q_3_0});
			String T_1 = TUUtilityFunctions.convertArrayToString(new double[]{T_1_1, T_1_2, T_1_0});
			String T_10 = TUUtilityFunctions.convertArrayToString(new double[]{T_2_0, T_10_1, T_10_2});
			String T_2 = TUUtilityFunctions.convertArrayToString(new double[]{T_2_0, T_2_1, T_2_2});

			String Q_6 = TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo();
			String Q11 = TUGooglePlayLocationServices.getFormatedLastKnownSpeedDirectionInfo();
			// Only the first element of the activity array is stored.
			int TQ_12 = TNAT_LISTENER_Activity.getActivities()[0];

			Bundle memoryBundle = TUDeviceMetrics.getDeviceMemory(TNAT_INTERNAL_Globals.getContext());
			Bundle batteryBundle = TUDeviceBatteryReceiver.getDeviceBattery(TNAT_INTERNAL_Globals.getContext());
			Bundle storageBundle = TUDeviceMetrics.getDeviceStorage(TNAT_INTERNAL_Globals.getContext());

			// Free memory, free disk and battery values come from metric bundles; a missing key
			// yields Bundle's default of 0.
			long TQ_13 = memoryBundle.getLong("MEMORY_FREE");
			double TQ_14 = TUDeviceMetrics.getDeviceCPU();
			double TQ_15 = batteryBundle.getDouble("BATTERY_LEVEL");
			// The battery state is read as a long and narrowed to int.
			int TQ_16 = (int) batteryBundle.getLong("BATTERY_STATE");
			long TQ_17 = storageBundle.getLong("DISK_FREE");
			long T_3 = qosResultsContainer.getQoSTxPackets();
			long T_4 = qosResultsContainer.getQoSRxPackets();
			long T_5 = qosResultsContainer.getQoSTxBytes();
			long T_6 = qosResultsContainer.getQoSRxBytes();

			// Byte counters can reset; lower the baselines so the deltas never go negative
			if (T_5 < TNAT_INTERNAL_Globals.getInitialTXBytes()) {
				TNAT_INTERNAL_Globals.setInitialTXBytes(T_5);
			}
			if (T_6 < TNAT_INTERNAL_Globals.getInitialRXBytes()) {
				TNAT_INTERNAL_Globals.setInitialRXBytes(T_6);
			}
			// The delta is the counter minus its baseline, and the counter then becomes the next
			// baseline. Example: with baseline 1000 and a counter of 1500, TQ_18 is 500 and the
			// baseline becomes 1500. With a counter of 400, the baseline is first lowered to 400,
			// so TQ_18 is 0. The baselines advance here even if a later step throws and the method
			// returns false.
			long TQ_18 = T_5 - TNAT_INTERNAL_Globals.getInitialTXBytes();
			long TQ_19 = T_6 - TNAT_INTERNAL_Globals.getInitialRXBytes();
			TNAT_INTERNAL_Globals.setInitialTXBytes(T_5);
			TNAT_INTERNAL_Globals.setInitialRXBytes(T_6);

			SignalStrength signalStrength = TU_PhoneStateListener.getCellularSignalStrength();

			// RSSI and the five LTE readings are gathered for every run, whatever the connection
			// type.
			int Q5 = TUConnectionInformation.getDeviceRssi(TNAT_INTERNAL_Globals.getContext());
			CellSignalStrengthLte cellSignalStrengthLte = TUConnectionInformation.getLTESignal(TNAT_INTERNAL_Globals.getContext());
			int TQ20 = TUConnectionInformation.getLTERSRP(signalStrength, cellSignalStrengthLte);
			int TQ21 = TUConnectionInformation.getLTERSRQ(signalStrength, cellSignalStrengthLte);
			int TQ22 = TUConnectionInformation.getLTERSSNR(signalStrength, cellSignalStrengthLte);
			int TQ23 = TUConnectionInformation.getLTECQI(signalStrength, cellSignalStrengthLte);
			int TQ24 = TUConnectionInformation.getLTETA(signalStrength, cellSignalStrengthLte);

			long TQ_25_hd = qosResultsContainer.getDLTPSize();
			long TQ_26_hd = qosResultsContainer.getULTPSize();
			int TQ_27_trg = qosResultsContainer.getQoSTestTrigger();

			// The container's connection ID links the QoS row to its Connection row.
			int C1 = qosResultsContainer.getConnectionID();

			// In the service context the row goes through a serial asynchronous task. Otherwise it
			// is written on this thread and the new-data broadcast is sent right away.
			if (qosPerformedByService) {
				Bundle DBInserData = new Bundle();
				DBInserData.putString("Function", "QoSData");
				DBInserData.putInt("CID", C1);
				DBInserData.putLong("Q0", qosResultsContainer.getQoSStartTime());
				DBInserData.putDouble("Q1", Q_1);
				DBInserData.putDouble("Q2", Q_2);
				DBInserData.putString("Q3", Q_3);
				DBInserData.putInt("Q4", Q_4);
				DBInserData.putInt("Q5", Q5);
				DBInserData.putString("Q6", Q_6);
				DBInserData.putString("T1", T_1);
				DBInserData.putString("T2", T_2);
				// Keys T3 to T6 follow the parameter order of insertQoSDataIntoDB, not the
				// variable names: T3 holds bytes sent (T_5), T4 packets sent (T_3), T5 bytes
				// received (T_6) and T6 packets received (T_4).
				DBInserData.putLong("T3", T_5);
				DBInserData.putLong("T4", T_3);
				DBInserData.putLong("T5", T_6);
				DBInserData.putLong("T6", T_4);
				DBInserData.putString("T10", T_10);
				// The service route stores the QoS end time as CD, while the direct route below
				// uses the current time in seconds.
				DBInserData.putLong("CD", qosResultsContainer.getQoSEndTime());
				DBInserData.putString("TQ11", Q11);
				DBInserData.putInt("TQ12", TQ_12);
				DBInserData.putLong("TQ13", TQ_13);
				DBInserData.putDouble("TQ14", TQ_14);
				DBInserData.putDouble("TQ15", TQ_15);
				DBInserData.putInt("TQ16", TQ_16);
				DBInserData.putLong("TQ17", TQ_17);
				DBInserData.putLong("TQ18", TQ_18);
				DBInserData.putLong("TQ19", TQ_19);
				DBInserData.putInt("TQ20", TQ20);
				DBInserData.putInt("TQ21", TQ21);
				DBInserData.putInt("TQ22", TQ22);
				DBInserData.putInt("TQ23", TQ23);
				DBInserData.putInt("TQ24", TQ24);
				DBInserData.putLong("TQ25", TQ_25_hd);
				DBInserData.putLong("TQ26", TQ_26_hd);
				DBInserData.putInt("TQ27", TQ_27_trg);
				// These four extras carry the same start time, end time, throughput flag and pass
				// flag that the direct route passes to broadcastNewQoSDataIn.
				DBInserData.putLong(TTQoSSDK.getQoSTestExtraStartTime(), qosResultsContainer.getQoSStartTime());
				DBInserData.putLong(TTQoSSDK.getQosTestExtraEndTime(), qosResultsContainer.getQoSEndTime());
				DBInserData.putBoolean(TTQoSSDK.getQosTestExtraHasThroughput(), qosResultsContainer.isThroughputTestOccurred());
				DBInserData.putBoolean(TTQoSSDK.getQoSTestExtraPassed(), qosResultsContainer.getTestPassed());

				TNAT_DB_Insertions qos_Insertions = new TNAT_DB_Insertions("QoS results in");
				TUUtilityFunctions.executeConncurrentAsyncSerial(qos_Insertions, DBInserData);
			} else {
				long CreationTime = System.currentTimeMillis() / 1000;
				// The Bundle returned by the direct insert is ignored, so success below reflects
				// only that no exception was thrown.
				insertQoSDataIntoDB(C1, qosResultsContainer.getQoSStartTime(), Q_1, Q_2, Q_3, Q_4, Q5, Q_6, T_1, T_2, T_5, T_3, T_6, T_4, T_10,
						CreationTime, Q11, TQ_12, TQ_13, TQ_14, TQ_15, TQ_16, TQ_17, TQ_18, TQ_19, TQ20, TQ21, TQ22, TQ23, TQ24, TQ_25_hd, TQ_26_hd, TQ_27_trg);
				TNAT_DB_Insertions.broadcastNewQoSDataIn(qosResultsContainer.getQoSStartTime(), qosResultsContainer.getQoSEndTime(), qosResultsContainer.isThroughputTestOccurred(), qosResultsContainer.getTestPassed());
			}

			// Reached on both routes once the hand-off or the direct insert returns without
			// throwing.
			success = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Could not launch QoS Async DB items", e);
		}

		return success;
	}

	/**
	 * Inserts the information in a QoS container into the database
	 *
	 * @param C1           connection id in sqlite database
	 * @param SCTS         QoS test start time
	 * @param Q_1          Upload throughput
	 * @param Q_2          Download throughput
	 * @param Q_3          Latency (max, min, average)
	 * @param Q_4          Link speed
	 * @param Q5          RSSI (Received Signal Strength Indication)
	 * @param Q_6          Location Info
	 * @param T_1          Jitter (max, min, average)
	 * @param T_2          Packets Discarded
	 * @param T_5          Bytes Sent
	 * @param T_3          Packets sent
	 * @param T_6          Bytes Received
	 * @param T_4          Packets Received
	 * @param T_10         Packets Lost
	 * @param CreationTime Time of creation
	 * @param Q11          lastKnownSpeedDirectionInfo
	 * @param TQ_12        ACTIVITY
	 * @param TQ_13        freeMemory
	 * @param TQ_14        deviceCPU
	 * @param TQ_15        batterylevel
	 * @param TQ_16        batteryState
	 * @param TQ_17        freeStorage
	 * @param TQ_18        DeltaTxBytes
	 * @param TQ_19        DeltaRxBytes
	 * @param TQ20        RSRP (connected network)
	 * @param TQ21        RSRQ
	 * @param TQ22        RSSNR
	 * @param TQ23        CQI
	 * @param TQ24        TA
	 * @param tq_27_trg    Trigger Mode
	 * @return Bundle with the insertion result
	 */
	protected synchronized static Bundle insertQoSDataIntoDB(int C1, long SCTS, double Q_1, double Q_2, String Q_3, int Q_4, int Q5, String Q_6, String T_1, String T_2, long T_5, long T_3, long T_6,
	                                                         long T_4, String T_10, long CreationTime, String Q11, int TQ_12, long TQ_13, double TQ_14,
	                                                         double TQ_15, int TQ_16, long TQ_17, long TQ_18, long TQ_19, int TQ20, int TQ21, int TQ22, int TQ23, int TQ24,
	                                                         long tq_25_hd, long tq_26_hd, int tq_27_trg) {
		// Writes one QoS row from the prepared values. Unlike the other *IntoDB methods, it builds
		// the response Bundle after the try block.
		String Message = "FAILED";
		boolean success = false;
		try {

			ContentValues myQosEntry = TNAT_DBTABLE_QoS.createContentValues(C1, SCTS, Q_1, Q_2, Q_3, Q_4, Q5, Q_6, T_1, T_2, T_5, T_3, T_6, T_4, T_10,
					CreationTime, Q11, TQ_12, TQ_13, TQ_14, TQ_15, TQ_16, TQ_17, TQ_18, TQ_19, TQ20, TQ21, TQ22, TQ23, TQ24, tq_25_hd, tq_26_hd, tq_27_trg);

			TNAT_DB_Helper.insertTitle(myQosEntry, TNAT_DBTABLE_QoS.DATABASE_TABLE, "TNAT_DBTABLE_QoS");

			Message = "SUCCESS";
			success = true;
		} catch (Exception e) {
			Message = "FAILED";
			TNAT_SDK_Logger.e(TAG, "Could not insert QoS items into DB", e);
		}

		Bundle response = new Bundle();
		response.putBoolean("Success", success);
		response.putString("MESSAGE", Message);

		return response;
	}

	/**
	 * Inserts the wifi scan results held in the given bundle into the database.
	 *
	 * @param deviceID not used
	 * @return Bundle with the insertion result
	 */
	synchronized protected static Bundle insertWifiResultsIntoDB(Bundle rawWifiData, Context context, String location, String deviceID,
	                                                             long Scts, WifiManager wifi, TelephonyManager telephonyManager) {
		// The Bundle must hold a parcelable list under "ScanResults". An empty list sets only
		// "MESSAGE", so a caller reading "Success" gets Bundle's default of false. A missing list
		// raises an exception that the catch turns into Success false with no "MESSAGE".
		Bundle Results = new Bundle();
		try {
			boolean inputIntoDB = false;
			// insertWifiData is an instance method, so a throwaway instance is created to call it.
			TNAT_DB_InsertDataHelper handler = new TNAT_DB_InsertDataHelper();
			ArrayList<ScanResult> ScanResults = rawWifiData.getParcelableArrayList("ScanResults");

			if (ScanResults.size() == 0) {
				Results.putString("MESSAGE", "No Access Points Detected");
			} else {
				inputIntoDB = handler.insertWifiData(ScanResults, Scts, location);

				if (inputIntoDB) {
					Results.putBoolean("Success", true);
					Results.putString("MESSAGE", "Wifi Data Inserted");
				} else {
					Results.putBoolean("Success", false);
					Results.putString("MESSAGE", "Could not input wifi data into DB");
				}
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Error sending data to Asyc for Wifi insertion.", e);
			Results.putBoolean("Success", false);
		}

		return Results;
	}

	/**
	 * Queues a QoS test if the network filter allows it
	 *
	 * @param throughput whether to queue a throughput test instead of a server response test
	 * @param triggerID  trigger of the test
	 * @return true if the test was queued
	 */
	synchronized protected boolean RequestQoSData(boolean throughput, int triggerID) {
		// The network filter is checked first for the requested test type; a rejection returns
		// false before anything is queued. The method locks this instance, not the class.
		boolean success = false;
		try {
			if (throughput) {
				boolean canDoThroughputTest = TNAT_SDK_NetworkFilter.passesNetworkTestFilter(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ThroughputTAG);
				if (!canDoThroughputTest) {
					return false;
				}
			} else {
				boolean canDoResponseTest = TNAT_SDK_NetworkFilter.passesNetworkTestFilter(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG);
				if (!canDoResponseTest) {
					return false;
				}
			}

			boolean addedToQueue = false;
			if (throughput) {
				/** Place Throughput test onto throughput queue */
				TNAT_SDK_Logger.i(TAG, "Adding to Queue: Throughput test at time: " + System.currentTimeMillis());
				// Each runnable is an inner class, so it is built from this instance. Throughput
				// and server-response tests go to separate queues, selected by tag.
				TUNetworkQueue_Controller.addToEndOfQueue(new throughputRunnableClass(triggerID), TUNetworkQueue_Controller.ThroughputTestTag);
				addedToQueue = true;
			} else {
				/** Place SR test onto response queue */
				TNAT_SDK_Logger.i(TAG, "Adding to Queue: Server Response test at time: " + System.currentTimeMillis());
				TUNetworkQueue_Controller.addToEndOfQueue(new serverResponseRunnableClass(triggerID), TUNetworkQueue_Controller.ServerResponseTestTag);
				addedToQueue = true;
			}

			// True once addToEndOfQueue returns without throwing; the test itself runs later, on
			// the queue's schedule.
			success = addedToQueue;

		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Error occurred while doing QoS with. Had_TP?: " + throughput, e);

		}
		return success;
	}

	/**
	 * Queued task that runs a throughput test, together with the server response test, for the
	 * trigger passed in by RequestQoSData.
	 */
	public class throughputRunnableClass implements Runnable {

		/**
		 * Set by the constructor and forwarded to the test as its trigger.
		 */
		int trig = -1;

		throughputRunnableClass(int trig) {
			this.trig = trig;
		}

		public void run() {
			// An expired key skips the test entirely. The token check started by
			// checkDKTimeisExpired runs on its own.
			if (!checkDKTimeisExpired()) {
				// The configured test size is converted through its ordinal, so TTQoSTestSize must
				// list its sizes in the same order as the configuration's enum.
				TTQoSTestSize.TestSize myTestSize = TTQoSTestSize.TestSize.getTestSizeFromInt(TNAT_SDK_QOS_Configuration.getTestSize().ordinal());
				try {
					// The test is tagged with the primary key of the newest Connection row. A
					// result of 0 is replaced by 1.
					int CID = TUDBUtilityFunctions.getLastRecordPkey(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);

					if (CID == 0) {
						CID = 1;
					}

					// Starts the test only when the quota adjustment for this test size returns
					// true.
					boolean passesFilterAndQuota = TNAT_SDK_MonthlyCellQuota.adjustMonthlyQuotaForThroughputTest(TNAT_INTERNAL_Globals.getContext(), myTestSize);

					if (passesFilterAndQuota)
					{
						TTQoSSDK.startActiveThroughputandServerResponseTest(myTestSize, CID, trig);
					}

				} catch (TUException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					TNAT_SDK_Logger.e(TAG, " throughput test error ", e);

				}
			}
		}
	}

	/**
	 * Queued task that runs only a server response test, using the blocking start call.
	 */
	public class serverResponseRunnableClass implements Runnable {
		int trig = -1;

		serverResponseRunnableClass(int trig) {
			this.trig = trig;
		}

		public void run() {

			try {
				// Same key-expiry, connection-ID and quota sequence as the throughput runnable,
				// but here the expiry check sits inside the try block and the quota check takes no
				// test size.
				if (!checkDKTimeisExpired()) {
					int CID = TUDBUtilityFunctions.getLastRecordPkey(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);

					if (CID == 0) {
						CID = 1;
					}
					boolean passesFilterAndQuota = TNAT_SDK_MonthlyCellQuota.adjustMonthlyQuotaForSRTest(TNAT_INTERNAL_Globals.getContext());
					if (passesFilterAndQuota)
					{
						TTQoSSDK.startServerResponseTestBlocking(CID, trig);
					}

				}
			} catch (TUException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
				TNAT_SDK_Logger.e(TAG, " server Response Runnable error ", e);
			}
		}
	}

	/**
	 * Inserts up to the first 10 wifi scan results
	 *
	 * @param wifiscans scan results
	 * @param scts      creation date
	 * @param location  last known location
	 * @return true if success, false if failed
	 */
	protected boolean insertWifiData(List<ScanResult> wifiscans, long scts, String location) {
		// Writes at most the first 10 scan results, in list order. For example, 25 results give 10
		// rows and 3 results give 3. An empty list writes nothing and returns true.
		boolean success = false;
		try {
			int allowedAmount = 10;
			int availableAmount = wifiscans.size();

			if (availableAmount < allowedAmount) {
				allowedAmount = availableAmount;
			}

			/** Iterate through and only utilize the first 10 results */
			for (int i = 0; i < allowedAmount; ++i) {

				ScanResult scan = wifiscans.get(i);
				String BSSID = scan.BSSID;
				String SSID = scan.SSID;
				int RSSI = scan.level;
				int Freq = scan.frequency;

				// All rows from one scan share scts and location. BSSID, SSID, level, frequency
				// and capabilities come from each ScanResult.
				ContentValues myContentValues = TNAT_DBTABLE_WifiVisibility.createContentValues(scts, BSSID, SSID, RSSI, Freq, location, scan.capabilities);
				TNAT_DB_Helper.insertTitle(myContentValues, TNAT_DBTABLE_WifiVisibility.DATABASE_TABLE, "TNAT_DBTABLE_WifiVisibility");
			}

			// A throw during any insert leaves the earlier rows in place and returns false.
			success = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Could not insert Wifi items into DB", e);
		}

		return success;
	}
}
