/*
 * Holds the SDK's shared runtime state in static fields: system services, listeners, the database
 * handle, timers, configuration, connection-timing values and lifecycle flags. Other classes read
 * and replace each value through paired static getters and setters, and this class adds no logic
 * of its own. The accessors read and write the fields directly, with no locking. Several values
 * are fixed when the class first loads: the Wi-Fi receiver, the two Timer instances and the
 * starting network byte counts. Those load-time values stay in place until a setter replaces them.
 */
package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.googleplayservices.TUGooglePlayActivityDetectionServices;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.util.Timer;

/**
 * Every member is static and the class is package-private, so the state is shared by the whole
 * process and reachable only from this package.
 */
class TNAT_INTERNAL_Globals {

    /**
     * Unlike the other fields, this constant is public and is read directly rather than through an
     * accessor.
     */
    public static final String SDKREPORTINGNAME_LOGS = "TNATLogs";

    //application reference
    private static Application natApplication;

    //wifi manager
    private static WifiManager wifiManager;

    //wifi receiver
    private static final BroadcastReceiver wifireceiver = new TNAT_LISTENER_Wifi(System.currentTimeMillis());

    //configuration container
    private static TNAT_SDK_ConfigurationContainer configuration = new TNAT_SDK_ConfigurationContainer();

    //is running
    private static boolean isRunning = false;

    //deployment token
    private static String deployToken = "";

    //last know connection id
    private static int lastKnownConnectionId = -1;

    //database instance
    private static SQLiteDatabase dbInstance;

    //the location listener
    private static TUGooglePlayLocationServices locListener = null;

    //the activity listener
    private static TUGooglePlayActivityDetectionServices activityListener = null;

    //telephony manager
    private static TelephonyManager telephonyManager = null;

    //phone state listener
    private static TU_PhoneStateListener phoneListener = new TU_PhoneStateListener();

    //application context
    private static Context thisContext = null;

    //device ID
    private static String deviceID = "";

    //reading helper
    private static TNAT_DB_Helper readDB = null;

    //obtaining IP
    private static boolean isIPObtaining = false;

    //in auth state
    private static boolean inAuthState = false;

    //connecting, authentication and dhcp times
    private static long ConnectingTime = TUException.getDefaultErrorCode();
    /**
     * ConnectingTime and these four timing fields start at TUException's default error code rather
     * than zero. They keep that value until their setters record a measurement, so a caller can
     * tell a time that was never measured from a real one.
     */
    private static long AuthenticationObtainingTime = TUException.getDefaultErrorCode();
    private static long obtainingIPTime = TUException.getDefaultErrorCode();
    private static long AuthenticationTime = TUException.getDefaultErrorCode();
    private static long DHCPResponseTime = TUException.getDefaultErrorCode();

    //current state
    private static TUConnectivityState currentState = TUConnectivityState.Unknown;

    //bssid
    private static String BSSID = "";

    //cid
    private static int CID = 0;

    //network test timer
    private static Timer networkTestTimer = new Timer();

    //export timer
    private static Timer exportTimer = new Timer();

    //export Timer Interval
    private static long exportTimerInterval = 1800000;

    /**
     * This is one of three independent lifecycle flags, with isRunning and isRegistered; each has
     * its own setter, and changing one leaves the others as they were.
     */
    private static boolean isInitialized = false;

    //container for connection result
    private static TNAT_INTERNAL_Connection_Result_Container connectionContainer = new TNAT_INTERNAL_Connection_Result_Container();

    //utilities
    private static TUDBUtilityFunctions dbUtilityClass = new TUDBUtilityFunctions();

    //beginning TX Bytes
    private static long initialTXBytes = TrafficStats.getTotalTxBytes();

    //beginning RX bytes
    private static long initialRXBytes = TrafficStats.getTotalRxBytes();

    //DSC Update manager
    private static UpdateManager updateManager = null;

    //whether the SDK is registered
    private static boolean isRegistered = false;

    //whether running with service integration
    private static boolean isRunningServiceIntegration = true;

    /**
     * Stays false until setFirstRun is called; nothing in this class sets it on its own.
     */
    private static boolean firstRun = false;

    /**
     * May return null, because activityListener starts as null and is only filled in by
     * setActivityListener.
     */
    public static TUGooglePlayActivityDetectionServices getActivityListener() {
        return activityListener;
    }

