package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.applicationdata.TUApplicationDataUsage;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityReceiver;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.deviceinformation.TUDeviceBatteryReceiver;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.UpdateManagerFactory;
import com.pritavex.utilities.export.TUExportDB;
import com.pritavex.utilities.logger.TULog;
import com.pritavex.utilities.logger.TULogger;
import com.pritavex.utilities.logger.TULoggerConfig;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;
import com.pritavex.utilities.push.TUPushFactory;
import com.pritavex.utilities.screen.TUScreenInteraction;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The lowest level of the SDK. Contains the actual implementations of the SDK public functionality
 * and the local static fields used by the SDK internally. These methods are not intended for direct
 * access by clients.
 */
class TNAT_SDK_Helper {
	private static final String TAG = "AutomatedCollection";
	protected static boolean needToCloseOffApplicationData = false;
	protected static boolean haltQoSInserts = false;
	static int timerIterationCounter = 0;
	static boolean previousFail = false;
	private static TU_PhoneStateListener phoneListener = new TU_PhoneStateListener();
	private static String oldToken = null;
	private static boolean receiversRegistered = false;
	private static boolean tokenCheckCompleteReceiverIsRegistered = false;
	private static boolean dscRefreshReceiverIsRegistered = false;
	private static boolean exportCompleteIsRegistered = false;
	private static boolean qoSUpdateIsRegistered = false;
	private static boolean connectivityReceiverIsRegistered = false;
	private static long lastPassiveTestInsertTimeInMillis = 0;
	private static int retryQoS = 0;
	private static boolean inService = false;
	private static boolean firstConnectivityBroadcastSeen = false;

	/**
	 * Bundle keys returned by shouldCheckToken.
	 */
	protected static String SHOULD_CHECK = "TNAT: SHOULD_CHECK";
	protected static String SHOULD_SHUTDOWN = "TNAT: SHOULD_SHUTDOWN";

