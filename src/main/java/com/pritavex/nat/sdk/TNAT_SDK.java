package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

/**
 * Static entry point to the measurement library. Data, connection and identifier accessors call
 * TNAT_SDK_Helper.checkInitialization() first, which throws TUException before initialization. QoS
 * result getters, configuration getters and setters, and the manual test starters skip that check
 * and go straight to their stores.
 */
public class TNAT_SDK {

    /**
     * Enum for setting the size of the measurement which will be performed.
     *
     */
    public enum TNAT_TestSize {
        /**
         * Declaration order matters: getTestSizeFromInt matches on ordinal, so MICRO_TEST is 0,
         * SMALL_TEST 1, MEDIUM_TEST 2, LARGE_TEST 3, HUGE_TEST 4 and CONTINUOUS_TEST 5. Inserting
         * or reordering constants changes which stored int decodes to which size.
         */
        MICRO_TEST, 
        SMALL_TEST, 
        MEDIUM_TEST, 
        LARGE_TEST, 
        HUGE_TEST,
        /**
         * Test will continue to transfer data until the TP test duration is exceeded. 
         */
        CONTINUOUS_TEST;  

        /**
         * Returns the test size whose ordinal matches the given value, or MEDIUM_TEST if none matches.
         */
        public static TNAT_TestSize getTestSizeFromInt(int ordinal) {
            // Linear scan over the six constants. The loop never throws, so any int outside 0..5,
            // negatives included, falls through to the default.
            for (TNAT_TestSize t : TNAT_TestSize.values()) {
                if (t.ordinal() == ordinal) return t;
            }
            // Unknown values decode to MEDIUM_TEST rather than failing. For example, 9 and -1 both
            // give MEDIUM_TEST.
            return MEDIUM_TEST;
        }
    }

    /**
     * Enum specifying location type
     *
     */
    public enum TTNATLocationRequestType {
        /**
         * Each constant carries a fixed priority of 1, 2 or 3, returned by getPriority().
         */
        PRIORITY_BALANCED_POWER_ACCURACY(1), PRIORITY_HIGH_ACCURACY(2), PRIORITY_LOW_POWER(3);

        /**
         * The 0 initializer is always overwritten by the constructor, so no constant reports 0.
         */
        int priority = 0;