    public static Application getApplicationReference() {
        return natApplication;
    }

    protected static long getAuthenticationTime()
    {
        return AuthenticationTime;
    }

    protected static String getBSSID()
    {
        return BSSID;
    }

    protected static int getCID()
    {
        return CID;
    }

    /**
     * Returns the live container, not a copy, so changes made through the returned reference are
     * seen by every other caller.
     */
    protected static TNAT_SDK_ConfigurationContainer getConfiguration()
    {
        return configuration;
    }

    protected static long getConnectingTime()
    {
        return ConnectingTime;
    }

    protected static TNAT_INTERNAL_Connection_Result_Container getConnectionContainer() {
        return connectionContainer;
    }

    protected static Context getContext() {
        return thisContext;
    }

    protected static TUConnectivityState getCurrentState() {
        return currentState;
    }

    protected static TUDBUtilityFunctions getDBUtilities() {
        return dbUtilityClass;
    }

    protected static long getDHCPResponseTime() {
        return DHCPResponseTime;
    }

    protected static SQLiteDatabase getDbInstance() {
        return dbInstance;
    }

    protected static String getDeploymentToken() { return deployToken; }

    protected static String getDeviceID() {
        return deviceID;
    }

    /**
     * Returns the Timer created when the class loaded, unless setExportTimer has since installed a
     * different one.
     */
    protected static Timer getExportTimer() {
        return exportTimer;
    }

    /**
     * The value is 1800000 unless something changes it; there is no setter here. If it is used as
     * a java.util.Timer period in milliseconds, that is 30 minutes.
     */
    public static long getExportTimerInterval() {
        return exportTimerInterval;
    }

    protected static boolean getInAuthState(){return inAuthState;}

    /**
     * The baseline is TrafficStats.getTotalRxBytes() read when this class first loads, not when
     * the SDK starts. Subtract it from a later reading to get the bytes received since then,
     * unless setInitialRXBytes has moved the baseline.
     */
    public static long getInitialRXBytes() {
        return initialRXBytes;
    }

    /**
     * The transmit baseline is captured at class load in the same way as the receive one. A device
     * without these counters reports TrafficStats.UNSUPPORTED here.
     */
    public static long getInitialTXBytes() {
        return initialTXBytes;
    }

    /**
     * Returns -1 until setLastKnownConnectionId records an id.
     */
    public static int getLastKnownConnectionId() {
        return lastKnownConnectionId;
    }

    protected static TUGooglePlayLocationServices getLocListener() {
        return locListener;
    }

    protected static Timer getNetworkTestTimer() {
        return networkTestTimer;
    }

    protected static long getObtainingAuthenticationTime()
    {
        return AuthenticationObtainingTime;
    }

    protected static long getObtainingIPTime()
    {
        return obtainingIPTime;
    }

    public static TU_PhoneStateListener getPhoneListener() {
        return phoneListener;
    }

    protected static TNAT_DB_Helper getReadDB()
    {
        return readDB;
    }

    protected static TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    public static UpdateManager getUpdateManager() {
        return updateManager;
    }

    protected static WifiManager getWifiManager() {
        return wifiManager;
    }

    /**
     * The receiver is final and built once at class load with the load-time clock reading. Every
     * registration and unregistration therefore works on this same instance, and there is no
     * setter to swap it.
     */
    protected static BroadcastReceiver getWifireceiver() {
        return wifireceiver;
    }