	/**
	 * Ticks once per second. Each tick runs at most one scan, chosen by timerIterationCounter
	 * modulo the configured frequencies, which count ticks. Example: throughput 60 and server
	 * response 10 run throughput at 0, 60, 120 and server response at 10 to 50. At a common
	 * multiple, throughput wins.
	 */
	private static void activeScan(final boolean shouldDoTPTest, final boolean shouldDoSRTest, long initialDelay) {
		TNAT_INTERNAL_Globals.getNetworkTestTimer().scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					// The counter resets one step before Integer.MAX_VALUE, so the increment never
					// wraps to a negative value. A negative value would break the "% frequency ==
					// 0" checks.
					if (timerIterationCounter == Integer.MAX_VALUE - 1) {
						timerIterationCounter = 0; // reset the counter before it overflows
					}
					if (shouldDoTPTest) {
						// A frequency of 0 makes % throw ArithmeticException. The catch below logs
						// it, and this tick does not advance the counter.
						if (timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency == 0) {
							// run throughput
							TNAT_SDK_Helper.runScan(true, 0L, TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer);
						} else if (shouldDoSRTest) {
							if (timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency == 0) {
								// run server response
								TNAT_SDK_Helper.runScan(false, 0L, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer);
							}
						}
					} else {
						if (shouldDoSRTest) {
							if (timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency == 0) {
								// run server response
								TNAT_SDK_Helper.runScan(false, 0L, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer);
							}
						}
					}
					timerIterationCounter++;
				} catch (Exception e) {
					TNAT_SDK_Logger.e(TAG, "Error inside data collection loop", e);
				}
			}
		}, initialDelay, 1000); // Executes every second
	}

	private static void activitePeriodicTests(TNAT_SDK_TEST_TRIGGER_ENUM trigger, long connectionTime) {
		boolean doInitialSetupDelay = false;
		
		// These triggers start a throughput scan at once on the calling thread, before the timer
		// is scheduled.
		if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart) || trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.OnExport) || trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange) || trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
			// start an immediate scan without caring for throughput frequency
			// handling, then account for that test
			// in the input frequency of the server response scan
			TNAT_SDK_Helper.runScan(true, connectionTime, trigger);
			doInitialSetupDelay = true;
		}

		boolean shouldDoThroughputTest = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicThroughputTest;
		boolean shouldDoServerResponseTest = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicServerResponse;

		if (shouldDoThroughputTest || shouldDoServerResponseTest) {
			long initialDelay = 0;
			// The immediate scan above already covers this moment, so the first tick waits for the
			// smaller of the two frequencies. Example: server response 10 and throughput 60 give
			// 10 * 1000 = 10000 ms. The first tick sees counter 0, a multiple of every frequency.
			if (doInitialSetupDelay) {
				// setup timer
				if (TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency < TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency) {
					initialDelay = TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency * 1000L; // convert to milliseconds
				} else {
					initialDelay = TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency * 1000L; // convert to milliseconds
				}
			}
			activeScan(shouldDoThroughputTest, shouldDoServerResponseTest, initialDelay);
		}
	}

	/**
	 * An empty or missing stored ID is replaced with the current device ID. The global identifier
	 * is set only if that database update succeeded.
	 */
	protected static boolean checkDeviceIDisProper() {
		String deviceIDFromDB = TNAT_DBTABLE_Device.getDeviceIDFromDB();
		boolean properID = false;
		if (deviceIDFromDB != null && !deviceIDFromDB.equals("")) {
			properID = true;
		} else {
			String newDeviceID = TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext());
			properID = TNAT_DBTABLE_Device.updateDeviceID(newDeviceID);
			if (properID) {
				TNAT_INTERNAL_Globals.setDeviceIdentifier(newDeviceID);
			}
		}
		return properID;
	}

	/**
	 * A new connection row is written when startOfConnection is true or the connection table is
	 * empty. App usage deltas are reset and the previous connection's end time is updated before
	 * the insert.
	 */
	protected static synchronized boolean checkIfShouldInsertConnectionInfo(long currentTimeInSeconds, boolean startOfConnection, boolean setECTS) {
		boolean insertedConnectionInfo = false;
		TNAT_SDK_Logger.i(TAG, "check if should insert connection  info FromConnectionChange   " + startOfConnection);
		if (startOfConnection || TNAT_DB_UtilityFunctions.isConnectionDBEmpty()) {
			// Insert current connection information
			TNAT_INTERNAL_Globals.setConnectionContainer(TNAT_DB_InsertDataHelper.insertConnectionDataToObject(currentTimeInSeconds));
			resetApplicationBasedDeltas();
			TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(currentTimeInSeconds, setECTS);
			TNAT_DB_InsertDataHelper.insertConnectionData(TNAT_INTERNAL_Globals.getConnectionContainer(), currentTimeInSeconds);
			insertedConnectionInfo = true;
		}

		return insertedConnectionInfo;
	}

	/**
	 * Outside an insert, the device table is trimmed back to one row by deleting the last row.
	 */
	protected static synchronized void checkIfShouldInsertDeviceInfo(long currentTimeInSeconds, boolean startOfConnection) {
		boolean dbIsEmpty = TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Device.DATABASE_TABLE);
		TNAT_SDK_Logger.i(TAG, "check if should insert device info   ");
		if (dbIsEmpty || startOfConnection) {
			String deviceID = TNAT_INTERNAL_Globals.getDeviceID();
			if (deviceID == null || deviceID.equals("")) {
				TNAT_INTERNAL_Globals.setDeviceIdentifier(TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext()));
			}
			TNAT_DB_InsertDataHelper.insertDeviceData(TNAT_INTERNAL_Globals.getDeviceID(), currentTimeInSeconds);
		} else {
			int numberOfDeviceRows = TNAT_DB_UtilityFunctions.getRowCountForTable(TNAT_DBTABLE_Device.DATABASE_TABLE);

			if (numberOfDeviceRows > 1) {
				TNAT_DB_UtilityFunctions.deleteLastTableRow(TNAT_DBTABLE_Device.DATABASE_TABLE);
			}
		}
	}

	/**
	 * Brings the two SDKs into step: the QoS context is adopted, or the QoS SDK is initialized
	 * from NAT's token. Throws only when neither SDK is initialized; when both are, nothing
	 * changes.
	 */
	protected static void checkInitialization() throws TUException {
		String logOutput = "Initialization Check: ";
		if (TTQoSSDK.isInitialized() && !TNAT_INTERNAL_Globals.isInitialized()) {
			// QOS SDK was initialized, NAT was not
			TNAT_INTERNAL_Globals.setContext(TTQoSSDK.getContext());
			TNAT_INTERNAL_Globals.setisInitialized(true);
			logOutput += "passed";
		} else if (TNAT_INTERNAL_Globals.isInitialized() && !TTQoSSDK.isInitialized()) {
			// NAT was initialized, QOS SDK was not
			TTQoSSDK.initialize(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getDeploymentToken());
			logOutput += "passed";
		} else if (!TNAT_INTERNAL_Globals.isInitialized() && !TTQoSSDK.isInitialized()) {
			// NAT was not initialized, QOS SDK was not
			new TUException("Initialization Exception. Please initialize the SDK.").getException();
			logOutput += "failed";
			throw new TUException("Initialization Exception");
		}
		TNAT_SDK_Logger.i(TAG, logOutput);
	}

	public static void checkRegistration() throws TUException {
		if (!TNAT_INTERNAL_Globals.isRegistered()) {
			throw new TUException("This device is currently not registered. Please register the SDK using the API call provided to continue.");
		}
	}

	/**
	 * After clearing, the tables are empty, so both check methods insert fresh device and
	 * connection rows even with false flags.
	 */
	public static void clearLogs() {
		TNAT_SDK_Logger.i(TAG, "   clear logs   ");
		TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true, false);
		long currentTimeInSeconds = System.currentTimeMillis() / 1000L;
		TNAT_SDK_Helper.checkIfShouldInsertDeviceInfo(currentTimeInSeconds, false);
		TNAT_SDK_Helper.checkIfShouldInsertConnectionInfo(currentTimeInSeconds, false, false);
		resetApplicationBasedDeltas();
	}

	private static void enableTelephonyManager() {
		if (TNAT_INTERNAL_Globals.getTelephonyManager() == null) {
			TNAT_SDK_Logger.i(TAG, "enable  Telephony manager  ");
			TU_PhoneStateListener.enableTelephonyManager(TNAT_INTERNAL_Globals.getContext());
			TNAT_INTERNAL_Globals.setTelephonyManager(TU_PhoneStateListener.getTelephonyManager());
		}
	}

	private static void enableWifiManager() {
		if (TNAT_INTERNAL_Globals.getWifiManager() == null) {
			TNAT_SDK_Logger.i(TAG, "enable  wifi  manager  ");
			TNAT_INTERNAL_Globals.setWifiManager((WifiManager) TNAT_INTERNAL_Globals.getContext().getSystemService(Context.WIFI_SERVICE));
		}
	}

	protected static boolean expirationTimePassed(Context context, long timeInMilliseconds) {
		boolean expirationTimePassed = false;
		if (timeInMilliseconds > getDKExpiryTimeInMilliseconds(context)) {
			expirationTimePassed = true;
		}

		return expirationTimePassed;
	}

	/**
	 * Returns true once an export has been queued or started, not when it has finished. Completion
	 * is reported through exportCompleted.
	 */
	protected static synchronized boolean exportDB(boolean force, boolean setECTS) throws TUException {
		boolean exportWasSuccessful = false;
		try {
			boolean performExport = TNAT_SDK_Helper.shouldExport(force);
			
			if (performExport) {
				TNAT_SDK_Logger.i("AutomatedCollectionexportDb()", "performExport: " + performExport);
				long currentTime = System.currentTimeMillis();
				if (TNAT_DB_UtilityFunctions.getRowCountForTable(TNAT_DBTABLE_Device.DATABASE_TABLE) > 1) {
					TNAT_DB_UtilityFunctions.deleteLastTableRow(TNAT_DBTABLE_Device.DATABASE_TABLE);
				}
				TNAT_SDK_Logger.i("AutomatedCollectionexportDb()", "Calling TUExport now");
				// While running, the export goes through the network queue so it is ordered with
				// throughput and server response tests. When stopped, it runs inline here.
				if (TNAT_INTERNAL_Globals.isRunning()) {
					TNAT_SDK_Logger.i(TAG, "Adding to Queue: Export Database at time: " + System.currentTimeMillis());
					TUNetworkQueue_Controller.addToEndOfQueue(new TNAT_SDK_ExportHelper(force, setECTS), TUNetworkQueue_Controller.ExportDBDataTag);
				} else {
					// Order matters: the final passive row is written before the upload time and
					// connection end times are stamped, and those come before the database is
					// exported.
					TNAT_SDK_Helper.insertPassiveTestQoSandAppData(currentTime, false, true, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnExport, true);
					TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(currentTime / 1000L);
					TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(currentTime / 1000L, setECTS);
					TUExportDB.exportDatabase(TNAT_INTERNAL_Globals.getContext(), TNAT_DB_Tables.DATABASE_NAME, TNAT_INTERNAL_Globals.getDbInstance(), TNAT_INTERNAL_Globals.getDeploymentToken(), "", false, setECTS);
				}
				TNAT_SDK_Logger.i("AutomatedCollectionexportDb()", "Called TUExport");
				exportWasSuccessful = true;
			} else {
				TNAT_SDK_Logger.i("AutomatedCollectionexportDb()", "Export request was rejected");
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e("AutomatedCollectionexportDb()", "Something happened", e);
			exportWasSuccessful = false;
		}
		return exportWasSuccessful;
	}

	/**
	 * Does nothing while the kill flag is set. Otherwise it asks the server to validate the token,
	 * finishing in tokenCheckCompleteReceiver, or, for a library already initialized in this
	 * process whose token needs no check, starts directly.
	 */
	private static void fullInitialize(String deploymentToken, Application app, boolean initializingFromService, boolean initializeFromStart) throws TUException {
		TNAT_INTERNAL_Globals.setApplicationReference(app);
		if (!TNAT_INTERNAL_Preference.getKillFlag(app.getApplicationContext())) {// do
																					// not
																					// initialize
			// if the flag is true.
			TUUtilityFunctions.checkAllPermissionStrings(app.getApplicationContext(), TNAT_SDK_SystemConfiguration.getAllRequiredPermissions());

			// This is a new init, reset the flag to say that the app is in the
			// foreground.
			TNAT_SDK_BackgroundCheck.setAppInBackgroundFlag(false); // reset the
																	// flag

			// Before initializeContainers with the new init information we need
			// to receive the callback to have access
			// to all of the information for the SDK.
			registerDKValidationCompleteReceiver(app.getApplicationContext());

			oldToken = TUConfiguration.getValueFromPreferenceKey(app.getApplicationContext(), "DeploymentKey");
			Bundle checkToken = TNAT_SDK_Helper.shouldCheckToken(TNAT_INTERNAL_Globals.getApplicationReference(), deploymentToken);
			if (checkToken.getBoolean(SHOULD_CHECK) || !TNAT_INTERNAL_Globals.isInitialized()) {
				TURegistration.isTokenValidNonBlocking(app, deploymentToken, initializingFromService, initializeFromStart, true);
			} else {
				TNAT_SDK_Helper.start(true, false);
			}

		}
	}

	public static void fullStop() throws TUException {
		TNAT_SDK_BackgroundCheck.unRegisterSDKInApplication(TNAT_INTERNAL_Globals.getApplicationReference());
		TNAT_SDK_Helper.stop(false);
	}

	/**
	 * Utility function to see the time until the DK expires.
	 * 
	 * @param context
	 * @return the deploymentkey expiration time in milliseconds
	 */
	protected static long getDKExpiryTimeInMilliseconds(Context context) {
		long expirationTimeInSeconds = TURegistration.getDeploymentKeyExpirationTimeInSeconds(context);
		// Seconds to milliseconds in long arithmetic, e.g. 1700000000 becomes 1700000000000.
		long expirationTimeInmilliseconds = 1L * expirationTimeInSeconds * 1000L;
		return expirationTimeInmilliseconds;
	}

	/**
	 * connectionTime is in seconds. Exceptions are swallowed without logging.
	 */
	public static void handleConnectivityChangeEvent(long connectionTime, TUConnectivityState connType) {
		long connectionTimeInMilliseconds = connectionTime * 1000L;
		try {
			TNAT_SDK_Helper.insertPassiveTestQoSandAppData(connectionTimeInMilliseconds, false, true, false, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange, true);
			// Resets the application data usage tracking
			TNAT_SDK_Helper.resetApplicationBasedDeltas();
			if (connType == TUConnectivityState.Wifi || connType == TUConnectivityState.WifiRoaming) {
				if (TNAT_INTERNAL_Preference.getPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext())) {
					TNAT_SDK_Helper.exportDB(false, false);
				}
			}

			TNAT_SDK_Logger.i(TAG, "Connectivity Change broadcast received");
			if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnConnectivityChange) {
				// Restart scan timers
				TNAT_SDK_Helper.resetandRestartPeriodicNetworkTests(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange, connectionTime);
			} else {
				TNAT_SDK_Helper.checkIfShouldInsertDeviceInfo(connectionTime, false);
				TNAT_SDK_Helper.checkIfShouldInsertConnectionInfo(connectionTime, true, false);
			}
		} catch (Exception e) {
		}
	}

	public static void handleConnectivityChangeEvent(Intent intent) {
		try {
			Bundle data = intent.getExtras();
			// Missing extras default to time 0 and type representation 0.
			long connectionTime = data.getLong(TUSDKCallbacks.getConnectivityChangedTime_Extra(), 0L);
			int connectionTypeRaw = data.getInt(TUSDKCallbacks.getConnectivityChangedType_Extra(), 0);
			TUConnectivityState connectionType = TUConnectivityState.fromRepNumber(connectionTypeRaw);

			TNAT_SDK_Helper.handleConnectivityChangeEvent(connectionTime, connectionType);
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190, TAG, "Error in Connectivity Receiver", e);
		}
	}

	/**
	 * Primary SDK integration with Application Token.
	 */
	protected static void initializeRunningInMainActivity(String deploymentToken, Application app) throws TUException {
		fullInitialize(deploymentToken, app, false, true);
		inService = false;
	}

	/**
	 * Integration with Application Token designed to be called from a service.
	 * 
	 * @param deploymentToken
	 *            the deployment token
	 */
	protected static void initializeRunningInService(String deploymentToken, Application app) throws TUException {
		fullInitialize(deploymentToken, app, true, true);
		inService = true;
	}

	/**
	 * currentTime is in milliseconds and is stored as seconds, e.g. 1500999 becomes 1500. A row is
	 * written only when currentTime is strictly later than the previous insert, so two calls in
	 * the same millisecond write one row. The timestamp is recorded before the insert.
	 */
	protected static void insertPassiveTestQoSandAppData(long currentTime, boolean terminatingOldConnection, boolean insertFlag, boolean updateConnectionFromExport, TNAT_SDK_TEST_TRIGGER_ENUM trigger, boolean updateLastConnECTS) {
		TNAT_SDK_Logger.i(TAG, "insert QOS and app data usage" + "+ testPassed " + insertFlag + " about to input passive row if able");
		if (TNAT_SDK_NetworkFilter.passesNetworkTestFilter(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_NetworkFilter.NetworkTestTypeTag.PassiveTAG)) {
			if (TNAT_SDK_Helper.isConnectionTheSame()) {
				if (currentTime > lastPassiveTestInsertTimeInMillis) {
					lastPassiveTestInsertTimeInMillis = currentTime;
					long endRXByte = TrafficStats.getTotalRxBytes();
					long endTXByte = TrafficStats.getTotalTxBytes();
					long endRXPacket = TrafficStats.getTotalRxPackets();
					long endTXPacket = TrafficStats.getTotalTxPackets();
					int connectionID = TNAT_SDK_Helper.returnConnectionID();
					TNAT_SDK_QoS_Result_Container qosDataToInsert = new TNAT_SDK_QoS_Result_Container(connectionID, terminatingOldConnection, currentTime / 1000, currentTime / 1000, insertFlag, endTXByte, endRXByte, endTXPacket, endRXPacket, trigger.getValue());
					TNAT_DB_InsertDataHelper.insertQoSData(qosDataToInsert, true, updateConnectionFromExport, updateLastConnECTS);
					if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingApplicationDataUsage) {
						TNAT_DB_InsertDataHelper.insertAppDataUsageData(connectionID, updateConnectionFromExport, updateLastConnECTS);
					}
					TNAT_SDK_NetworkFilter.setLastTestTime(TNAT_INTERNAL_Globals.getContext(), currentTime / 1000L, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.PassiveTAG);
				}
			}
		}
	}

	/**
	 * Returns true when the last stored connection could not be read (no SUCCESS), so an empty
	 * table never counts as a change. On Wi-Fi the BSSIDs are compared. On mobile the result is
	 * false only if the stored cell ID is the "test not performed" code. With neither, it is true
	 * only if both stored values are that code.
	 */
	private static boolean isConnectionTheSame() {
		Bundle lastConnInfo = TNAT_DBTABLE_Connection.getLastConnectionInformation();
		boolean isTheSame = true;
		if (lastConnInfo.getBoolean("SUCCESS")) {
			String pastConnBSSID = lastConnInfo.getString("BSSID");
			String pastConnCellID = lastConnInfo.getString("CID");
			if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext())) {
				// On Wi-Fi
				String currentBssid = TUConnectionInformation.getDeviceBssid(TNAT_INTERNAL_Globals.getContext());
				if (!currentBssid.equals(pastConnBSSID)) {
					// BSSIDs do not match
					isTheSame = false;
				}
			} else if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
				// On cellular connection
				if (pastConnCellID.equals(String.valueOf(TUException.getDefaultTestNotPerformedCode()))) {
					isTheSame = false; // The last connection has no cell ID.
				}
			} else {
				if (pastConnBSSID.equals(String.valueOf(TUException.getDefaultTestNotPerformedCode())) && pastConnCellID.equals(String.valueOf(TUException.getDefaultTestNotPerformedCode()))) {
					// either non-initialized (they match) or deliberately empty
				} else {
					isTheSame = false;
				}
			}
		}
		return isTheSame;
	}

	/**
	 * Decides whether a QoS result is kept. currentTime and every stored timestamp are in seconds.
	 * It rejects a result when there is no connection, when the result is older than the
	 * connection start, or when it is not strictly after the last QoS test. It also rejects a test
	 * of the same trigger type that comes sooner than that type's frequency.
	 */
	private static boolean passesQoSSanityFilter(long currentTime, int testType) {
		boolean passesTheFilter = false;
		
		long startOfConnection = TNAT_DBTABLE_Connection.getStartOfConnectionTimestamp();
		if (startOfConnection == TUException.getDefaultErrorCode()) {
			//Can not do a test when there is no current connection information.
			return passesTheFilter;
		}
		if (currentTime < startOfConnection) {
			//if current time is before the start of the current Connection, disregard.
			return passesTheFilter;
		}
		
		long lastQoSTestTime = TNAT_DBTABLE_QoS.getStartOfLastQoSTestTimestamp(); //UnixTime
		if (lastQoSTestTime == TUException.getDefaultErrorCode()) {
			//There's no need to check anything like intervals, is there hasn't been a test, always pass.
			passesTheFilter = true;
			return passesTheFilter;
		}
		if (currentTime <= lastQoSTestTime) {
			//if current time is in the past, do not do this test. Equality is not allowed.
			return passesTheFilter;
		}
		//see if /how much time has passed since the last QoS TEST
		//get the last QoS TEST type as int (actual test type from TNAT_SDK_TEST_TRIGGER_ENUM)
		int lastQoSTestType = TNAT_DBTABLE_QoS.getLastQoSTestTrigger();
		if (lastQoSTestType == -1) {
			//There's no need to check anything like intervals, is there hasn't been a test, always pass.
			passesTheFilter = true;
			return passesTheFilter;
		}
		TNAT_SDK_TEST_TRIGGER_ENUM typeOfLastTest = TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(lastQoSTestType);
		TNAT_SDK_TEST_TRIGGER_ENUM typeOfThisTest = TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(testType);
		if (typeOfLastTest.equals(typeOfThisTest)) {
			//if the type of test is different (say the last test was a passive test and this one is a throughput) then it passes
			long testFrequency = 0;
			switch (typeOfThisTest) {
				case OnServerResponseTimer:
					testFrequency = TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency;
					break;
				case OnThroughputTimer:
					testFrequency = TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency;
					break;
				case LocationChange:
					testFrequency = TNAT_INTERNAL_Globals.getConfiguration().locationUpdateTime;
					break;
				default:
					break;
			}
			// Example: server response frequency 10, last test at 1000, now 1005 gives a diff of 5
			// < 10, so it is rejected; now 1010 passes. Triggers that fall to the default case
			// keep frequency 0 and pass, because a diff of 0 was already rejected above.
			long timeDiffBetweenNowAndLastTest = currentTime - lastQoSTestTime;
			if ((timeDiffBetweenNowAndLastTest < testFrequency) || (timeDiffBetweenNowAndLastTest == 0)) { 
				//if the time since the last test is not at least as long as the interval between tests, fail. The test CANNOT happen this soon.
				return passesTheFilter;
			}
		}
		//the default state for this filter is to pass tests. Only conditions where a test is CLEARLY unnecessary will cause that to fail.
		passesTheFilter = true;
		return passesTheFilter;
	}

	/**
	 * The TTObject is built once and cached. The first call constructs it, and it hands itself to
	 * the callback once filled. Later calls get the cached object at once; their flags are ignored.
	 */
	public static void prepareTutelaObject(TTObjectInterface.TTObjectCallback callback, TTObjectFieldFlags... flags) throws TUException {
		if (callback == null) {
			throw new TUException("Null Listener Exception. Please provide a listener.");
		}
		if (ttObject != null) {
			callback.preparedTutelaObject(ttObject);
		} else {
			ttObject = new TTObject(TNAT_INTERNAL_Globals.getContext(), callback, flags);
		}
	}

	private static TTObject ttObject = null;

	/**
	 * does the preparation for doing the test collection
	 * 
	 * @param doingThroughputTest
	 *            true if the method should do throughput, false if it should do server response
	 * @param connectionTimestampSecs
	 *            timestamp for the connection time, in seconds NOT MILLISECONDS
	 */
	protected static synchronized void processConnection(boolean doingThroughputTest, long connectionTimestampSecs, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
		TNAT_SDK_Logger.i("Processing Connection", "Do TP: " + doingThroughputTest + ", Trigger: " + trigger.toString());
		try {
			TNAT_SDK_Logger.i(TAG, "Processing the current connection");
			// Work proceeds only when checkFileSizeLimitReached returns true; otherwise the whole
			// call does nothing.
			if (TUDBUtilityFunctions.checkFileSizeLimitReached(TNAT_INTERNAL_Globals.getContext(), TNAT_DB_Tables.DATABASE_NAME, TNAT_INTERNAL_Globals.getDBUtilities())) {
				long currentTimeInSeconds = System.currentTimeMillis() / 1000L;
				if (connectionTimestampSecs == 0) {
					connectionTimestampSecs = currentTimeInSeconds;
				}
				TNAT_SDK_Helper.checkIfShouldInsertDeviceInfo(currentTimeInSeconds, false);
				boolean insertNewConnection = trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange);
				boolean connectionTheSame = insertNewConnection;
				// Any trigger other than ConnectionChange has to confirm the connection first.
				// Three mismatches in a row each return without a test, incrementing retryQoS
				// 0→1→2→3. The fourth mismatch forces a new connection record. retryQoS goes back
				// to 0 on a match or after that forced insert.
				if (!connectionTheSame) {
					int maxfails = 3;
					connectionTheSame = isConnectionTheSame();
					if (!connectionTheSame) {
						// it's suspiciously changed. We should retry a few times to
						// be sure that it changed.
						if (retryQoS < maxfails) {
							retryQoS++;
							return;
						} else {
							insertNewConnection = true;
						}
					}
					retryQoS = 0;
				}
				TNAT_SDK_Helper.checkIfShouldInsertConnectionInfo(connectionTimestampSecs, insertNewConnection, trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart));
				TNAT_SDK_Helper.runActualQosTests(new TNAT_DB_InsertDataHelper(), doingThroughputTest, trigger);
				String connType = "Unknown Connection";
				if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext())) {
					connType = "Wifi AP";
				} else if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
					connType = "Mobile AP";
				}
				TNAT_SDK_Logger.i(TAG, connType + " : connection processed");
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190, TAG, "Error in processConnection()" + e.getMessage(), e);
		}
	}

	private static void registerDKValidationCompleteReceiver(Context context) {
		if (!tokenCheckCompleteReceiverIsRegistered) {
			IntentFilter intentFilter = new IntentFilter(TUSDKCallbacks.getDKValidationCompleteAction());
			LocalBroadcastManager.getInstance(context).registerReceiver(tokenCheckCompleteReceiver, intentFilter);
			tokenCheckCompleteReceiverIsRegistered = true;
		}
	}

	private static void registerDscRefreshReceiver() {
		if (!dscRefreshReceiverIsRegistered) {
			IntentFilter intentFilter = new IntentFilter("TU: Configuration_Refreshed");
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(dscRefreshReceiver, intentFilter);
			dscRefreshReceiverIsRegistered = true;
		}
	}

	private static void registerExportCompleteReceiver() {
		if (!exportCompleteIsRegistered) {
			TNAT_SDK_Logger.i(TAG, "register Export Complete Receiver");
			IntentFilter intentFilter = new IntentFilter(TUSDKCallbacks.getExportComplete_Action());
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(exportCompleted, intentFilter);
			exportCompleteIsRegistered = true;
		}
	}

	private static void registerReceivers() {
		try {
			TNAT_SDK_Logger.i(TAG, "register receivers ");
			registerExportCompleteReceiver();

			if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingWifiScans) {
				IntentFilter wifiFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				TNAT_INTERNAL_Globals.getContext().registerReceiver(TNAT_INTERNAL_Globals.getWifireceiver(), wifiFilter);
			}

			if (!connectivityReceiverIsRegistered) {
				IntentFilter intentFilter = new IntentFilter(TUSDKCallbacks.getConnectivityChanged_Action());
				LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(connectivityReceiver, intentFilter);
				connectivityReceiverIsRegistered = true;
			}

			TUDeviceBatteryReceiver.setUpDeviceBatteryReceiver(TNAT_INTERNAL_Globals.getContext());
			TUConnectivityReceiver.setUpConnectivityReceiver(TNAT_INTERNAL_Globals.getContext());

			registerDscRefreshReceiver();

			receiversRegistered = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190, TAG, "Error in registerReceivers()", e);
		}
	}

	protected static void resetApplicationBasedDeltas() {
		TNAT_SDK_Logger.i(TAG, "  reset Application Based Deltas  ");
		TUApplicationDataUsage.resetActivityTracking();
		TUApplicationDataUsage.getActivityInformation(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer replaces it. A null
	 * timer is left null.
	 */
	private static void resetExportTimer() {
		if (TNAT_INTERNAL_Globals.getExportTimer() != null) {
			TNAT_INTERNAL_Globals.getExportTimer().cancel();
			TNAT_INTERNAL_Globals.getExportTimer().purge();
			TNAT_INTERNAL_Globals.setExportTimer(new Timer());
		}
	}

	/**
	 * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer replaces it. A null
	 * timer is left null.
	 */
	private static void resetNetworkTestTimer() {
		if (TNAT_INTERNAL_Globals.getNetworkTestTimer() != null) {
			TNAT_INTERNAL_Globals.getNetworkTestTimer().cancel();
			TNAT_INTERNAL_Globals.getNetworkTestTimer().purge(); // Purge the
																	// canceled
																	// timer tasks
			TNAT_INTERNAL_Globals.setNetworkTestTimer(new Timer());
		}
	}

	/**
	 * The counter restarts at 0, so the next schedule starts from a tick that is a multiple of
	 * every frequency.
	 */
	private static void resetPeriodicNetworkTestTimers() {
		timerIterationCounter = 0; // reset the counter to its initial state
		resetNetworkTestTimer();
	}

	/**
	 * cancels all currently-running timers and then runs a new round of tests.
	 * 
	 * @param trigger
	 *            tag that defines what event triggered this test
	 * @param connectionTime
	 *            the unix timestamp of the last connection in seconds
	 */
	protected static void resetandRestartPeriodicNetworkTests(TNAT_SDK_TEST_TRIGGER_ENUM trigger, long connectionTime) {
		try {
			if (TNAT_INTERNAL_Globals.isRunning()) {
				TNAT_SDK_Logger.i(TAG, "Resetting timers and execution loop. Likely from connection change.");
				TNAT_SDK_Helper.resetPeriodicNetworkTestTimers();
				TNAT_SDK_Helper.activitePeriodicTests(trigger, connectionTime);
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190, TAG, "Error in resetandRestart()", e);
		}
	}

	/**
	 * Acts only when the app was flagged as in the background; it clears the flag first.
	 */
	public static void resumeOperations(Context context, String token) throws TUException {
		TNAT_SDK_Logger.i(TAG, "resuming an activity with resumeOperations Method  ");

		if (TNAT_SDK_BackgroundCheck.isAppinBackgroundFlagSet()) {
			TNAT_SDK_BackgroundCheck.setAppInBackgroundFlag(false);

			boolean sdkIsInitialized = false;
			try {
				TNAT_SDK_Helper.checkInitialization();
				sdkIsInitialized = true;
			} catch (TUException e) {
			}
			if (!sdkIsInitialized) { // Uninitialized path
				boolean initializingFromService = TNAT_INTERNAL_Globals.isRunningServiceIntegration();
				TNAT_SDK_Helper.fullInitialize(token, TNAT_INTERNAL_Globals.getApplicationReference(), initializingFromService, true);
			} else {// Initialized path.
				Bundle checkToken = TNAT_SDK_Helper.shouldCheckToken(TNAT_INTERNAL_Globals.getApplicationReference(), token);
				if (checkToken.getBoolean(SHOULD_CHECK)) {
					TNAT_SDK_Helper.registerDKValidationCompleteReceiver(context);
					TURegistration.isTokenValidNonBlocking(TNAT_INTERNAL_Globals.getApplicationReference(), token, TNAT_INTERNAL_Globals.isRunningServiceIntegration(), false, true);
				} else if (checkToken.getBoolean(SHOULD_SHUTDOWN)) {
					boolean fromRevoke = false;
					TNAT_SDK_Helper.stop(fromRevoke);
					TNAT_SDK_Helper.uninitializeSDK();
					TNAT_SDK_Helper.sendInitializationCompleteBroadcast(context, false);
				} else {
					boolean isalreadyrunning = TNAT_INTERNAL_Globals.isRunningServiceIntegration();
					if (isalreadyrunning || TNAT_INTERNAL_Globals.isRunning()) {
						// Nothing
					} else {
						boolean updateDue = false;
						TNAT_SDK_Helper.start(true, updateDue);
					}

				}
			}
		}
	}

	/**
	 * Ensures a connection row exists first. -1 means no connection is known. A row inserted by
	 * this call gives that row's ID. A database ID of -1 or 0 falls back to the last known ID held
	 * in globals.
	 */
	private static synchronized int returnConnectionID() {

		long currentTimeInSec = System.currentTimeMillis() / 1000L;

		boolean shouldInsertConnectionInfoFlag = checkIfShouldInsertConnectionInfo(currentTimeInSec, false, false);
		int lastKnownConnID = TNAT_INTERNAL_Globals.getLastKnownConnectionId();
		int lastConnIDFromDB = TNAT_DBTABLE_Connection.getLastConnectionID();
		int connectionID = -1; //default error value.
		
		if (lastKnownConnID != lastConnIDFromDB) {
			TNAT_SDK_Logger.i(TAG, "LastKnown ConnID returned: " + lastKnownConnID + ". Last connID from db returned: " + lastConnIDFromDB);
		}
		
		if (lastKnownConnID == -1 && lastConnIDFromDB == -1 && !shouldInsertConnectionInfoFlag) {
			connectionID = -1; // no connection is known
		} else if (shouldInsertConnectionInfoFlag) {
			// A new connection record was just inserted; its insertion recorded its id.
			connectionID = lastKnownConnID;
		} else if (lastConnIDFromDB == -1 || lastConnIDFromDB == 0) {
			//If there is NO CONNECTION ID CURRENTLY EXISTING IN THE DB (or it was erroneously set to 0),
			//use the last known connID.
			connectionID = lastKnownConnID;
		} else {
			connectionID = lastConnIDFromDB;
		}
		return connectionID;
	}

	private static synchronized void runActualQosTests(TNAT_DB_InsertDataHelper doQosTask, boolean doingThroughputTest, TNAT_SDK_TEST_TRIGGER_ENUM reasonForRun) {
		boolean onWifi = TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext());
		boolean onMobile = TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());
		boolean passiveModeEnabled = TNAT_INTERNAL_Globals.getConfiguration().enablePassiveMode;
		TNAT_SDK_Logger.i(TAG, "run actual QOS tests: " + " inPassiveMode " + passiveModeEnabled + "Trigger: " + reasonForRun.toString() + " Do TP: " + doingThroughputTest);
		if (reasonForRun.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
			if (!TNAT_SDK_NetworkFilter.passesNetworkLocationTestFilter(TNAT_INTERNAL_Globals.getContext(), doingThroughputTest)) {
				// test has failed and should be dropped, just get out of
				// here.
				return;
			}
		}

		if (!passiveModeEnabled) {
			// If passive mode is not enabled
			if (onWifi) {
				doQosTask.RequestQoSData(doingThroughputTest, reasonForRun.getValue());
			} else if (onMobile) {
				if (reasonForRun.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange)) {
					if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnConnectivityChange) {
						TNAT_SDK_Helper.runMobileTest(doQosTask, doingThroughputTest, reasonForRun);
					}
				} else if (reasonForRun.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
					if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnLocationChange) {
						TNAT_SDK_Helper.runMobileTest(doQosTask, doingThroughputTest, reasonForRun);
					}
				} else {
					TNAT_SDK_Helper.runMobileTest(doQosTask, doingThroughputTest, reasonForRun);
				}
			} else {
				// not on wifi or cellular
				TNAT_SDK_Helper.insertPassiveTestQoSandAppData(System.currentTimeMillis(), false, false, false, reasonForRun, true);
			}
		} else {
			TNAT_SDK_Helper.insertPassiveTestQoSandAppData(System.currentTimeMillis(), false, false, false, reasonForRun, true);
		}
	}

	private static boolean runMobileTest(TNAT_DB_InsertDataHelper dbInsertHelper, boolean doingThroughputTest, TNAT_SDK_TEST_TRIGGER_ENUM reasonForRun) {
		boolean isRequestQoSData = false;
		TNAT_SDK_Logger.i(TAG, "run mobile test  doTP  " + doingThroughputTest);
		if (TNAT_INTERNAL_Globals.getConfiguration().enableThroughputTestOverCellular && doingThroughputTest) {
			isRequestQoSData = dbInsertHelper.RequestQoSData(true, reasonForRun.getValue());
		} else if (TNAT_INTERNAL_Globals.getConfiguration().enableServerResponseTestOverCellular) {
			isRequestQoSData = dbInsertHelper.RequestQoSData(false, reasonForRun.getValue());
		} else {
			TNAT_SDK_Helper.insertPassiveTestQoSandAppData(System.currentTimeMillis(), false, false, false, reasonForRun, true);
		}
		return isRequestQoSData;
	}

	/**
	 * runs a scan for the current connection.
	 * 
	 * @param doingThroughputTest
	 *            true if the scan is a throughput test, false if it is a server response test.
	 * @param connectionTimeInSecs
	 *            the unix time of the connection, if the trigger was Connection Change.
	 * @param reasonForRun
	 *            the event that triggered this scan
	 */
	protected static synchronized void runScan(boolean doingThroughputTest, long connectionTimeInSecs, TNAT_SDK_TEST_TRIGGER_ENUM reasonForRun) {

		// run() is called directly below rather than on a new thread, so the scan completes before
		// runScan returns, and it completes under runScan's lock.
		class RunAppropriateScan implements Runnable {
			boolean doingThroughputTest = false;
			long timeOfLastConnection = 0L;
			TNAT_SDK_TEST_TRIGGER_ENUM trigger;

			RunAppropriateScan(boolean doingThroughputTestArg, long connectionTimeInSecs, TNAT_SDK_TEST_TRIGGER_ENUM reasonForRunArg) {
				this.doingThroughputTest = doingThroughputTestArg;
				this.timeOfLastConnection = connectionTimeInSecs;
				this.trigger = reasonForRunArg;
			}

			@Override
			public void run() {
				// gather phone state information
				TNAT_SDK_Helper.processConnection(this.doingThroughputTest, this.timeOfLastConnection, this.trigger);
			}
		}
		Runnable runAppropriateScan = new RunAppropriateScan(doingThroughputTest, connectionTimeInSecs, reasonForRun);
		runAppropriateScan.run();
	}

	/**
	 * Sends a broadcast indicating that the application is finished initialization
	 */
	private static void sendInitializationCompleteBroadcast(Context context, boolean success) {
		Intent intent = new Intent(TNAT_SDK.getInitializationCompleteAction());
		intent.putExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), success);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Stores the location fields from the prepared object. When not initializing, it then replays
	 * the connectivity change from exportExtras.
	 */
	private static synchronized void sendOutPopulatorLocationRequest(final Intent exportExtras, final boolean isInitializing) {
		// Sends out the populator object. Once done the tutela object
		// forwards back the location information.
		TTObjectInterface.TTObjectCallback listener = new TTObjectInterface.TTObjectCallback() {
			@Override
			public void preparedTutelaObject(TTObject object) {
				TNAT_LISTENER_Location.setLastKnownAltitude(object.getAltitude());
				TNAT_LISTENER_Location.setLastKnownLatitude(object.getLatitude());
				TNAT_LISTENER_Location.setLastKnownLongitude(object.getLongitude());
				TNAT_LISTENER_Location.setLastKnownHorizontalAccuracy(object.getHorizontalAccuracy());
				TNAT_LISTENER_Location.setLastKnownVerticalAccuracy(object.getVerticalAccuracy());
				if (!isInitializing) {

					TNAT_SDK_Helper.handleConnectivityChangeEvent(exportExtras);
				}

			}

		};
		new TTObject(TNAT_INTERNAL_Globals.getContext(), listener, TTObjectFieldFlags.TTObjectConnection, TTObjectFieldFlags.TTObjectWiFi, TTObjectFieldFlags.TTObjectCellular, TTObjectFieldFlags.TTObjectLocation);
	}

	private static void setUpManagers() {
		TNAT_SDK_Logger.i(TAG, "Setting NAT Managers");
		TNAT_SDK_Helper.enableWifiManager();
		TNAT_SDK_Helper.enableTelephonyManager();
	}

	private static void setUpReceiverListener() throws TUException {
		TNAT_SDK_Logger.i(TAG, "Setting up receivers and listeners");
		TNAT_SDK_Helper.enableWifiManager();
		TNAT_SDK_Helper.registerReceivers();

		TNAT_SDK_Helper.setUpTelephonyManger();
	}

	private static void setUpTelephonyManger() {
		TNAT_SDK_Logger.i(TAG, "setup Telephony manager  ");
		TNAT_SDK_Helper.enableTelephonyManager();
		TNAT_INTERNAL_Globals.getPhoneListener().startUpTelephoneManager();
	}

	protected static void setupLogging() {
		try {
			Context context = TNAT_INTERNAL_Globals.getContext();
			String deploymentKey = TNAT_INTERNAL_Globals.getDeploymentToken();
			String sdkVersionString = TNAT_SDK_SystemConfiguration.getSDKVersion();
			String dbVersionString = String.valueOf(TNAT_SDK_SystemConfiguration.getDatabaseVersion());
			TULoggerConfig config = new TULoggerConfig(context, deploymentKey, TNAT_INTERNAL_Globals.SDKREPORTINGNAME_LOGS, sdkVersionString, dbVersionString, TNAT_INTERNAL_Globals.getLocListener());
			TULogger serverAndTagFilteredLogger = TULog.init(config);
			TNAT_SDK_Logger.setLogger(serverAndTagFilteredLogger);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Logging initialization failure.", e);
		}
	}

	/**
	 * This method checks to see if the DK has changed.
	 * 
	 * @param newTokenValue
	 *            the new token. null will return true.
	 * @return a bundle whose SHOULD_CHECK flag is true if the token should be checked and whose SHOULD_SHUTDOWN flag is true if the SDK has to shut down.
	 */
	protected static Bundle shouldCheckToken(Context applicationContext, String newTokenValue) {
		boolean shouldCheckWithTU = false;
		boolean shouldShutDown = false;
		boolean preferenceSetTokenToFalse = TURegistration.getTokenExpiredPreference(applicationContext);

		boolean tokenHasExpired = TNAT_SDK_Helper.expirationTimePassed(applicationContext, System.currentTimeMillis());
		String oldTokenString = TUConfiguration.getDeploymentKey(applicationContext);

		if (oldTokenString == null) {
			// Placeholder so the equals() calls below have a non-null receiver; a first run then
			// falls through to the "does not match" case.
			oldTokenString = "First Insert"; // The first insert with a null
												// value, just do not use "NULL"
		}

		if (oldTokenString.equals(newTokenValue) && !tokenHasExpired && !preferenceSetTokenToFalse) {
			// Case: Token matches and the token has not expired and not
			// revoked. No need to check with TU.
			shouldCheckWithTU = false;
		} else if (oldTokenString.equals(newTokenValue) && tokenHasExpired && !preferenceSetTokenToFalse) {
			// Case: Token matches but the token has expired. Need to get a new
			// token.
			shouldCheckWithTU = true;
		} else if (oldTokenString.equals(newTokenValue) && !tokenHasExpired && preferenceSetTokenToFalse) {
			// Case: Token matches but the token has been revoked. Need to make
			// sure that the server knows
			// This can happen if the device boots up again after the token was
			// set to false.
			shouldCheckWithTU = true;
		} else if (oldTokenString.equals(newTokenValue) && tokenHasExpired && preferenceSetTokenToFalse) {
			// Case: Token matches but the token has been revoked and is expired
			// as well. The SDK needs to shutdown.
			shouldCheckWithTU = false;
			shouldShutDown = true;
			try {
				fullStop();
			} catch (TUException e) {
				e.printStackTrace();
			}
		} else {
			// Case: Token Does not match. Check the new token information with
			// the server.
			shouldCheckWithTU = true;
		}
		Bundle shouldCheck = new Bundle();
		shouldCheck.putBoolean(SHOULD_CHECK, shouldCheckWithTU);
		shouldCheck.putBoolean(SHOULD_SHUTDOWN, shouldShutDown);
		return shouldCheck;
	}

	/**
	 * Checks whether or not an export should be attempted
	 * 
	 * @param forceExport
	 *            Forces an export regardless of export frequency and network state
	 */
	protected static synchronized boolean shouldExport(boolean forceExport) {
		boolean performExport = false;
		if (!TNAT_SDK_Helper.validateExportFrequencyConstraints() && !forceExport) // If the export frequency constraint is not met, wait for the next export frequency timeframe.
		{
			performExport = false;
		} else {
			int dbEmpty = TUDBUtilityFunctions.isDbEmpty(TNAT_INTERNAL_Globals.getDbInstance());
			boolean deviceTableEmpty = TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Device.DATABASE_TABLE);
			TNAT_SDK_Logger.i(TAG, "TriggerDBExport Started");
			boolean wifiConnection = TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext());
			boolean mobileConnection = TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());
			TNAT_SDK_Logger.i(TAG + " exportDb()", "isEmpty" + dbEmpty + ", " + "Wifi: " + wifiConnection + ", " + "Mobile: " + mobileConnection);
			// 0: ready for export, 1: empty, 2: error
			switch (dbEmpty) {
				case 2:
					performExport = false;
					TNAT_SDK_Logger.i(TAG + " exportDb() case 2", "Export has failed.");
					break;
				case 1:
					performExport = false;
					TNAT_SDK_Logger.i(TAG + " exportDb() case 1", "No need to export DB is empty");
					break;
				case 0:
					if (deviceTableEmpty) {
						performExport = false;
					} else {
						TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), true);
						if (!forceExport) {
							if (wifiConnection && TNAT_INTERNAL_Globals.getConfiguration().exportOnWifi) {
								performExport = true;
							} else if (mobileConnection && TNAT_INTERNAL_Globals.getConfiguration().exportOnCellular) {
								performExport = true;
							} else {
								performExport = false;
								TNAT_SDK_Logger.i(TAG + " exportDb() case 0", "Export failed. Need to connect to Wi-Fi to export data.");
							}
						} else {
							performExport = true;
						}
					}
					break;
			}
		}
		return performExport;
	}

	/**
	 * A running SDK is stopped first so the new configuration takes effect. updateSCTS false
	 * starts a new connection record now with setECTS true.
	 */
	protected static void start(boolean performExportOnStart, boolean updateSCTS) throws TUException {
		TNAT_SDK_Logger.i(TAG, "Attempting to start NAT");

		TNAT_INTERNAL_Globals.setFirstRun(true);

		boolean appIsAlreadyRunning = TNAT_INTERNAL_Globals.isRunning();
		if (appIsAlreadyRunning) {// stop the app and make it running again with
									// all configuration change..
			TNAT_SDK_Helper.stop(true);
		}

		if (!updateSCTS) {// special case since initialization has not
								// occurred, need to update the scts
			long currentTimeInSeconds = System.currentTimeMillis() / 1000L;
			TNAT_SDK_Helper.checkIfShouldInsertConnectionInfo(currentTimeInSeconds, true, true);
		}

		boolean killFlag = TNAT_INTERNAL_Preference.getKillFlag(TNAT_INTERNAL_Globals.getContext());
		// If the kill flag is set, this means the SDK needs to exit.
		if (!killFlag) {
			boolean registered = TNAT_INTERNAL_Globals.isRegistered();
			if (!registered) {
				TNAT_SDK_BackgroundCheck.registerSDKInApplication(TNAT_INTERNAL_Globals.getApplicationReference());

			}
			TNAT_INTERNAL_Globals.setRunning(true);
			TNAT_INTERNAL_Globals.setCurrentState(TUConnectivityState.Unknown);
			TNAT_INTERNAL_Globals.setDeviceIdentifier(TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext())); // device ID may change, though this is unlikely
			// The configuration is rebuilt before the receivers are set up, because
			// registerReceivers reads enableCollectingWifiScans from it.
			TNAT_INTERNAL_Globals.setConfiguration(new TNAT_SDK_ConfigurationContainer());

			// Setup Listeners
			TNAT_SDK_Helper.setUpReceiverListener();
			TNAT_SDK_Helper.startQoS();
			boolean dataExportOnStart = false;
			if (performExportOnStart) {
				// If performExportOnStart is true that means that we should
				// export (if possible).
				dataExportOnStart = TNAT_SDK_Helper.exportDB(false, true);
			}
			TNAT_SDK_ConfigurationContainer.startDSCAutoUpdateIfEnabled();
			TNAT_LISTENER_Location.connectToLocationServices();
			TNAT_LISTENER_Activity.connectToActivityServices();
			TNAT_SDK_Helper.updateAppOSVersionCheck();
			// When an export was started above, periodic tests are not started here;
			// exportCompleted starts or restarts them when the export finishes.
			if (!dataExportOnStart) {
				TNAT_SDK_Helper.activitePeriodicTests(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart, 0L);
			}
			TNAT_SDK_Helper.startExportTimer();
		}
	}

	private static void startExportTimer() {
		if (TNAT_INTERNAL_Globals.getConfiguration().exportTimerEnabled) {
			TNAT_SDK_Logger.i(TAG, "start export timer   ");
			// Minutes to milliseconds, e.g. 15 * 60 * 1000 = 900000. The first export runs one
			// full period after start.
			long exportFrequencyInMillis = TNAT_INTERNAL_Globals.getConfiguration().exportFrequency * 60 * 1000L;
			TNAT_INTERNAL_Globals.getExportTimer().scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try {
						TNAT_SDK_Helper.exportDB(false, false);
					} catch (TUException e) {
						e.printStackTrace();
					} catch (Exception e) {
						TNAT_SDK_Logger.e(TAG, "Error starting Export Timer", e);
					}
				}
			}, exportFrequencyInMillis, exportFrequencyInMillis);
		}
	}

	protected static void startQoS() {
		TTQoSSDK.startThroughputAndServerResponseTests();
		// The registration flag keeps repeated starts from registering qoSUpdate twice.
		TUNetworkQueue_Controller.startQueueExecutions();
		if (!qoSUpdateIsRegistered) {
			IntentFilter intentFilter = new IntentFilter(TTQoSSDK.getQoSTestAction());
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(qoSUpdate, intentFilter);
			qoSUpdateIsRegistered = true;
		}
	}

	/**
	 * 
	 * @param forceExport
	 *            passed on when updating the end time of the connections.
	 */
	protected static void stop(boolean forceExport) {
		// Returns silently when neither SDK is initialized.
		try {
			TNAT_SDK_Helper.checkInitialization();
		} catch (Exception e1) {
			return;
		}

		try {
			TNAT_SDK_Logger.i(TAG, "Attempting to stop NAT");
			// Marked not running before the timers are cancelled. The connection end time is
			// stamped only after QoS has stopped.
			TNAT_INTERNAL_Globals.setRunning(false);
			TNAT_SDK_Helper.stopReceivers();
			TNAT_SDK_Helper.stopListeners();
			TNAT_SDK_Helper.resetPeriodicNetworkTestTimers();
			TNAT_SDK_Helper.resetExportTimer();
			TNAT_INTERNAL_Globals.setCurrentState(TUConnectivityState.Unknown);
			long currentTimeInSeconds = System.currentTimeMillis() / 1000;
			TNAT_SDK_Helper.stopQoS();
			TNAT_DB_UtilityFunctions.checkDBInitialized();
			TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(currentTimeInSeconds, forceExport);
			TNAT_SDK_ConfigurationContainer.stopDSCAutoUpdate();

		} catch (Exception e) {
			TNAT_SDK_Logger.w(TAG, "Error in stop(): ");
		}
	}

	private static void stopListeners() {
		try {
			TNAT_SDK_Logger.i(TAG, "stop listener ");
			if (TNAT_INTERNAL_Globals.getTelephonyManager() != null) {
				TNAT_INTERNAL_Globals.getTelephonyManager().listen(TNAT_INTERNAL_Globals.getPhoneListener(), PhoneStateListener.LISTEN_NONE);
				TNAT_LISTENER_Location.removeLocationServices();
				TNAT_LISTENER_Activity.removeActivityServices();
			}
		} catch (Exception e) {

			TNAT_SDK_Logger.e(TAG, "Error stopping listeners", e);
		}

	}

	/**
	 * Queued throughput and server response tasks are removed after the queue stops, so a later
	 * restart does not run stale tests.
	 */
	protected static void stopQoS() {
		TUNetworkQueue_Controller.stopQueueExecutions();
		TTQoSSDK.stopThroughputAndServerResponseTests();
		TUNetworkQueue_Controller.removeAnyOldValuesFromQueue(TUNetworkQueue_Controller.ThroughputTestTag);
		TUNetworkQueue_Controller.removeAnyOldValuesFromQueue(TUNetworkQueue_Controller.ServerResponseTestTag);
		if (qoSUpdateIsRegistered) {
			if (qoSUpdate != null) {
				LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(qoSUpdate);
				qoSUpdateIsRegistered = false;
			}
		}
	}

	private static void stopReceivers() {
		try {
			if (receiversRegistered) {

				TNAT_SDK_Logger.i(TAG, "stop receivers  ");
				TNAT_SDK_Helper.unRegisterDKValidationCompleteReceiver();
				TNAT_SDK_Helper.unRegisterExportCompleteReceiver();

				if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingWifiScans) {
					if (TNAT_INTERNAL_Globals.getWifireceiver() != null) {
						TNAT_INTERNAL_Globals.getContext().unregisterReceiver(TNAT_INTERNAL_Globals.getWifireceiver());
					}
				}
				TUDeviceBatteryReceiver.removeDeviceBatteryReceiver(TNAT_INTERNAL_Globals.getContext());
				TUConnectivityReceiver.removeConnectivityReceiver(TNAT_INTERNAL_Globals.getContext());
				if (connectivityReceiverIsRegistered) {
					if (connectivityReceiver != null) {
						LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(connectivityReceiver);
						connectivityReceiverIsRegistered = false;
					}
				}
				TNAT_SDK_Helper.unregisterDSCRefreshReceiver();
				TUScreenInteraction.removeScreenOnReceiver(TNAT_INTERNAL_Globals.getContext());
				receiversRegistered = false;
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.w(TAG, "Error stopping receivers");
		}
	}

	protected static void uninitializeSDK() {
		TTQoSSDK.unInitializeSDK();
		TNAT_INTERNAL_Globals.setisInitialized(false);
	}

	private static void unregisterDSCRefreshReceiver() {
		if (dscRefreshReceiverIsRegistered) {
			if (dscRefreshReceiver != null) {
				LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(dscRefreshReceiver);
				dscRefreshReceiverIsRegistered = false;
			}
		}
	}

	/**
	 * Clears all the data in each table if the SDK detects that the SDK version was updated. <br>
	 * <br>
	 * Allows the SDK to add, remove, or refactor variables within the database without needing to migrate the data.
	 */
	private static boolean updateAppOSVersionCheck() {
		TNAT_SDK_Logger.i(TAG, "Checking to see if app version has updated.");
		// Get the TNAT SDK Version
		String currentApkVersion = TNAT_SDK_SystemConfiguration.getSDKVersion();
		// check the available preferences
		String recordedApkVersion = TNAT_INTERNAL_Preference.getSDKVersionPreference(TNAT_INTERNAL_Globals.getContext());

		boolean updateLogs = TUUtilityFunctions.versionStringIncreased(currentApkVersion, recordedApkVersion);
		if (updateLogs) {
			TNAT_SDK_Helper.clearLogs();
			TNAT_SDK_Logger.d(TAG, "Updating app version.");
			TNAT_INTERNAL_Preference.setSDKVersionPreference(TNAT_INTERNAL_Globals.getContext(), currentApkVersion);
		}
		return updateLogs;
	}

	/**
	 * Compares the last connection information to the input start time.
	 * 
	 * @param currentStartTime
	 * @return true if the current start time is after the last start time.
	 */
	public static boolean validateConnectionStartTimes(long currentStartTime) {
		boolean valid = true;
		Bundle lastConnTimes = TNAT_DBTABLE_Connection.getLastConnectionTimeInformation();
		boolean lastConnTimeReturnedSuccessfully = lastConnTimes.getBoolean("SUCCESS");
		boolean lastConnTimeReturnedError = lastConnTimes.getBoolean("ERROR");
		if (!lastConnTimeReturnedSuccessfully) {
			if (lastConnTimeReturnedError) {
				valid = false;
			}
		} else {
			long pastStartTime = lastConnTimes.getLong("SCTS", -1);
			if (currentStartTime <= pastStartTime) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Checks to see if it is time to attempt an export again.
	 * 
	 */
	protected static boolean validateExportFrequencyConstraints() {
		boolean validTime = false;
		long lastExportTime = TNAT_INTERNAL_Preference.getLastExportTimePreference(TNAT_INTERNAL_Globals.getContext());
		long currentTime = System.currentTimeMillis();
		// exportFrequency is in minutes. Example: 60 minutes * 60 * 1000 = 3600000 ms, times the
		// buffer multiplier from TNAT_SDK_StaticDefaultValues.
		long minimumNextExportTimeInMilliseconds = (long) (TNAT_INTERNAL_Globals.getConfiguration().exportFrequency * 60 * 1000L * TNAT_SDK_StaticDefaultValues.getMultiplierForDataExportBuffer());
		if ((currentTime - lastExportTime) >= minimumNextExportTimeInMilliseconds) {
			validTime = true;
		}
		return validTime;
	}

	/**
	 * Writes each QoS result broadcast into the database unless haltQoSInserts is set.
	 * haltQoSInserts is set by connectivityReceiver on a valid connection change.
	 */
	private static BroadcastReceiver qoSUpdate = new BroadcastReceiver() {

		private Intent oldIntent;

		@Override
		public void onReceive(Context context, Intent data) {

			if (!TNAT_SDK_Helper.haltQoSInserts) {
				// Identity check: the same Intent instance delivered twice is ignored, and only
				// the first delivery is processed.
				if (this.oldIntent == data) {
					this.oldIntent = data;
				} else {
					this.oldIntent = data;
					try {
						TNAT_SDK_Logger.i(TAG, "QoS results in, attempting to insert.");
						Bundle extras = data.getExtras();

						boolean isThroughputTest = extras.getBoolean(TTQoSSDK.getQosTestExtraHasThroughput());
						if (isThroughputTest) {
							TNAT_SDK_Logger.i("NATSDK", "ReceivedData hasThroughput=true, at Time: " + System.currentTimeMillis());
						} else {
							TNAT_SDK_Logger.i("NATSDK", "ReceivedData hasThroughput=false, at Time: " + System.currentTimeMillis());
						}
						long currentTimeInSeconds = System.currentTimeMillis() / 1000;
						if (isThroughputTest) {
							TNAT_SDK_NetworkFilter.setLastTestTime(TNAT_INTERNAL_Globals.getContext(), currentTimeInSeconds, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ThroughputTAG);
						} else {
							TNAT_SDK_NetworkFilter.setLastTestTime(TNAT_INTERNAL_Globals.getContext(), currentTimeInSeconds, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG);
						}
						
						long startTime = extras.getLong(TTQoSSDK.getQoSTestExtraStartTime());
						long endTime = extras.getLong(TTQoSSDK.getQosTestExtraEndTime());
						boolean testPassed = extras.getBoolean(TTQoSSDK.getQoSTestExtraPassed());
						long endTXByte = extras.getLong(TTQoSSDK.getQosTestEndTxByteCount());
						long endRXByte = extras.getLong(TTQoSSDK.getQosTestEndRxByteCount());
						long endTXPacket = extras.getLong(TTQoSSDK.getQosTestEndTxPacketCount());
						long endRXPacket = extras.getLong(TTQoSSDK.getQosTestEndRxPacketCount());
						
						//per-test data values
						long startTime_sec = startTime / 1000;
						long endTime_sec = endTime / 1000;
						
						double jitAvg = extras.getDouble(TTQoSSDK.getQosTestAvgJitt());
						double jitMax = extras.getDouble(TTQoSSDK.getQosTestMaxJitt());
						double jitMin = extras.getDouble(TTQoSSDK.getQosTestMinJitt());
						double latAvg = extras.getDouble(TTQoSSDK.getQosTestAvgLat());
						double latMax = extras.getDouble(TTQoSSDK.getQosTestMaxLat());
						double latMin = extras.getDouble(TTQoSSDK.getQosTestMinLat());
						int packetsSent = extras.getInt(TTQoSSDK.getQosTestPacketsSent());
						// Counts arrive as doubles and are truncated toward zero, e.g. 12.9
						// becomes 12.
						long packetsLost = Double.valueOf(extras.getDouble(TTQoSSDK.getQosTestPacketsLost())).longValue();
						double packetLossPercent = extras.getDouble(TTQoSSDK.getQosTestPacketLostPercent());
						long packetsOutOfSequence = Double.valueOf(extras.getDouble(TTQoSSDK.getQosTestPacketsOutOfSeq())).longValue();
						long packetsDiscarded = Double.valueOf(extras.getDouble(TTQoSSDK.getQosTestPacketsDiscarded())).longValue();
						double packetDiscardPercent = extras.getDouble(TTQoSSDK.getQosTestPacketsDiscardPercent());
						double dlTp = extras.getDouble(TTQoSSDK.getQosTestDlTp());
						double ulTp = extras.getDouble(TTQoSSDK.getQosTestUlTp());
						long dltpTestSize = Double.valueOf(extras.getDouble(TTQoSSDK.getQosTestDltpTestSize())).longValue();
						long ultpTestSize = Double.valueOf(extras.getDouble(TTQoSSDK.getQosTestUltpTestSize())).longValue();
						int triggerForQoS = extras.getInt(TTQoSSDK.getQosTestTrigger());
						
						
						// Get information for the connection information
						boolean insertNewConnectionFlag = TNAT_SDK_Helper.checkIfShouldInsertConnectionInfo(startTime_sec, false, false);

						if (TNAT_SDK_Helper.passesQoSSanityFilter(startTime_sec, triggerForQoS)) { //Check if you need to insert it at all - is it too close to any previous test?
							int connectionID = extras.getInt(TTQoSSDK.getQosConnectionID());
							// -1 and 0 both mean the QoS SDK had no connection ID, so the locally
							// known ID is used instead.
							if (connectionID == -1 || connectionID == 0) {
								connectionID = TNAT_SDK_Helper.returnConnectionID();
							}
							TNAT_SDK_QoS_Result_Container qosDataToInsert = new TNAT_SDK_QoS_Result_Container(connectionID, isThroughputTest, startTime_sec, endTime_sec, testPassed, endTXByte, endRXByte, endTXPacket, endRXPacket, dltpTestSize, ultpTestSize, triggerForQoS, jitAvg, jitMax, jitMin, latAvg, latMax, latMin, packetsSent, packetsLost, packetLossPercent, packetsOutOfSequence, packetsDiscarded, packetDiscardPercent, dlTp, ulTp);
							boolean updateAppValues = !needToCloseOffApplicationData;
							TNAT_DB_InsertDataHelper.insertQoSData(qosDataToInsert, TNAT_INTERNAL_Globals.getConfiguration().enablePassiveMode, false, true);
							if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingApplicationDataUsage) {
								// App usage is skipped only when a new connection row was just
								// inserted and needToCloseOffApplicationData is true.
								if (!insertNewConnectionFlag || updateAppValues) {
									TNAT_DB_InsertDataHelper.insertAppDataUsageData(connectionID, false, true);
								}
							}
						}
					} catch (Exception e) {
						TNAT_SDK_Logger.log(190, TAG, "Error in QoS Update Receiver", e);
					}
				}
			}
		}
	};

	/**
	 * Receiver to trigger when an export is complete to transfer logs
	 */
	private static BroadcastReceiver exportCompleted = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			TNAT_SDK_Logger.i(TAG, "Export Complete broadcast received");
			TNAT_INTERNAL_Preference.setLastExportPreference(TNAT_INTERNAL_Globals.getContext(), System.currentTimeMillis());
			boolean wasExportSuccessFull = data.getBooleanExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), false);
			boolean performExportOnStart = data.getBooleanExtra(TUSDKCallbacks.getExportFromStart_Extra(), false);
			if (wasExportSuccessFull) {
				if (TNAT_INTERNAL_Globals.getConfiguration().enableExportingLogsWithData) {
					TULogger appLogger = TULog.getLogger("TNATAppLogs");
					if (appLogger != null) {
						if (TNAT_SDK.isRunning()) {
							appLogger.concludeLogs(true);
						} else {
							appLogger.exportAndClearLogs(true);
						}
					}
					TULogger tnatLogger = TULog.getLogger(TNAT_INTERNAL_Globals.SDKREPORTINGNAME_LOGS);
					if (tnatLogger != null) {
						if (TNAT_SDK.isRunning()) {
							tnatLogger.concludeLogs(true);
						} else {
							tnatLogger.exportAndClearLogs(true);
						}
					}
				}
				TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), false);
				// only reset the flag if the export was successFull
			}

			// An export started from start() begins the periodic tests; any other export cancels
			// and restarts them with the OnExport trigger.
			if (performExportOnStart) {
				// The export was run on start, so the periodic tests start now.
				TNAT_SDK_Helper.activitePeriodicTests(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart, 0L);
			} else {
				TNAT_SDK_Helper.resetandRestartPeriodicNetworkTests(TNAT_SDK_TEST_TRIGGER_ENUM.OnExport, 0L);
			}
		}
	};

	/**
	 * Receives the result of the deployment key validation and finishes or
	 * undoes the initialization of the SDK accordingly.
	 * */
	private static BroadcastReceiver tokenCheckCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Context appContext = context.getApplicationContext();
			TNAT_INTERNAL_Globals.setContext(appContext);

			try {
				TUInitialization_Object intentData = (TUInitialization_Object) intent.getExtras().getSerializable(TUSDKCallbacks.getDKValidationSuccessExtra());
				boolean validationWasSuccessFull = intentData.wasSuccessFull();
				if (!validationWasSuccessFull) {
					Bundle shouldCheck = TNAT_SDK_Helper.shouldCheckToken(TNAT_INTERNAL_Globals.getApplicationReference(), intentData.getDeploymentKey());
					if (shouldCheck.getBoolean(SHOULD_CHECK)) {
						// if your supposed to be doing a a request
						int retryAttempts = TNAT_SDK_Token_Check.getRetryAttempts(intentData.getApplication().getApplicationContext());
						if (retryAttempts < TNAT_SDK_Token_Check.retryCountList.length) {
							TNAT_SDK_Token_Check.retryRequestToValidateDepKey(intentData);
							return;
						} else {
							TNAT_SDK_Token_Check.resetRetryAttempts(intentData.getApplication().getApplicationContext());
						}
					}
				}
				TNAT_SDK_Helper.unRegisterDKValidationCompleteReceiver(); // Can
																			// unregister
																			// now
																			// it
																			// has
																			// all
																			// of
																			// the
																			// information
				String token = intentData.getDeploymentKey();
				// The service-integration flag comes from the validation request, and it decides
				// below whether start() runs here.
				TNAT_INTERNAL_Globals.setRunningServiceIntegration(intentData.getIfFromService());
				boolean successfulInitialization = validationWasSuccessFull;
				// previousFail sends the next result through the full-initialization branch, so a
				// success after a failure fully reinitializes instead of only calling start().
				if (!intentData.isFromCreate() && !previousFail) {
					if (successfulInitialization) {
						if (!TNAT_INTERNAL_Globals.isRunningServiceIntegration()) {
							TNAT_SDK_Helper.start(true, false);
						}
					} else {
						previousFail = true;
						TNAT_SDK_Helper.stop(false);
						TNAT_SDK_Helper.uninitializeSDK();
						TNAT_SDK_Helper.sendInitializationCompleteBroadcast(appContext, successfulInitialization);
					}
				} else if (intentData.isFromCreate() || previousFail) {
					if (successfulInitialization) { // Full iniitalization
						previousFail = false;
						if (TNAT_SDK.isInitialized()) {// Initialized SDK,
														// but need to
														// change properties
														// or update
														// information
							// See if there is a need to update any
							// information.
							if (oldToken == null || !oldToken.equals(token)) {
								// May be a need to refresh a DSC given a
								// new Deployment Key
								TNAT_INTERNAL_Globals.setUpdateManager(null);
								TNAT_SDK_ConfigurationContainer.setUpNATConfiguration(TNAT_INTERNAL_Globals.getContext(), true, false);
								// Register the device again for the new token.
								TUPushFactory.getATuPush(appContext).registerDeviceWithGCM();
							}
							TNAT_SDK_Helper.sendInitializationCompleteBroadcast(appContext, successfulInitialization);
							return;
						} else {
							// Uninitialized SDK,
							// Normal full initialization.
							TNAT_INTERNAL_Globals.setUpdateManager(UpdateManagerFactory.getAnUpdateManager(TNAT_INTERNAL_Globals.getContext()));
							//create the updater, for DSC manager
							if (TNAT_INTERNAL_Globals.getConfiguration().dynamicConfigurationEnabled) {
								TNAT_SDK_ConfigurationContainer.setUpNATConfiguration(TNAT_INTERNAL_Globals.getContext(), true, false);
							}

							if (!TTQoSSDK.isInitialized()) {
								TTQoSSDK.initialize(appContext, token);
							}
							
							TNAT_INTERNAL_Globals.setDeploymentToken(TUConfiguration.getDeploymentKey(appContext));
							TNAT_INTERNAL_Globals.setDBUtilities(new TUDBUtilityFunctions());
							TNAT_LISTENER_Location.setUpLocationServices();
							TNAT_LISTENER_Activity.setUpActivityServices();
							TNAT_SDK_Helper.setupLogging();
							
							// Runs after logging and location setup and before setUpManagers and
							// setisInitialized(true), so the SDK is marked initialized only once
							// its databases exist.
							TNAT_DB_UtilityFunctions.initializeDBs();

							TNAT_SDK_Helper.setUpManagers();
							TNAT_INTERNAL_Globals.setisInitialized(true);

							TUPushFactory.getATuPush(appContext).registerDeviceWithGCM();
						}

						TNAT_SDK_Helper.sendInitializationCompleteBroadcast(appContext, successfulInitialization);
					} else {
						previousFail = true;
						TNAT_SDK_Helper.stop(false);
						TNAT_SDK_Helper.uninitializeSDK();
						TNAT_SDK_Helper.sendInitializationCompleteBroadcast(appContext, successfulInitialization);
					}
					TNAT_SDK_BackgroundCheck.registerSDKInApplication(intentData.getApplication());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Behavior for when a DSC was sent to the device. Information that only needs to change if the DSC changes.
	 */
	private static BroadcastReceiver dscRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			try {
				TNAT_SDK_Logger.i(TAG, "New DSC received, sync to new prefs and restart functionality");
				if (TNAT_INTERNAL_Globals.getConfiguration().dynamicConfigurationEnabled) {
					TNAT_SDK_ConfigurationContainer.restartAppWithNewConfig(TNAT_INTERNAL_Globals.getContext());
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error receiving DSC", e);
			}
		}
	};

	/**
	 * The first broadcast after startup is swallowed. In the app this uses the static
	 * firstConnectivityBroadcastSeen flag, which resets with the process. In a service it uses a stored preference,
	 * which survives restarts.
	 */
	private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		private Intent oldIntent;

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (!inService) {
					if (!firstConnectivityBroadcastSeen) {
						firstConnectivityBroadcastSeen = true;
						return;
					}
				} else {
					if (!TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Preference.getFirstConnectionInit())) {
						TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Preference.getFirstConnectionInit(), true);
						return;
					}
				}
				// Identity check: a repeated delivery of the same Intent instance is ignored.
				if (this.oldIntent == intent) {
					this.oldIntent = intent;
				} else {
					this.oldIntent = intent;
					Bundle extras = intent.getExtras();
					TUConnectivityState connType = TUConnectivityState.fromRepNumber(extras.getInt(TUSDKCallbacks.getConnectivityChangedType_Extra(), 0));
					long connectionTime = extras.getLong(TUSDKCallbacks.getConnectivityChangedTime_Extra(), 0L);
					// Changes whose start time is not later than the last stored connection start
					// are dropped.
					boolean connectionValid = TNAT_SDK_Helper.validateConnectionStartTimes(connectionTime);
					if (connectionValid) {
						// QoS is stopped and later inserts halted before the new connection is
						// handled, so results from the old network are not written against the new
						// one.
						TNAT_SDK_Helper.stopQoS();
						TNAT_SDK_Helper.haltQoSInserts = true;
						if (connType == TUConnectivityState.None) {
							// The connection time is in seconds; insertPassiveTestQoSandAppData
							// expects milliseconds, hence * 1000L.
							TNAT_SDK_Helper.insertPassiveTestQoSandAppData(connectionTime * 1000L, false, true, false, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange, true);
							TNAT_SDK_Helper.checkIfShouldInsertConnectionInfo(connectionTime, true, false);
						} else if ((!TUUtilityFunctions.checkLocationAvailability(TNAT_INTERNAL_Globals.getApplicationReference()))) {
							// Without usable location, the populator request fetches one first.
							// Its callback then calls handleConnectivityChangeEvent(intent)
							// asynchronously.
							TNAT_SDK_Helper.sendOutPopulatorLocationRequest(intent, false);
						} else if (TNAT_LISTENER_Location.getLastKnownLatitude() == TUException.getDefaultErrorCode() || TNAT_LISTENER_Location.getLastKnownLongitude() == TUException.getDefaultErrorCode()) {
							TNAT_SDK_Helper.sendOutPopulatorLocationRequest(intent, false);
						} else { //Location data is good.
							TNAT_SDK_Helper.handleConnectivityChangeEvent(intent);
						}
					}
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.log(190, TAG, "Error in Connectivity Receiver onReceive", e);
			}
		}
	};


	private static void unRegisterDKValidationCompleteReceiver() {
		try {
			if (tokenCheckCompleteReceiverIsRegistered) {
				LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(tokenCheckCompleteReceiver);
				// The flag is cleared only after a successful unregister; failures are ignored.
				tokenCheckCompleteReceiverIsRegistered = false;
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

	public static void unRegisterExportCompleteReceiver() {
		if (exportCompleteIsRegistered) {
			if (exportCompleted != null) {
				TNAT_SDK_Logger.i(TAG, "unregister Export Complete Receiver");
				LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(exportCompleted);
				exportCompleteIsRegistered = false;
			}
		}
	}
}