        TTNATLocationRequestType(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * If you have configured the measurement library to run in an {@link android.app.Activity Activity}, you must call this method in
     * your {@link android.app.Activity Activity}'s onBackPressed() override method.
     *
     */
    public static void checkForBackButtonPressesInMain() {
        // Pure delegation; this class keeps no state about back presses.
        TNAT_SDK_BackgroundCheck.checkForBackButtonPressesInMain();
    }

    /**
     * Clear local directory from all mobility logging
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static void clearLogs() throws TUException {
        // The check runs first, so logs are never cleared before initialization. The TUException
        // from the check reaches the caller.
        TNAT_SDK_Helper.checkInitialization();
        TNAT_SDK_Helper.clearLogs();
    } 

    /**
     * Enable or disable application data usage collection. See {@link #isCollectingAppDataUsage()} for more information about this feature.
     *
     * @param newValue
     *            - True if you want to enable App Data Usage collection, false otherwise
     */
    public static void enableCollectingAppDataUsage(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.enableCollectingAppDataUsage(newValue);
    }

    /**
     * Enable or disable Wifi Scans collection. See {@link #isCollectingWifiScans()} for more information about this feature.
     *
     * @param newValue
     *            - True if you want to enable Wifi Scans collection, false otherwise
     */
    public static void enableCollectingWifiScans(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.enableCollectingWifiScans(newValue);
    }

    /**
     * Enable or disable dynamic configuration. See {@link #isDynamicConfigurationEnabled()} for more information about this feature.
     *
     * @param newValue
     *            - True if you want to use dynamic configuration, false otherwise
     */
    public static void enableDynamicConfiguration(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.setDynamicConfigurationEnabled(newValue);
    }

    /**
     * Enable or disable automatic, periodic transferral of all collected data from the local database to the server over cellular connectivity. See {@link #isExportingOnCellular()} for more
     * information.
     *
     * @param newValue
     *            - True if you want periodic exporting over cellular, False otherwise
     */
    public static void enableExportOverCellular(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.exportOnCellular(newValue);
    }

    /**
     * Enable or disable automatic, periodic transferral of all collected data from the local database to the server over a Wi-Fi connection. See {@link #isExportingOnWiFi()} for more information.
     *
     * @param newValue
     *            - True if you want periodic exporting over WiFi, False otherwise
     */
    public static void enableExportOverWiFi(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.exportOnWifi(newValue);
    }

    /**
     * Enable passive mode. See {@link #isPassiveModeEnabled()} for more information about what passive mode represents.
     *
     * @param newValue
     *            - true if you want passive mode enabled, false if you want passive mode disabled
     */
    public static void enablePassiveMode(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.setPassiveModeEnabled(newValue);
    }

    /**
     * Enable or disable timer for periodic transferral of all collected data from the local database to the server. See {@link #isPeriodicExportEnabled()} for more information about what this
     * option enables.
     *
     * @param newValue
     *            - True if you want periodic data export to be enabled, false otherwise
     */
    public static void enablePeriodicExporting(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.enablePeriodicExport(newValue);
    }

    /**
     * Enables or disables periodic (automated) server response testing. See {@link #isPeriodicServerResponseTestEnabled()} for more information
     *
     * @param newValue
     *            - True if you want periodic server response tests to be enabled, false otherwise
     */
    public static void enablePeriodicServerResponseTest(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.enablePeriodicServerResponseTest(newValue);
    }

    /**
     * Enables or disables periodic (automated) throughput testing. See {@link #isPeriodicThroughputTestEnabled()} for more information
     *
     * @param newValue
     *            - True if you want periodic throughput tests to be enabled, false otherwise
     */
    public static void enablePeriodicThroughputTest(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.enablePeriodicThroughputTest(newValue);
    }

    /**
     * Enable QoS Test when a change in connectivity is detected. See {@link #isQoSTestOnConnectivityChangeEnabled()} for more information about this option.
     *
     * @param newValue
     *            - True if you want a QoS Test to run on connectivity change, False otherwise
     */
    public static void enableQoSTestOnConnectivityChange(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.enableQoSTestOnConnectivityChange(newValue);
    }

    /**
     * Enable QoS Test when a location change is detected. See {@link #isQoSTestOnLocationChange()} for more information about this option.
     *
     * @param newValue
     *            - True if you want a QoS Test to be triggered on location change, False otherwise
     */
    public static void enableQoSTestOnLocationChange(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.setQoSTestOnLocationChange(newValue);
    }

    /**
     * Specify whether automated and periodic server response tests are enabled while connected via Cellular.
     *
     * @param newValue
     *            - True if you want periodic server response tests to run over cellular connectivity, false otherwise
     */
    public static void enableServerResponseTestOverCellular(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverCellular(newValue);
    }

    /**
     * Specify whether automated and periodic throughput tests are enabled while connected via Cellular.
     *
     * @param newValue
     *            - True if you want periodic throughput tests to run over cellular connectivity, false otherwise
     */
    public static void enableThroughputTestOverCellular(boolean newValue) {
        TNAT_SDK_AutomationConfiguration.enableThroughputTestOverCellular(newValue);
    }

    /**
     * Starts the export process, which transfers the collected data from the local database to the server.
     *
     * @param abortPendingDBOperations
     *            - Whether pending database operations should be aborted before exporting.
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static void exportDB(boolean abortPendingDBOperations) throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        // The second argument is always false from this public entry point. Only
        // abortPendingDBOperations comes from the caller.
        TNAT_SDK_Helper.exportDB(abortPendingDBOperations, false);
    }

    /**
     * Returns a database cursor to the collected app data transfer.
     *
     * @return - Cursor containing all collected application data usage data
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getApplicationDataUsageAsCursor() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getApplicationDataUsageAsCursor();
    }

    /**
     * Returns a database cursor to the collected app data transfer. This allows the caller to choose an offset and a limit of rows to be returned.
     *
     * @param offset
     *            - The offset from the beginning of the cursor where data fetching should begin
     * @param rowLimit
     *            - The number of rows fetched starting from the offset
     * @return - Cursor containing all collected application data usage data
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getApplicationDataUsageAsCursor(int offset, int rowLimit) throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        // Row ids count from 1 (clearing a table restarts its counter), so the page is the id
        // range offset + 1 to offset + rowLimit. This method does not range-check them.
        return TNAT_DB_Retrieval.getApplicationDataUsageAsCursor(offset + 1, offset + rowLimit);
    }

    /**
     * Returns a String array containing every collected row for application data usage.
     *
     * @return - String array containing all collected application data usage data.
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[][] getApplicationDataUsageAsStringArray() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getApplicationDataUsageAsStringArray();
    }

    /**
     * Returns a String array which contains column headers for application data usage.
     *
     * @return - String array containing column headers for application data usage
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[] getApplicationDataUsageColumnHeaders() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getApplicationDataUsageColumnHeaders();
    }

    /**
     * Get a rolling count of all data rows in the application data usage table.
     *
     * @return int - running total of all collected rows
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getApplicationDataUsageCount() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getApplicationDataUsageCount();
    }

    /**
     * Returns the calculated average jitter results, either from the last measurement the library ran, or the current measurement the library is running.
     */
    public static double getAverageJitterResults() {
        return TTQoSSDK.getAverageJitterResults();
    }

    /**
     * Returns the calculated average latency, either from the last measurement the library ran, or the current measurement the library is running.
     */
    public static double getAverageLatency() {
        return TTQoSSDK.getAverageLatency();
    }

    /**
     * Gets the type of network technology between the client and the Cellular network the device is currently connected to.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getCellularConnectionType() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        // The initialization check runs before the global context is read and handed to
        // TUConnectionInformation. The other connection getters follow the same order.
        return TUConnectionInformation.getCellularConnectionType(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Gets the MAC address of the access point which the Android device is currently connected to.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String getConnectedBSSID() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUConnectionInformation.getDeviceBssid(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Gets the Cell ID associated with the current connected cellular connection.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getConnectedCID() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUConnectionInformation.getDeviceCellId(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Gets the Local Area Code associated with the current connected cellular connection.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getConnectedLAC() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUConnectionInformation.getDeviceLac(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Gets the SSID of the Wifi access point the device is connected to.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String getConnectedSSID() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUConnectionInformation.getDeviceSsid(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Gets the Service Provider ID (MCC+MNC) of the cellular network the Android device is connected to.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String getConnectedServiceProvider() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUConnectionInformation.getDeviceServiceProvider(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Returns a String array which contains column headers for connectivity messages.
     *
     * @return - String array containing column headers for connectivity messages
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[] getConnectionColumnHeaders() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getConnectionColumnHeaders();
    }

    /**
     * Returns a database cursor to the collected connectivity change data.
     *
     * @return - Cursor containing all collected connectivity change data
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getConnectionDataAsCursor() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getConnectionDataAsCursor();
    }

    /**
     * Returns a database cursor to the collected connectivity change data. This allows the caller to choose an offset and a limit of rows to be returned.
     *
     * @param offset
     *            - The offset from the beginning of the cursor where data fetching should begin
     * @param rowLimit
     *            - The number of rows fetched starting from the offset
     * @return - Cursor containing all collected connectivity change data
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getConnectionDataAsCursor(int offset, int rowLimit) throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getConnectionDataAsCursor(offset + 1, offset + rowLimit);
    }

    /**
     * Returns a String array containing every collected row for the connectivity change log.
     *
     * @return - String array containing all collected connectivity change messages.
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[][] getConnectionDataAsStringArray() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getConnectionDataAsStringArray();
    }

    /**
     * Get a rolling count of all data rows in the connection table.
     *
     * @return int - running total of all collected rows
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getConnectionDataCount() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getConnectionDataCount();
    }

    /**
     * Get the String equivalent of the extra field containing the timestamp when a connectivity changed. This action sends when a switch in connectivity has been detected
     */
    public static String getConnectivityChangedTime_Extra() {
        return TUSDKCallbacks.getConnectivityChangedTime_Extra();
    }

    /**
     * Get the String equivalent of the extra field containing the connection type TO which the connectivity changed. This action sends when a switch in connectivity has been detected
     */
    public static String getConnectivityChangedType_Extra() {
        return TUSDKCallbacks.getConnectivityChangedType_Extra();
    }

    /**
     * Get the String equivalent of the action that should be registered via an intent or broadcast receiver. This action sends when a switch in connectivity has been detected
     */
    public static String getConnectivityChanged_Action() {
        return TUSDKCallbacks.getConnectivityChanged_Action();
    }

    /**
     * Gets the frequency of the currently connected WiFi network.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getCurrentConnectedWifiFrequency() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        // Needs both the global context and the global WifiManager, both read after the
        // initialization check.
        return TUConnectionInformation.getCurrentConnectedWifiFrequency(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getWifiManager());
    }

    /**
     * Grabs Connection information from the current connection state and returns the matching TNAT_ConnectionState to the caller.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static TNAT_ConnectionState getCurrentConnectionType() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        // The utilities' connectivity state and TNAT_ConnectionState are linked only through the
        // rep number. Both sides must keep the same numbering for this translation to hold.
        return TNAT_ConnectionState.fromRepNumber(TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext()).getRepNumber());
    }

    /**
     * Gets the Received Signal Strength Indication ("Current RSSI") associated with the current connection.
     *
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getCurrentRSSI() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUConnectionInformation.getDeviceRssi(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Returns the default error code given by the QoS library.
     */
    public static int getDefaultErrorCode() {
        return TTQoSSDK.getDefaultErrorCode();
    }

    /**
     * Returns the code used when a TP, Response time, or a Jitter test is not performed.
     *
     * @return int value of the state with regards to the TTQoS statistics.
     */
    public static int getDefaultTestNotPerformedCode() {
        return TTQoSSDK.getDefaultTestNotPerformedCode();
    }

    /**
     * Returns a String array which contains column headers for device change log.
     *
     * @return - String array containing column headers for device information change log
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[] getDeviceColumnHeaders() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getDeviceColumnHeaders();
    }

    /**
     * Returns a database cursor to the collected device change data.
     *
     * @return - Cursor containing all collected device information change data
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getDeviceDataAsCursor() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getDeviceDataAsCursor();
    }

    /**
     * Returns a String array containing every collected row for device information change log.
     *
     * @return - String array containing all collected device information changes.
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[][] getDeviceDataAsStringArray() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getDeviceDataAsStringArray();
    }

    /**
     * Returns the download throughput measurement which was calculated by the measurement library running the measurement.
     */
    public static double getDownloadThroughputMeasurement() {
        return TTQoSSDK.getDownloadThroughputMeasurement();
    }

    /**
     * Get the String equivalent of the action that should be registered via an intent or broadcast receiver. This action sends when library has completed an export
     */
    public static String getExportComplete_Action() {
        return TUSDKCallbacks.getExportComplete_Action();
    }

    /**
     * Get the String equivalent of the extra field containing boolean whether or not the library has successfully exported.
     */
    public static String getExportCompleteSuccess_Extra() {
        return TUSDKCallbacks.getExportCompleteSuccess_Extra();
    }

    /**
     * Returns the set hard file size. This is the upper limit of the local database size.
     */
    public static long getHardFileSizeLimitation() {
        // There is no initialization check here. The limit is read straight from the DB utilities
        // held in TNAT_INTERNAL_Globals.
        return TNAT_INTERNAL_Globals.getDBUtilities().getHardFileSizeLimitation();
    }

    /**
     * Method to get the device's unique ID.
     */
    public static String getIdentifier() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Get the String equivalent of the action that should be registered via an intent or broadcast receiver. This action sends when library has completed initialization
     */
    public static String getInitializationCompleteAction() {
        return TNAT_SDK_StaticDefaultValues.getNatInitializationComplete();
    }

    /**
     * Get the String equivalent of the extra field containing the success or failure of initialization.
     */
    public static String getInitializationComplete_SuccessExtra() {
        return TNAT_SDK_StaticDefaultValues.getNatInitializationComplete_SuccessExtra();
    }

    /**
     * Returns the value set for location type
     *
     * @return <code>TTNATLocationRequestType:</code> one of <code>PRIORITY_BALANCED_POWER_ACCURACY</code>
     *         <code>PRIORITY_HIGH_ACCURACY</code> <code>PRIORITY_LOW_POWER</code>
     */
    public static TTNATLocationRequestType getLocationRequestType() {
        return TNAT_SDK_LocationConfiguration.getLocationType();
    }

    /**
     * Returns the set location update distance in meters. Default value is 30.
     *
     * @return long: the value specifying the amount of distance passed so we do another location measurement
     */
    public static long getLocationUpdateDistance() {
        return TNAT_SDK_LocationConfiguration.getLocationUpdateDistance();
    }

    /**
     * Returns the set location update time in seconds. This is the minimum period between location updates. Default value is 20.
     *
     * @return long: the value specifying the time period at which a location update should be triggered
     */
    public static long getLocationUpdateTime() {
        return TNAT_SDK_LocationConfiguration.getLocationUpdateTime();
    }

    /**
     * Get the String equivalent of the action that should be registered via an intent or broadcast receiver. This action sends when the database file size limit has been exceeded
     */
    public static String getMaximumDBFileSizeLimitExceeded_Action() {
        return TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Action();
    }

    /**
     * Get the String equivalent of the extra field sent along with the database file size limit exceeded action.
     */
    public static String getMaximumDBFileSizeLimitExceeded_Extra() {
        return TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Extra();
    }

    /**
     * Returns the maximum measured jitter.
     */
    public static double getMaximumJitterResults() {
        return TTQoSSDK.getMaximumJitterResults();
    }

    /**
     * Returns the maximum measured latency calculated.
     */
    public static double getMaximumLatency() {
        return TTQoSSDK.getMaximumLatency();
    }

    /**
     * Gets the maximum number of server response test packets allowed by the measurement library.
     */
    public static int getMaximumNumberOfPackets() {
        return TTQoSSDK.getMaximumNumberOfPackets();
    }

    /**
     * Returns the maximum possible Server Response Test Packet Size.
     */
    public static int getMaximumServerResponseTestPacketSize() {
        return TTQoSSDK.getMaximumServerResponseTestPacketSize();

    }

    /**
     * Returns an TNATTestResults object with the latest data from the library.
     *
     * @return TNATTestResults object with the latest data from the library. <br/>
     */
    public static TNATTestResults getMeasurementResults() {
        // A new TNATTestResults is built on every call, so each call returns a separate object.
        return new TNATTestResults();
    }

    /**
     * Returns the minimum number value accepted by the measurement library for {@link #setPeriodicExportFrequency(int)}.
     */
    public static int getMinPeriodicExportFrequency() {
        return TNAT_SDK_AutomationConfiguration.getMinPeriodicExportFrequency();
    }

    /**
     * Returns the minimum number value accepted by the measurement library for {@link #setPeriodicThroughputTestFrequency(int)}.
     */
    public static int getMinPeriodicThroughputTestFrequency() {
        return TNAT_SDK_AutomationConfiguration.getMinimumPeriodicTPFrequency();
    }

    /**
     * Returns the minimum number value accepted by the measurement library for {@link #setPeriodicServerResponseTestFrequency(int)}.
     */
    public static int getMinServerResponseTestFrequency() {
        return TNAT_SDK_AutomationConfiguration.getMinimumServerResponseFrequency();
    }

    /**
     * Returns the minimum jitter calculated.
     */
    public static double getMinimumJitterResults() {
        return TTQoSSDK.getMinimumJitterResults();
    }

    /**
     * Returns the minimum latency calculated.
     */
    public static double getMinimumLatency() {
        return TTQoSSDK.getMinimumLatency();
    }

    /**
     * Gets the minimum location Update Distance between update requests.
     *
     * @return <code>long</code> minimum location update distance value in meters.
     */
    public static long getMinimumLocationUpdateDistance() {
        return TNAT_SDK_LocationConfiguration.getMinimumLocationUpdateDistance();
    }

    /**
     * Gets the minimum location Update Time between update requests.
     *
     * @return <code>long </code> minimum location update time value in seconds.
     */
    public static long getMinimumLocationUpdateTime() {
        return TNAT_SDK_LocationConfiguration.getMinimumLocationUpdateTime();
    }

    /**
     * Gets the minimum number of server response test packets allowed by the measurement library.
     */
    public static int getMinimumNumberOfPackets() {
        return TTQoSSDK.getMinimumNumberOfPackets();
    }

    /**
     * Returns the Minimum possible Server Response Test Packet Size.
     */
    public static int getMinimumServerResponseTestPacketSize() {
        return TTQoSSDK.getMinimumServerResponseTestPacketSize();

    }

    /**
     * Returns the Minimum possible Server Response Time-out.
     */
    public static int getMinimumServerResponseTimeOut() {
        return TTQoSSDK.getMinimumServerResponseTimeOut();
    }

    /**
     * Gets the minimum value allowed for the throughput test download time out.
     */
    public static int getMinimumThroughputTestDownloadTimeout() {
        return TTQoSSDK.getMinimumThroughputTestDownloadTimeout();
    }

    /**
     * Gets the minimum value allowed for the throughput test upload time out.
     */
    public static int getMinimumThroughputTestUploadTimeout() {
        return TTQoSSDK.getMinimumThroughputTestUploadTimeout();
    }

    /**
     * Get the String equivalent of the action that should be registered via an intent or broadcast receiver. This action sends when library has completed the new DSC processing
     */
    public static String getNewDSCAction() {
        return TNAT_SDK_StaticDefaultValues.getNewDscProcessedAction();
    }

    /**
     * Returns the total number of packets sent.
     */
    public static int getNumPacketsSent() {
        return TTQoSSDK.getNumPacketsSent();
    }

    /**
     * Returns the configured number of server response test packets.
     */
    public static int getNumberOfServerResponseTestPackets() {
        return TNAT_SDK_QOS_Configuration.getNumberOfServerResponseTestPackets();
    }

    /**
     * returns the number of packets lost as a result of the library's test.
     */
    public static int getNumberofPacketsLost() {
        return TTQoSSDK.getNumberofPacketsLost();
    }

    /**
     * Returns the packet discard percentage.
     */
    public static double getPacketDiscardPercentage() {
        return TTQoSSDK.getPacketDiscardPercentage();
    }

    /**
     * Returns the packet loss percentage.
     */
    public static double getPacketLossPercentage() {
        return TTQoSSDK.getPacketLossPercentage();
    }

    /**
     * Returns the packets discarded from the test.
     */
    public static int getPacketsDiscarded() {
        return TTQoSSDK.getPacketsDiscarded();
    }

    /**
     * Gets the number of packets out of order.
     */
    public static int getPacketsOutOfSequence() {
        return TTQoSSDK.getPacketsOutOfSequence();
    }

    /**
     * Returns the frequency in minutes which periodic exporting is performed at. Default is every 1440 minutes (once every 24 hours) Note: A value of 0 (zero) means periodic export is disabled.
     */
    public static int getPeriodicExportFrequency() {
        return TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency();
    }

    /**
     * Returns the frequency in seconds which periodic throughput tests are performed at. Default is 300, while it cannot be set to less than 120
     */
    public static int getPeriodicThroughputTestFrequency() {
        return TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency();
    }

    /**
     * Returns a String array which contains column headers for qos data change log.
     *
     * @return - String array containing column headers for qos data change log
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[] getQoSColumnHeaders() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getQoSColumnHeaders();
    }

    /**
     * Returns a database cursor to the collected qos test data.
     *
     * @return - Cursor containing all collected qos data test
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getQoSDataAsCursor() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getQoSDataAsCursor();
    }

    /**
     * Returns a database cursor to the collected throughput and response time test data. This allows the caller to choose an offset and a limit of rows to be returned.
     *
     * @param offset
     *            - The offset from the beginning of the cursor where data fetching should begin
     * @param rowLimit
     *            - The number of rows fetched starting from the offset
     * @return - Cursor containing all collected qos data test
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getQoSDataAsCursor(int offset, int rowLimit) throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getQoSDataAsCursor(offset + 1, offset + rowLimit);
    }

    /**
     * Returns a String array containing every collected row for the qos data test.
     *
     * @return - String array containing all collected qos data test.
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[][] getQoSDataAsStringArray() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getQoSDataAsStringArray();
    }

    /**
     * Get a rolling count of all data rows in the qos table.
     *
     * @return int - running total of all collected rows
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getQoSDataCount() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getQoSDataCount();
    }

    /**
     * Get the String equivalent of the action that should be registered via an intent or broadcast receiver. This action sends when a throughput test has completed
     */
    public static String getQoSTestAction() {
        return TNAT_SDK_StaticDefaultValues.getNAT_TP_ACTION();
    }

    /**
     * returns string for the test success extra.
     */
    public static String getQoSTestExtraPassed() {
        return TTQoSSDK.getQoSTestExtraPassed();
    }

    /**
     * returns string for the test start time.
     */
    public static String getQoSTestExtraStartTime() {
        return TTQoSSDK.getQoSTestExtraStartTime();
    }

    /**
     * returns string for whether the started test includes a throughput test.
     */
    public static String getQoSTestStartedExtraHasTp() {
        return TTQoSSDK.getQoSTestStartedExtraHasTp();
    }

    /**
     * Returns the string for test end time.
     */
    public static String getQosTestExtraEndTime() {
        return TTQoSSDK.getQosTestExtraEndTime();
    }

    /**
     * Get the String equivalent for QosTest Extra has throughput results.
     */
    public static String getQosTestExtraHasThroughput() {
        return TTQoSSDK.getQosTestExtraHasThroughput();
    }

    /**
     * Get the String equivalent for QoS Test start action.
     */
    public static String getQosTestStartedAction() {
        return TTQoSSDK.getQosTestStartedAction();
    }

    /**
     * Returns the period in seconds at which periodic server response tests are performed.
     */
    public static int getServerResponseTestFrequency() {
        return TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency();
    }

    /**
     * Returns the packet size used in the server response test.
     */
    public static int getServerResponseTestPacketSize() {
        return TNAT_SDK_QOS_Configuration.getServerResponseTestPacketSize();

    }

    /**
     * Returns the timeout for the server response test.
     */
    public static int getServerResponseTestTimeOut() {
        return TNAT_SDK_QOS_Configuration.getServerResponseTestTimeout();
    }

    /**
     * Returns the set soft file size limit of the local database.
     */
    public static long getSoftFileSizeLimitation() {
        // No initialization check, like getHardFileSizeLimitation.
        return TNAT_INTERNAL_Globals.getDBUtilities().getSoftFileSizeLimitation();
    }

    /**
     * Gets the measurement size set for the throughput test to run.
     *
     * @return {@link TNAT_TestSize}
     */
    public static TNAT_TestSize getThroughputTestSize() {
        // The stored QoS size is converted back to the public enum. A QoS size with no matching
        // case reads back as MEDIUM_TEST.
        return getNAT_TestSizeFromTestSize(TNAT_SDK_QOS_Configuration.getTestSize());
    }

    /**
     * Returns the seconds set for the time out of the download portion of the throughput test.
     */
    public static int getThroughputTestDownloadTimeOut() {
        return TNAT_SDK_QOS_Configuration.getThroughputTestDownloadTimeout();
    }

    /**
     * Returns the seconds set for the time out of the upload portion of the throughput test.
     */
    public static int getThroughputTestUploadTimeOut() {
        return TNAT_SDK_QOS_Configuration.getThroughputTestUploadTimeout();
    }

    /**
     * Retrieves the upload throughput measurement, either from the last measurement the library ran, or the current measurement the library is running.
     */
    public static double getUploadThroughputMeasurement() {
        return TTQoSSDK.getUploadThroughputMeasurement();
    }

    /**
     * Returns a database cursor to the collected wifi visibility data.
     *
     * @return - Cursor containing all collected wifi data
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getWifiDataAsCursor() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getWifiDataAsCursor();
    }

    /**
     * Returns a database cursor to the collected wifi visibility data. This allows the caller to choose an offset and a limit of rows to be returned.
     *
     * @param offset
     *            - The offset from the beginning of the cursor where data fetching should begin
     * @param rowLimit
     *            - The number of rows fetched starting from the offset
     * @return - Cursor containing a subset of all collected wifi data
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static Cursor getWifiDataAsCursor(int offset, int rowLimit) throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getWifiDataAsCursor(offset + 1, offset + rowLimit);
    }

    /**
     * Get a rolling count of all data rows in the wifi visibility table.
     *
     * @return int - running total of all collected rows
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static int getWifiDataCount() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getWifiDataCount();
    }

    /**
     * Returns a String array which contains column headers for wifi visibility.
     *
     * @return - String array containing column headers for wifi visibility
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[] getWifiVisibilityColumnHeaders() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getWifiVisibilityColumnHeaders();
    }

    /**
     * Returns a String array containing every collected row for wifi visibility data.
     *
     * @return - String array containing all collected wifi visibility data.
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static String[][] getWifiVisibilityDataAsStringArray() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TNAT_DB_Retrieval.getWifiVisibilityDataAsStringArray();
    }

    /**
     * Initialize the measurement library in a user's activity.
     *
     * @param dscKey
     *            - String - your consumer key.
     * @param app
     *            - Application - Android context which is passed to the measurement SDK for internal use.
     * @throws TUException
     *             - An exception will be thrown if initialization fails.
     */
    public static void initializeRunningInForeground(String dscKey, Application app) throws TUException {
        // The foreground and service entry points take the same arguments and differ only in which
        // helper initializer they call.
        TNAT_SDK_Helper.initializeRunningInMainActivity(dscKey, app);
    }

    /**
     * Initializes the library in a background service.
     *
     * @param dscKey
     *            - String - your consumer key.
     * @param app
     *            - Application - Android context which is passed to the measurement SDK for internal use.
     * @throws TUException
     *             - An exception will be thrown if initialization fails.
     */
    public static void initializeRunningInService(String dscKey, Application app) throws TUException {
        // Failure is reported as TUException from the helper. Until one of the two initializers
        // succeeds, the guarded accessors keep throwing.
        TNAT_SDK_Helper.initializeRunningInService(dscKey, app);
    }

    /**
     * Gets a boolean for whether or not the device is connected via cellular data.
     *
     * @return boolean true = connected to cellular connectivity, false = not connected to cellular connectivity
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static boolean isCellularConnected() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Gets a boolean specifying whether the user has enabled data usage collection. See {@link #enableCollectingAppDataUsage(boolean)} for more information
     */
    public static boolean isCollectingAppDataUsage() {
        return TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage();
    }

    /**
     * Gets a boolean specifying whether the user has enabled Wifi Scans collection.
     */
    public static boolean isCollectingWifiScans() {
        return TNAT_SDK_AutomationConfiguration.isCollectingWifiScans();
    }

    /**
     * Gets a boolean specifying whether dynamic configuration is enabled.
     */
    public static boolean isDynamicConfigurationEnabled() {
        return TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled();
    }

    /**
     * Gets a boolean specifying whether or not periodic exports are enabled over cellular.
     */
    public static boolean isExportingOnCellular() {
        return TNAT_SDK_AutomationConfiguration.isExportingOnCellular();
    }

    /**
     * Gets a boolean specifying whether or not periodic exports are enabled over WiFi or not.
     */
    public static boolean isExportingOnWiFi() {
        return TNAT_SDK_AutomationConfiguration.isExportingOnWifi();
    }

    /**
     * Determine whether or not the library is initialized.
     */
    public static boolean isInitialized() {
        return TNAT_INTERNAL_Globals.isInitialized();
    }

    /**
     * Gets a boolean specifying whether the user has enabled the passive mode option.
     */
    public static boolean isPassiveModeEnabled() {
        return TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled();
    }

    /**
     * Gets a boolean specifying whether periodic export is enabled. This means the library is periodically exporting to the server.
     */
    public static boolean isPeriodicExportEnabled() {
        return TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled();
    }

    /**
     * Gets a boolean specifying whether periodic server response tests are enabled.
     */
    public static boolean isPeriodicServerResponseTestEnabled() {
        return TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled();
    }

    /**
     * Gets a boolean specifying whether periodic active throughput tests are enabled.
     */
    public static boolean isPeriodicThroughputTestEnabled() {
        return TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled();
    }

    /**
     * This method checks to see if the user has elected to run the QoS measurement test on a change of connectivity.
     */
    public static boolean isQoSTestOnConnectivityChangeEnabled() {
        return TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled();
    }

    /**
     * gets a boolean specifying whether the QoS test will be triggered on a location change.
     */
    public static boolean isQoSTestOnLocationChange() {
        return TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange();
    }

    /**
     * Determine whether or not the library is currently running.
     *
     */
    public static boolean isRunning() {
        return TNAT_INTERNAL_Globals.isRunning();
    }

    /**
     * Gets a boolean specifying whether server response tests are enabled while connected via Cellular
     */
    public static boolean isServerResponseTestOverCellularEnabled() {
        return TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled();
    }

    /**
     * Gets a boolean specifying whether active throughput tests are enabled while connected via Cellular connectivity
     */
    public static boolean isThroughputTestOverCellularEnabled() {
        return TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled();
    }

    /**
     * Gets a boolean for whether or not the Android is connected to a WiFi network.
     *
     * @return boolean true = connected to WiFi, false = not connected to WiFi
     * @throws TUException
     *             - An exception will be thrown if called before
     *             {@link #initializeRunningInForeground(String, Application)} or {@link #initializeRunningInService(String, Application)}
     *             has been called.
     */
    public static boolean isWifiConnected() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        return TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Initiates a fetching of data from the local database for the Mobility SDK. The callback fires upon completing fetching.
     *
     * @param context
     *            - Your application's (or Activity's) context.
     * @param tutelaCallback
     *            - TTObjectCallback object which will fire upon completing fetching.
     * @param fieldFlags
     *            - Variable amount of fields, which collected data you want returned within the TTObject.
     * @throws TUException
     *             - You can seek a TUException if you call this API before the library is initialized (by calling {@link #initializeRunningInForeground(String, Application)} or
     *             {@link #initializeRunningInService(String, Application)})
     */
    public static void prepareTutelaObject(Context context, TTObjectInterface.TTObjectCallback tutelaCallback, TTObjectFieldFlags... fieldFlags)
                    throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        // Only the callback and field flags are passed to the helper. The flags may be empty
        // because they are varargs.
        TNAT_SDK_Helper.prepareTutelaObject(tutelaCallback, fieldFlags);
    }

    /**
     * This method should be called when your app wants to "reset" the library settings back to their original defaults
     *
     * @throws TUException
     */
    public static void resetNATSettingsToDefaultValues() throws TUException {
        // Restores defaults by going through the public setters, so each value passes the same
        // checks a caller's value would. Some defaults come from TNAT_SDK_StaticDefaultValues and
        // others are literals in this method. Because the frequency and file-size setters can
        // throw, this method declares TUException.
        TNAT_SDK.enablePassiveMode(TNAT_SDK_StaticDefaultValues.enablePassiveMode);
        TNAT_SDK.enablePeriodicServerResponseTest(true);
        // 60 seconds passes the "not below 30" check in setPeriodicServerResponseTestFrequency.
        TNAT_SDK.setPeriodicServerResponseTestFrequency(TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency);
        TNAT_SDK.enablePeriodicThroughputTest(true);
        // 300 seconds (5 minutes) passes the "not below 120" check in
        // setPeriodicThroughputTestFrequency.
        TNAT_SDK.setPeriodicThroughputTestFrequency(TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency);
        TNAT_SDK.enableQoSTestOnConnectivityChange(true);
        TNAT_SDK.enableQoSTestOnLocationChange(TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange);
        TNAT_SDK.enableServerResponseTestOverCellular(true);
        TNAT_SDK.enableThroughputTestOverCellular(false);
        TNAT_SDK.enablePeriodicExporting(true);
        // 1440 minutes is 24 hours. Because the value is non-zero, setPeriodicExportFrequency also
        // enables periodic exporting, the same as the line above.
        TNAT_SDK.setPeriodicExportFrequency(TNAT_SDK_StaticDefaultValues.exportFrequency);
        TNAT_SDK.enableExportOverCellular(TNAT_SDK_StaticDefaultValues.exportOnCellular);
        TNAT_SDK.enableExportOverWiFi(TNAT_SDK_StaticDefaultValues.exportOnWifi);
        // Soft limit is 5 * 1024 * 1024 = 5,242,880 bytes (5 MiB).
        TNAT_SDK.setSoftFileSizeLimitation(TNAT_SDK_StaticDefaultValues.softFileLimit);
        // Hard limit is 8 * 1024 * 1024 = 8,388,608 bytes (8 MiB), above the soft limit set just
        // before.
        TNAT_SDK.setHardFileSizeLimitation(TNAT_SDK_StaticDefaultValues.hardFileLimit);
        TNAT_SDK.setLocationUpdateDistance(TNAT_SDK_StaticDefaultValues.locationUpdateDistance);
        TNAT_SDK.setLocationUpdateTime(TNAT_SDK_StaticDefaultValues.locationUpdateTime);
        TNAT_SDK.setLocationRequestType(TNAT_SDK_StaticDefaultValues.locationType);
        TNAT_SDK.enableCollectingWifiScans(false);
        TNAT_SDK.enableCollectingAppDataUsage(TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage);
        // These three private setters are called only from here. They restore the minimum gaps
        // between tests from the static defaults.
        TNAT_SDK.setMinimumPassiveTimeDelta(TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds);
        TNAT_SDK.setMinimumResponseTimeDelta(TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds);
        TNAT_SDK.setMinimumThroughputTimeDelta(TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds);
        TNAT_SDK.enableDynamicConfiguration(true);
        // The QoS parameters this library keeps, which its getters report and the next start
        // hands to the QoS library.
        TNAT_SDK.setNumberOfServerResponseTestPackets(TNAT_SDK_StaticDefaultValues.qosNumberOfServerResponseTestPackets);
        TNAT_SDK.setServerResponseTestPacketSize(TNAT_SDK_StaticDefaultValues.qosServerResponseTestPacketSize);
        TNAT_SDK.setServerResponseTestTimeOut(TNAT_SDK_StaticDefaultValues.qosServerResponseTestTimeout);
        TNAT_SDK.setThroughputTestDownloadTimeOut(TNAT_SDK_StaticDefaultValues.qosThroughputTestDownloadTimeout);
        TNAT_SDK.setThroughputTestUploadTimeOut(TNAT_SDK_StaticDefaultValues.qosThroughputTestUploadTimeout);
        TNAT_SDK.setThroughputTestSize(getNAT_TestSizeFromTestSize(TNAT_SDK_StaticDefaultValues.qosTestSize));
        // The QoS library resets its own settings last, after all NAT-level settings above.
        TTQoSSDK.resetQosSettingsToDefaultValues();
    }

    /**
     * Sets the maximum file size (in bytes) which the library's database can grow to. This is the limit of the local database.
     *
     * @param bytes
     *            - The new hard max size limit of the file.
     * @throws TUException
     *             - Exception will be thrown if the value passed in is rejected.
     */
    public static void setHardFileSizeLimitation(long bytes) throws TUException {
        // No range check in this class. Any rejection comes from the DB utilities as a
        // TUException.
        TNAT_INTERNAL_Globals.getDBUtilities().setHardFileSizeLimitation(bytes);
    }

    /**
     * Sets the location request type used by the location provider.
     *
     * @param locationType
     *            - Valid TTNATLocationRequestType values: <code>PRIORITY_BALANCED_POWER_ACCURACY</code>
     *            <p/>
     *            <code>PRIORITY_HIGH_ACCURACY</code>
     *            <p/>
     *            <code>PRIORITY_LOW_POWER</code>
     */
    public static void setLocationRequestType(TTNATLocationRequestType locationType) {
        TNAT_SDK_LocationConfiguration.setLocationType(locationType);
    }

    /**
     * Sets the distance interval, in meters, you want to see location updates from the device.
     *
     * @param locationDistance
     *            - An integer representing a location update distance in meters
     */
    public static void setLocationUpdateDistance(int locationDistance) {
        // The int argument is stored as a distance in meters and read back as a long by
        // getLocationUpdateDistance.
        TNAT_SDK_LocationConfiguration.setLocationUpdateDistance(locationDistance);
    }

    /**
     * Sets the minimum time in between location updates.
     *
     * @param locationTime
     *            - integer representing location time in seconds
     */
    public static void setLocationUpdateTime(int locationTime) {
        // The int argument is stored as seconds and read back as a long by getLocationUpdateTime.
        TNAT_SDK_LocationConfiguration.setLocationUpdateTime(locationTime);
    }

    /**
     * Minimum time between measurements when passive only is enabled.
     *
     * @param timeInSeconds
     */
    private static void setMinimumPassiveTimeDelta(long timeInSeconds) {
        TNAT_SDK_AutomationConfiguration.setMinPassiveTestDelta(timeInSeconds);
    }

    /**
     * Minimum time between server response tests.
     *
     * @param timeInSeconds
     */
    private static void setMinimumResponseTimeDelta(long timeInSeconds) {
        TNAT_SDK_AutomationConfiguration.setMinResponseTestDelta(timeInSeconds);
    }

    /**
     * Minimum time between throughput tests.
     *
     * @param timeInSeconds
     */
    private static void setMinimumThroughputTimeDelta(long timeInSeconds) {
        TNAT_SDK_AutomationConfiguration.setMinThroughputTestDelta(timeInSeconds);
    }

    /**
     * Sets the number of packets to be used when attempting to measure Response Time.
     *
     * @param numberOfServerResponseTestPackets
     *            - Value must be between {@link #getMinimumNumberOfPackets()} and {@link #getMaximumNumberOfPackets()}.
     * @throws TUException
     *             Exception will be thrown if invalid value is passed in.
     */
    public static void setNumberOfServerResponseTestPackets(int numberOfServerResponseTestPackets) throws TUException {
        // Both bounds are inclusive and are read from the QoS library on every call. With bounds 1
        // and 10, for example, 1 and 10 are accepted and 0 and 11 are rejected.
        if (numberOfServerResponseTestPackets < getMinimumNumberOfPackets() || numberOfServerResponseTestPackets > getMaximumNumberOfPackets())
            throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");

        // The flag is raised only after the value has passed validation, so a rejected value
        // leaves both the flag and the stored count untouched.
        TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
        TNAT_SDK_QOS_Configuration.setNumberOfServerResponseTestPackets(numberOfServerResponseTestPackets);
    }

    /**
     * Number of minutes between the periodic data export. A value of 0 disables periodic export, any other value enables it.
     *
     * @param frequencyInMinutes
     * 1440 for once per day<br/>
     * 10080 for once per week<br/>
     * 43800 for once per month
     *
     * @throws TUException
     */
    public static void setPeriodicExportFrequency(int frequencyInMinutes) throws TUException {
        // Only exactly 0 disables periodic exporting. Every other value, negatives included,
        // enables it.
        if (frequencyInMinutes == 0) {
            enablePeriodicExporting(false);
        } else {
            enablePeriodicExporting(true);
        }
        // The frequency is stored even when it is 0, so getPeriodicExportFrequency can report 0
        // for the disabled case. Examples: 10080 is 7 × 1440 (weekly) and 43800 is the value given
        // for monthly.
        TNAT_SDK_AutomationConfiguration.setPeriodicExportTimerFrequency(frequencyInMinutes);
    }

    /**
     * Sets the frequency at which you would like to run automated server response tests.
     *
     * @param frequencyInSeconds
     *            Number of seconds between the Periodic Server Response Tests. Default is 60. Cannot be set to less than 30.
     * @throws TUException
     */
    public static void setPeriodicServerResponseTestFrequency(int frequencyInSeconds) throws TUException {
        // Only values below 30 seconds are rejected. There is no upper bound, whatever the message
        // says.
        if (frequencyInSeconds < TNAT_SDK_StaticDefaultValues.minimumServerResponseTestFrequency) throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
        TNAT_SDK_AutomationConfiguration.setServerResponseTestFrequency(frequencyInSeconds);
    }

    /**
     * Sets the frequency at which you would like to run automated throughput tests.
     *
     * @param frequencyInSeconds
     *            Number of seconds between the automated throughput tests. Default is 300 (5 minutes). Cannot be set to less than 120 (2 minutes).
     * @throws TUException
     */
    public static void setPeriodicThroughputTestFrequency(int frequencyInSeconds) throws TUException {
        // Only values below 120 seconds (2 minutes) are rejected. There is no upper bound.
        if (frequencyInSeconds < TNAT_SDK_StaticDefaultValues.minimumPeriodicThroughputFrequency) throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
        TNAT_SDK_AutomationConfiguration.setPeriodicThroughputFrequency(frequencyInSeconds);
    }

    /**
     * Sets the size of the packet to be used in Server Response Test the Measurement library will run. Minimum and Maximum values are accessible via
     * {@link #getMinimumServerResponseTestPacketSize()} and {@link #getMaximumServerResponseTestPacketSize()}.
     *
     * @param serverResponseTestSize
     *            - Value can be between minimum server response test packet size and the maximum server response test packet size
     * @throws TUException
     *             - Exception thrown if provided value is invalid.
     */
    public static void setServerResponseTestPacketSize(int serverResponseTestSize) throws TUException {
        // Both bounds are inclusive and come from the QoS library's minimum and maximum packet
        // sizes.
        if (serverResponseTestSize < getMinimumServerResponseTestPacketSize() || serverResponseTestSize > getMaximumServerResponseTestPacketSize())
            throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");

        // Set only once the size has passed the range check.
        TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
        TNAT_SDK_QOS_Configuration.setServerResponseTestPacketSize(serverResponseTestSize);
    }

    /**
     * Sets the number of seconds after which the measurement library should end a Response Time test attempt.
     *
     * @param testResponseTimeOut
     *            - Value must not be below {@link #getMinimumServerResponseTimeOut()}.
     * @throws TUException
     *             Exception will be thrown if invalid value is passed in.
     */
    public static void setServerResponseTestTimeOut(int testResponseTimeOut) throws TUException {
        // Only a lower bound is enforced. Any value at or above getMinimumServerResponseTimeOut()
        // is accepted.
        if (testResponseTimeOut < getMinimumServerResponseTimeOut()) throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");

        TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
        TNAT_SDK_QOS_Configuration.setServerResponseTestTimeout(testResponseTimeOut);
    }

    /**
     * Sets the soft maximum file size (in bytes) which the library's database can grow to.
     *
     * @param bytes
     *            - The new soft max size limit of the file.
     * @throws TUException
     *             - Exception will be thrown if the value passed in is rejected.
     */
    public static void setSoftFileSizeLimitation(long bytes) throws TUException {
        // No range check in this class. Any rejection comes from the DB utilities.
        TNAT_INTERNAL_Globals.getDBUtilities().setSoftFileSizeLimitation(bytes);
    }

    /**
     * Sets the time out for the Download portion of Throughput test attempt.
     *
     * @param testDownloadTimeout
     *            - Value in seconds, must not be below {@link #getMinimumThroughputTestDownloadTimeout()}.
     * @throws TUException
     *             Exception will be thrown if invalid value is passed in.
     */
    public static void setThroughputTestDownloadTimeOut(int testDownloadTimeout) throws TUException {
        // Only a lower bound is enforced, taken from getMinimumThroughputTestDownloadTimeout().
        if (testDownloadTimeout < getMinimumThroughputTestDownloadTimeout())
            throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");

        TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
        TNAT_SDK_QOS_Configuration.setThroughputTestDownloadTimeout(testDownloadTimeout);
    }

    /**
     * Sets the measurement size for the throughput test to run.
     *
     * @param throughputTestSize
     *            size of measurement specified as {@link TNAT_TestSize}.
     */
    public static void setThroughputTestSize(TNAT_TestSize throughputTestSize) {
        // The conversion runs before the flag is raised, so a null size throws
        // NullPointerException in the switch and leaves updateQoSParams unchanged. There is no
        // range check because every TNAT_TestSize maps to a QoS size.
        TTQoSTestSize.TestSize convertedTestSize = getTestSizeFromNAT_TestSize(throughputTestSize);
        // Marks the QoS parameters as changed, as the other QoS setters do after their checks.
        TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
        TNAT_SDK_QOS_Configuration.setTestSize(convertedTestSize);
    }

    /**
     * Sets the time out for the Upload portion of Throughput test attempt.
     *
     * @param testUploadTimeout
     *            - Value in seconds, must not be below {@link #getMinimumThroughputTestUploadTimeout()}.
     * @throws TUException
     *             Exception will be thrown if invalid value is passed in.
     */
    public static void setThroughputTestUploadTimeOut(int testUploadTimeout) throws TUException {
        // Only a lower bound is enforced, taken from getMinimumThroughputTestUploadTimeout().
        if (testUploadTimeout < getMinimumThroughputTestUploadTimeout())
            throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");

        TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
        TNAT_SDK_QOS_Configuration.setThroughputTestUploadTimeout(testUploadTimeout);
    }

    /**
     * Start the measurement library. This will enable the Library to do all of the data operations as specified in the individual configuration API calls as the rest
     * of your app continues to run.
     *
     * @throws TUException
     *             - You can seek a TUException if you call this API before the library is initialized (by calling {@link #initializeRunningInForeground(String, Application)} or
     *             {@link #initializeRunningInService(String, Application)})
     */
    public static void start() throws TUException {
        TNAT_SDK_Helper.checkInitialization();
        // start always passes true and false to the helper. Only the initialization check depends
        // on the caller.
        TNAT_SDK_Helper.start(true, false);
    }

    /**
     * This method starts a Throughput measurement with the size provided by the size parameter TNAT_TestSize.
     *
     * @param size
     * @return boolean
     * @throws TUException
     * @throws InterruptedException
     */
    public static boolean startActiveThroughputTest(TNAT_TestSize size) throws TUException, InterruptedException {
        // MEDIUM_TEST is only the starting value. Every TNAT_TestSize constant has a case that
        // replaces it, and a null size throws NullPointerException at the switch.
        TTQoSTestSize.TestSize firstTestSize = TTQoSTestSize.TestSize.MEDIUM_TEST;
        switch (size) {
        case MICRO_TEST:
            firstTestSize = TTQoSTestSize.TestSize.MICRO_TEST;
            break;
        case SMALL_TEST:
            firstTestSize = TTQoSTestSize.TestSize.SMALL_TEST;
            break;
        case MEDIUM_TEST:
            firstTestSize = TTQoSTestSize.TestSize.MEDIUM_TEST;
            break;
        case LARGE_TEST:
            firstTestSize = TTQoSTestSize.TestSize.LARGE_TEST;
            break;
        case HUGE_TEST:
            firstTestSize = TTQoSTestSize.TestSize.HUGE_TEST;
            break;
        case CONTINUOUS_TEST:
            firstTestSize = TTQoSTestSize.TestSize.CONTINUOUS_TEST;
            break;
        }

        // The request is tagged with the OnManualRequest trigger value so the QoS library records
        // it as a manual test. The -1 argument is passed through unchanged. There is no
        // initialization check before the call.
        return TTQoSSDK.startActiveThroughputTest(firstTestSize, -1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
    }

    /**
     * Runs a Throughput and server Response Tests with the size provided by the size parameter TNAT_TestSize.
     *
     * @param size
     *            TNAT_TestSize for the Throughput Test.
     * @return boolean value to indicate whether the test ran or not.
     * @throws TUException
     * @throws InterruptedException
     */
    public static boolean startActiveThroughputandServerResponseTest(TNAT_TestSize size) throws TUException, InterruptedException {
        // Same name-for-name conversion as in startActiveThroughputTest. Keep the two in step with
        // getTestSizeFromNAT_TestSize.
        TTQoSTestSize.TestSize firstTestSize = TTQoSTestSize.TestSize.MEDIUM_TEST;
        switch (size) {
        case MICRO_TEST:
            firstTestSize = TTQoSTestSize.TestSize.MICRO_TEST;
            break;
        case SMALL_TEST:
            firstTestSize = TTQoSTestSize.TestSize.SMALL_TEST;
            break;
        case MEDIUM_TEST:
            firstTestSize = TTQoSTestSize.TestSize.MEDIUM_TEST;
            break;
        case LARGE_TEST:
            firstTestSize = TTQoSTestSize.TestSize.LARGE_TEST;
            break;
        case HUGE_TEST:
            firstTestSize = TTQoSTestSize.TestSize.HUGE_TEST;
            break;
        case CONTINUOUS_TEST:
            firstTestSize = TTQoSTestSize.TestSize.CONTINUOUS_TEST;
            break;
        }
        // Calls startActiveThroughputandServerResponseTest on the QoS library. This is a different
        // method from the one startThroughputAndServerResponseTest calls, even though the
        // conversion and arguments are the same.
        return TTQoSSDK.startActiveThroughputandServerResponseTest(firstTestSize, -1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
    }

    /**
     * Runs a non-blocking server Response Test with the packet size set in {@link #setServerResponseTestPacketSize(int)}.
     *
     * @return boolean value to indicate whether the test was started.
     * @throws TUException
     * 
     */
    public static boolean startServerResponseTest() throws TUException, InterruptedException {
        // Packet size, count and timeout come from whatever was last stored through the server
        // response setters.
        return TTQoSSDK.startServerResponseTest(-1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
    }

    /**
     * Runs a blocking server Response Test with the packet size set in {@link #setServerResponseTestPacketSize(int)}.
     *
     * @return <code>boolean success</code> definition shows whether a server response test was performed.
     */
    public static boolean startServerResponseTestBlocking() throws TUException, InterruptedException {
        // Same arguments as startServerResponseTest, but calls the blocking variant, so the caller
        // waits until it returns.
        return TTQoSSDK.startServerResponseTestBlocking(-1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
    }

    /**
     * Runs a Throughput and server Response Tests with the size provided by the size parameter TNAT_TestSize.
     *
     * @param size
     *            TNAT_TestSize for the Throughput Test.
     * @return boolean value to indicate whether the test ran or not.
     * @throws TUException
     * @throws InterruptedException
     */
    public static boolean startThroughputAndServerResponseTest(TNAT_TestSize size) throws TUException, InterruptedException {
        // Same name-for-name conversion as the two methods above.
        TTQoSTestSize.TestSize firstTestSize = TTQoSTestSize.TestSize.MEDIUM_TEST;
        switch (size) {
        case MICRO_TEST:
            firstTestSize = TTQoSTestSize.TestSize.MICRO_TEST;
            break;
        case SMALL_TEST:
            firstTestSize = TTQoSTestSize.TestSize.SMALL_TEST;
            break;
        case MEDIUM_TEST:
            firstTestSize = TTQoSTestSize.TestSize.MEDIUM_TEST;
            break;
        case LARGE_TEST:
            firstTestSize = TTQoSTestSize.TestSize.LARGE_TEST;
            break;
        case HUGE_TEST:
            firstTestSize = TTQoSTestSize.TestSize.HUGE_TEST;
            break;
        case CONTINUOUS_TEST:
            firstTestSize = TTQoSTestSize.TestSize.CONTINUOUS_TEST;
            break;
        }
        // Calls startThroughputAndServerResponseTest on the QoS library with the OnManualRequest
        // trigger and -1.
        return TTQoSSDK.startThroughputAndServerResponseTest(firstTestSize, -1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
    }

    /**
     * Fully stops the library, all ongoing operations will be halted.
     *
     * @throws TUException
     */
    public static void stop() throws TUException {
        // There is no initialization check before the full stop.
        TNAT_SDK_Helper.fullStop();
    }

    /**
     * Maps TNAT_TestSize to the QoS library's TestSize by matching names, so MICRO_TEST goes to
     * MICRO_TEST. The MEDIUM_TEST starting value is only returned for a constant that has no case
     * here. If a size is added to either enum, update this switch, its reverse below and the three
     * copies in the start*Test methods. Otherwise the new size silently becomes MEDIUM_TEST.
     */
    private static final TTQoSTestSize.TestSize getTestSizeFromNAT_TestSize(TNAT_TestSize metroSize) {
        TTQoSTestSize.TestSize qosEquivalent = TTQoSTestSize.TestSize.MEDIUM_TEST;
        switch (metroSize) {
        case MICRO_TEST:
            qosEquivalent = TTQoSTestSize.TestSize.MICRO_TEST;
            break;
        case SMALL_TEST:
            qosEquivalent = TTQoSTestSize.TestSize.SMALL_TEST;
            break;
        case MEDIUM_TEST:
            qosEquivalent = TTQoSTestSize.TestSize.MEDIUM_TEST;
            break;
        case LARGE_TEST:
            qosEquivalent = TTQoSTestSize.TestSize.LARGE_TEST;
            break;
        case HUGE_TEST:
            qosEquivalent = TTQoSTestSize.TestSize.HUGE_TEST;
            break;
        case CONTINUOUS_TEST:
            qosEquivalent = TTQoSTestSize.TestSize.CONTINUOUS_TEST;
            break;
        }
        return qosEquivalent;
    }

    /**
     * Reverse of getTestSizeFromNAT_TestSize. Any QoS size without a case comes back as
     * MEDIUM_TEST. A null argument throws NullPointerException in the switch.
     */
    private static final TNAT_TestSize getNAT_TestSizeFromTestSize(TTQoSTestSize.TestSize testSize) {
        TNAT_TestSize metroEquivalent = TNAT_TestSize.MEDIUM_TEST;
        switch (testSize) {
        case MICRO_TEST:
            metroEquivalent = TNAT_TestSize.MICRO_TEST;
            break;
        case SMALL_TEST:
            metroEquivalent = TNAT_TestSize.SMALL_TEST;
            break;
        case MEDIUM_TEST:
            metroEquivalent = TNAT_TestSize.MEDIUM_TEST;
            break;
        case LARGE_TEST:
            metroEquivalent = TNAT_TestSize.LARGE_TEST;
            break;
        case HUGE_TEST:
            metroEquivalent = TNAT_TestSize.HUGE_TEST;
            break;
        case CONTINUOUS_TEST:
            // The last case needs no break because nothing follows it.
            metroEquivalent = TNAT_TestSize.CONTINUOUS_TEST;
        }
        return metroEquivalent;
    }

}