    protected static boolean getisIPObtaining() {
        return isIPObtaining;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    protected static boolean isInitialized() {
        return isInitialized;
    }

    protected static boolean isRegistered() {
        return isRegistered;
    }

    protected static boolean isRunning() {
        return isRunning;
    }

    public static boolean isRunningServiceIntegration() {
        return isRunningServiceIntegration;
    }

    /**
     * Only records the flag; no registration work happens here.
     */
    protected static void registerSDK(boolean registered) {
        isRegistered = registered;
    }

    public static void setActivityListener(TUGooglePlayActivityDetectionServices activityListener) {
        TNAT_INTERNAL_Globals.activityListener = activityListener;
    }

    public static void setApplicationReference(Application application)
    {
        natApplication = application;
    }

    protected static void setAuthenticationTime(long time) {
        AuthenticationTime = time;
    }

    protected static void setBSSID(String bssid)
    {
        BSSID = bssid;
    }

    protected static void setCID(int cid)
    {
        CID = cid;
    }

    /**
     * Replaces the whole container. Any caller still holding the reference returned earlier by
     * getConfiguration keeps reading the old object.
     */
    protected static void setConfiguration(TNAT_SDK_ConfigurationContainer config)
    {
        configuration = config;
    }

    protected static void setConnectingTime(long time) {
        ConnectingTime = time;
    }

    /**
     * Swaps the shared result container. References obtained earlier from getConnectionContainer
     * keep pointing at the previous instance.
     */
    protected static void setConnectionContainer(TNAT_INTERNAL_Connection_Result_Container container) {
        connectionContainer = container;
    }

    //set thisContext for the SDK
    protected static void setContext(Context context)
    {
        thisContext = context;
    }

    protected static void setCurrentState(TUConnectivityState state) {
        currentState = state;
    }

    protected static void setDBUtilities(TUDBUtilityFunctions dbUtilityClass) {
        TNAT_INTERNAL_Globals.dbUtilityClass = dbUtilityClass;
    }

    protected static void setDHCPResponseTime(long time) {
        DHCPResponseTime = time;
    }

    protected static void setDbInstance(SQLiteDatabase db)
    {
        dbInstance = db;
    }

    protected static void setDeploymentToken(String id) { deployToken = id; }

    protected static void setDeviceIdentifier(String deviceID) { TNAT_INTERNAL_Globals.deviceID = deviceID; }

    /**
     * A java.util.Timer cannot schedule tasks after it has been cancelled. Once the current export
     * timer is cancelled, a new Timer has to be installed here before anything more is scheduled.
     */
    protected static void setExportTimer(Timer timer) {
        exportTimer = timer;
    }

    public static void setFirstRun(boolean firstRun) {
        TNAT_INTERNAL_Globals.firstRun = firstRun;
    }

    protected static void setInAuthState(boolean isInAuth) {
        inAuthState = isInAuth;
    }

    /**
     * Moves the receive baseline, for example to the current TrafficStats total, so later
     * differences count from that moment.
     */
    public static void setInitialRXBytes(long initialRXBytes) {
        TNAT_INTERNAL_Globals.initialRXBytes = initialRXBytes;
    }

    public static void setInitialTXBytes(long initialTXBytes) {
        TNAT_INTERNAL_Globals.initialTXBytes = initialTXBytes;
    }

    public static void setLastKnownConnectionId(int lastKnownConnectionId) {
        TNAT_INTERNAL_Globals.lastKnownConnectionId = lastKnownConnectionId;
    }

    protected static void setLocListener(TUGooglePlayLocationServices listener) {
        locListener = listener;
    }

    /**
     * The same rule applies to the network test timer: a cancelled Timer rejects new tasks, so
     * replace it through this setter before scheduling again.
     */
    protected static void setNetworkTestTimer(Timer timer) {
        networkTestTimer = timer;
    }

    protected static void setObtainingAuthenticationTime(long time) {
        AuthenticationObtainingTime = time;
    }

    protected static void setObtainingIPTime(long time) {
        obtainingIPTime = time;
    }

    public static void setPhoneListener(TU_PhoneStateListener phoneListener) {
        TNAT_INTERNAL_Globals.phoneListener = phoneListener;
    }

    protected static void setReadDB(TNAT_DB_Helper readDB)
    {
        TNAT_INTERNAL_Globals.readDB = readDB;
    }

    //set the running flag
    protected static void setRunning(boolean isRunning)
    {
        // Only the flag changes; timers and listeners are left as they are.
        TNAT_INTERNAL_Globals.isRunning = isRunning;
    }

    public static void setRunningServiceIntegration(boolean runningServiceIntegration) {
        isRunningServiceIntegration = runningServiceIntegration;
    }

    protected static void setTelephonyManager(TelephonyManager manager) {
        telephonyManager = manager;
    }

    public static void setUpdateManager(UpdateManager updateManager) {
        TNAT_INTERNAL_Globals.updateManager = updateManager;
    }

    protected static void setWifiManager(WifiManager manager) {
        wifiManager = manager;
    }

    protected static void setisIPObtaining(boolean isObtaining) {
        isIPObtaining = isObtaining;
    }

    /**
     * Sets only the initialization flag, independent of setRunning and registerSDK.
     */
    protected static void setisInitialized(boolean isInitialized) {
        TNAT_INTERNAL_Globals.isInitialized = isInitialized;
    }
}
