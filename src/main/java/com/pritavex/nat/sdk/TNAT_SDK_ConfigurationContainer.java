/*
 * Holds the SDK's runtime configuration and applies remote configuration delivered by an update
 * manager. setUpNATConfiguration fetches the "nat" and "meta" deployments as JSON text.
 * parseOutNatConfigurationsAndInsert pulls known keys from the "default" object and its nested
 * "qos" object, and inputConfigurationSettings writes each present value into the automation,
 * location, system and QoS configuration classes. The meta deployment drives the automatic refresh
 * schedule through the static SHOULD_AUTO_UPDATE fields. Constructing an instance snapshots those
 * configuration classes into instance fields, and because inputConfigurationSettings raises the
 * static updateQoSParams flag, the next construction pushes the stored QoS values and test URLs
 * into the QoS SDK.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.dsc.UpdateManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NAT configuration container.
 * Internal class used by NAT.
 */
class TNAT_SDK_ConfigurationContainer 
{      
    /**
     * Log tag passed to every TNAT_SDK_Logger call in this class.
     */
    private static final String TAG = "TNAT_SDK_ConfigurationContainer";

    /**
     * Class-wide refresh state written by parseOutMetaConfiguration and read by
     * startDSCAutoUpdateIfEnabled, so a meta configuration parsed while the SDK is stopped still
     * reaches the update manager once startDSCAutoUpdateIfEnabled runs.
     */
    protected static boolean SHOULD_AUTO_UPDATE = TNAT_SDK_StaticDefaultValues.shouldAutoUpdate;
    /**
     * Interval handed to setAutomaticRefreshTime. It becomes 0 when the meta configuration sets
     * updateFrequency to "0", and is left unchanged when that key is missing or empty.
     */
    protected static long SHOULD_AUTO_UPDATE_FREQ = TNAT_SDK_StaticDefaultValues.shouldAutoUpdateFreq;
    
    /**
     * Every instance field below starts from a static default, but the constructor overwrites all
     * of them from the automation, location and system configuration classes. An instance is
     * therefore a snapshot taken at construction time, and later configuration changes are not
     * seen by an existing instance.
     */
    protected boolean enablePassiveMode = TNAT_SDK_StaticDefaultValues.enablePassiveMode;
    protected boolean enablePeriodicServerResponse = true;
    protected int periodicServerResponseTestFrequency = TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency;
    protected boolean enablePeriodicThroughputTest = true;
    protected int periodicThroughputTestFrequency = TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency;
    protected boolean enableQoSTestOnConnectivityChange = true;
    protected boolean enableQoSTestOnLocationChange = TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange;
    protected boolean enableServerResponseTestOverCellular = true;
    protected boolean enableThroughputTestOverCellular = false;
    /**
     * Follows exportFrequency in inputConfigurationSettings: a frequency of "0" calls
     * enablePeriodicExport(false), and any other value calls enablePeriodicExport(true).
     */
    protected boolean exportTimerEnabled = true;
    protected int exportFrequency = TNAT_SDK_StaticDefaultValues.exportFrequency;
    protected boolean exportOnCellular = TNAT_SDK_StaticDefaultValues.exportOnCellular;
    protected boolean exportOnWifi = TNAT_SDK_StaticDefaultValues.exportOnWifi;
    /**
     * 5 MiB; the constructor replaces this with the system configuration value.
     */
    protected long softFileLimit = TNAT_SDK_StaticDefaultValues.softFileLimit;
    /**
     * 8 MiB; also replaced by the constructor.
     */
    protected long hardFileLimit = TNAT_SDK_StaticDefaultValues.hardFileLimit;
    protected int locationUpdateDistance = TNAT_SDK_StaticDefaultValues.locationUpdateDistance;
    protected int locationUpdateTime = TNAT_SDK_StaticDefaultValues.locationUpdateTime;
    protected TNAT_SDK.TTNATLocationRequestType locationRequestType = TNAT_SDK_StaticDefaultValues.locationType;
    protected int locationServerResponseTestDelta = TNAT_SDK_StaticDefaultValues.locationServerResponseTestDelta;
    protected int locationThroughputTestDelta = TNAT_SDK_StaticDefaultValues.locationThroughputTestDelta;
    protected boolean dynamicConfigurationEnabled = TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled;
    protected boolean enableCollectingWifiScans = false;
    protected boolean enableCollectingApplicationDataUsage = TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage;
    protected boolean enableExportingLogsWithData = TNAT_SDK_StaticDefaultValues.exportLogsWithData;
    
    /**
     * An empty list is what inputConfigurationSettings stores when the nat configuration sends an
     * empty array or omits the key. Location entries produced by getLocationArrayFromJSONString
     * always hold exactly four values.
     */
    protected ArrayList<String> networkProviderTestFilter = TNAT_SDK_StaticDefaultValues.networkTestFilter;
    protected ArrayList<Double[]> locationRangeFilter = TNAT_SDK_StaticDefaultValues.locationFilter;
    
    /**
     * Remote values for these deltas are parsed with Long.valueOf and passed on without any unit
     * conversion.
     */
    protected long minPassiveTestDelta = TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds;
    protected long minResponseTestDelta = TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds;
    protected long minThroughputTestDelta = TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds;
    
    /**
     * Set to true by inputConfigurationSettings as soon as it starts, even if it later fails. The
     * constructor clears it after calling changeQoSConfig, so one configuration update leads to
     * one push to the QoS SDK, on the next construction.
     */
    protected static boolean updateQoSParams = false;
    
    /**
     * Static snapshot of the QoS SDK settings. It is first taken at class load and retaken by each
     * constructor call unless updateQoSParams is set; in that case the old snapshot is kept while
     * the new values are pushed to the SDK.
     */
    protected static TTQoSTestSize.TestSize testSize = TTQoSSDK.getThroughputTestSize();
    protected static Integer numberOfServerResponseTestPackets = TTQoSSDK.getNumberOfServerResponseTestPackets();
    protected static Integer serverResponseTestPacketSize = TTQoSSDK.getServerResponseTestPacketSize();
    protected static Integer serverResponseTestTimeout = TTQoSSDK.getServerResponseTestTimeOut();
    protected static Integer throughputTestDownloadTimeout = TTQoSSDK.getThroughputTestDownloadTimeOut();
    protected static Integer throughputTestUploadTimeout = TTQoSSDK.getThroughputTestUploadTimeOut();
    /**
     * Test URLs from the qos section. They stay null until a configuration supplies one, and
     * inputConfigurationSettings only overwrites them with non-null values, so a URL stays set
     * once received.
     */
    protected static String downloadUrl;
    protected static String uploadUrl;
    protected static String serverUrl;

    /**
     * Stores the current NAT Configuration
     *
     * Uses the data saved in the automation, location and system configuration classes to create the
     * current instance of NAT's configuration.
     */
    protected TNAT_SDK_ConfigurationContainer()
    {
        //Store locally all of the inital configuration values
        enableCollectingApplicationDataUsage = TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage();
        enableCollectingWifiScans = TNAT_SDK_AutomationConfiguration.isCollectingWifiScans();
        dynamicConfigurationEnabled = TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled();     
        exportTimerEnabled = TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled();
        exportFrequency = TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency();
        exportOnCellular = TNAT_SDK_AutomationConfiguration.isExportingOnCellular();
        exportOnWifi = TNAT_SDK_AutomationConfiguration.isExportingOnWifi();
        enablePeriodicThroughputTest = TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled();
        periodicThroughputTestFrequency = TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency();
        enablePeriodicServerResponse = TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled();
        periodicServerResponseTestFrequency = TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency();
        enableServerResponseTestOverCellular = TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled();
        enableThroughputTestOverCellular = TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled();
        enableExportingLogsWithData=TNAT_SDK_AutomationConfiguration.isExportingLogsWithData();
        
        networkProviderTestFilter = TNAT_SDK_AutomationConfiguration.getNetworkTestFilter();
        locationRangeFilter = TNAT_SDK_AutomationConfiguration.getLocationFilter();
        
        enableQoSTestOnConnectivityChange = TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled();
        enableQoSTestOnLocationChange = TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange();
        enablePassiveMode = TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled();
        
        minPassiveTestDelta = TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta();
        minResponseTestDelta = TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta();
        minThroughputTestDelta = TNAT_SDK_AutomationConfiguration.getMinThroughputTestDelta();
        
        locationUpdateDistance = TNAT_SDK_LocationConfiguration.getLocationUpdateDistance();
        locationUpdateTime = TNAT_SDK_LocationConfiguration.getLocationUpdateTime();
        locationRequestType = TNAT_SDK_LocationConfiguration.getLocationType();
        locationServerResponseTestDelta = TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta();
        locationThroughputTestDelta = TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta();
        
        // These come from the system configuration, which inputConfigurationSettings sets from
        // softFileSizeLimitation and hardFileSizeLimitation.
        softFileLimit = TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation();
        hardFileLimit = TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation();
        
        // With no update pending, the static QoS fields are refreshed from the QoS SDK. After
        // inputConfigurationSettings has run, the data goes the other way: the stored QoS
        // configuration is pushed into the SDK so it reflects the remote values.
        if (!updateQoSParams) {
	        testSize = TTQoSSDK.getThroughputTestSize();
	        numberOfServerResponseTestPackets = TTQoSSDK.getNumberOfServerResponseTestPackets();
	        serverResponseTestPacketSize = TTQoSSDK.getServerResponseTestPacketSize();
	        serverResponseTestTimeout = TTQoSSDK.getServerResponseTestTimeOut();
	        throughputTestDownloadTimeout = TTQoSSDK.getThroughputTestDownloadTimeOut();
	        throughputTestUploadTimeout = TTQoSSDK.getThroughputTestUploadTimeOut();
        } else {
        	// Cleared before changeQoSConfig runs, so the push happens once even if
        	// changeQoSConfig reports failure.
        	updateQoSParams = false;
        	// Push the stored QoS configuration and any configured test URLs to the QoS SDK.
        	changeQoSConfig();
        }
    }

    /**
     * Broadcast that a new DSC file has been brought in, and has been processed.
     */
    private static void broadcastNewDSCIn() {
	    // Sent through LocalBroadcastManager, so only receivers registered in this app process for
	    // this action see it. The intent carries no extras.
	    final Intent intent = new Intent();
	    intent.setAction(TNAT_SDK_StaticDefaultValues.getNewDscProcessedAction());
        final Context context = TNAT_INTERNAL_Globals.getContext();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
	    manager.sendBroadcast(intent);
    }

    /**
     * Copies the values held by TNAT_SDK_QOS_Configuration into the QoS SDK, then writes each
     * non-null test URL into preferences under its own key. If any step throws, it logs and
     * returns false; setters that ran before the failure stay applied. The constructor calls it
     * when updateQoSParams is set.
     */
    public static boolean changeQoSConfig() 
    {
        boolean ok = true;
        try {
            TTQoSSDK.setNumberOfServerResponseTestPackets(TNAT_SDK_QOS_Configuration.getNumberOfServerResponseTestPackets());
            TTQoSSDK.setServerResponseTestPacketSize(TNAT_SDK_QOS_Configuration.getServerResponseTestPacketSize());
	        TTQoSSDK.setServerResponseTestTimeOut(TNAT_SDK_QOS_Configuration.getServerResponseTestTimeout());
	        TTQoSSDK.setThroughputTestDownloadTimeOut(TNAT_SDK_QOS_Configuration.getThroughputTestDownloadTimeout());
	        TTQoSSDK.setThroughputTestUploadTimeOut(TNAT_SDK_QOS_Configuration.getThroughputTestUploadTimeout());
            TTQoSSDK.setThroughputTestSize(TNAT_SDK_QOS_Configuration.getTestSize());
	                
            // Null URLs are skipped, so a configuration without a qos URL leaves the previously
            // stored preference in place.
            if (downloadUrl != null) {
            	TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(), "DownloadURL", downloadUrl);
            }
            if (uploadUrl != null) {
            	TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(), "UploadURL", uploadUrl);
            }
            if (serverUrl != null) {
            	TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(), "ServerResponseURL", serverUrl);
            }
        } catch (Exception e) {
            ok = false;
            TNAT_SDK_Logger.e(TAG, " Change QOS config error   ", e);
        }
        return ok;
    }
    
    /**
     * Converts each element of the array to a String, keeping the order. A null array gives an
     * empty list. If reading an element throws, the error is logged and the elements read so far
     * are returned, so callers always get a non-null list.
     */
    protected static ArrayList<String> getArrayFromJSONString (JSONArray jsonArray) 
    {
        ArrayList<String> filterArray = new ArrayList<String>();
        //fill the filter array with the json array
        if (jsonArray != null) {
            int len = jsonArray.length();
            try {
                for (int i=0; i<len; i++) {
                    filterArray.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                TNAT_SDK_Logger.e(TAG," JSONException getting Network Test Filter: ", e);
            }
        }
        return filterArray;
    }
    
    /**
     * Returns the deployment's top-level keys and values as text. It returns null when the update
     * manager has no configuration for the deployment, when it returns an empty string, or when
     * the text is not a valid JSON object, so callers must check for null.
     */
    protected static Map<String,String> getConfigurationForDeployment(UpdateManager updateManager, String deployment)
    {
        String configuration = null;
        Map<String,String> configMap = null;
        try {
            configuration = updateManager.getConfigurationJSON(deployment);
            //only process the configuration if something has actually been input
            if ((configuration != null) && (!configuration.equals(""))) {
                JSONObject configurationJSON = new JSONObject(configuration);
                configMap = getKeysFromJson(configurationJSON);
            }
        } catch (JSONException e) {
            TNAT_SDK_Logger.e(TAG, "get configuration for deployment  error   ", e);
        }
        return configMap;
    }
    
    /**
     * Flattens one level of the object into a HashMap, so key order is not kept. Nested values
     * come back as text, which is why the qos entry is parsed again by
     * parseOutNatConfigurationsAndInsert. A value that getString cannot read throws out to the
     * caller.
     */
    protected static Map<String,String> getKeysFromJson (JSONObject json) throws JSONException 
    {
        Map<String,String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            String value = json.getString(key);
            map.put(key, value);
        }
        return map;
    }
    
    /**
     * Builds the location filter from an array of arrays. Only inner arrays of exactly four
     * numbers are kept and others are skipped; for example, [[1,2,3,4],[5,6]] yields a single
     * entry. An element that is not an array, or a value that cannot be read as a number, ends the
     * loop and returns the entries collected so far.
     */
    protected static ArrayList<Double[]> getLocationArrayFromJSONString (JSONArray jsonArray) 
    {
        ArrayList<Double[]> filterArray = new ArrayList<Double[]>();
        //fill the filter array with the json array
        if (jsonArray != null) {
            int len = jsonArray.length();
            try {
                for (int i=0; i<len; i++) {
                    //create a double array to store the location coordinates
                    JSONArray currentArray = jsonArray.getJSONArray(i);
                    //if the array is 4 elements, this is a coordinate representing a square
                    if (currentArray.length() == 4) {
                        // The four values are kept in the order they were sent.
                        Double[] locationSquare = new Double[]{currentArray.getDouble(0), currentArray.getDouble(1), currentArray.getDouble(2), currentArray.getDouble(3)};
                        filterArray.add(locationSquare);
                    }
                }
            } catch (JSONException e) {
                TNAT_SDK_Logger.e(TAG," JSONException getting Location Filter: ", e);
            }
        }
        return filterArray;
    }
    
    /**
     * Returns the update manager cached in the globals, creating and caching one on first use so
     * later calls reuse it. When autoRefresh is true, it asks that manager to refresh its
     * configuration, passing force through, before returning.
     */
    private static UpdateManager getUpdateManager(final Context context, boolean autoRefresh, boolean force) {
        UpdateManager updateManager = TNAT_INTERNAL_Globals.getUpdateManager();
        	
	    if (updateManager == null) {
	        updateManager = UpdateManagerFactory.getAnUpdateManager(context);
	        TNAT_INTERNAL_Globals.setUpdateManager(updateManager);
        }
        if (autoRefresh) {
            updateManager.refreshConfiguration(force);
        }
        return updateManager;
    }
    
    /**
     * Applies a set of remote settings, each passed as text. A null argument means the key was
     * absent and leaves that setting unchanged. Booleans go through Boolean.valueOf, so any text
     * other than "true" in any letter case becomes false; numbers go through Integer.valueOf or
     * Long.valueOf. Settings are written in order, and any exception stops the run and returns
     * false while keeping the settings already written.
     */
    protected static boolean inputConfigurationSettings (String periodicServerResponseTest, String periodicThroughputTest, String qoSTestOnConnectivityChange, String throughputTestOverCellular, String serverResponseTestOverCellular, String collectWifiScans, String exportFrequency, String exportOnCellular, String exportOnWifi,String collectAppDataUsage, String locationUpdateDistance, String locationUpdateTime, String locationType, String locationServerResponseTestDelta, String locationThroughputTestDelta, String serverResponseTestFrequency, String throughputTestFrequency, String softFileSizeLimitation, String hardFileSizeLimitation, String numberOfServerResponseTestPackets, String serverResponseTestPacketSize, String serverResponseTestTimeout, String throughputTestDownloadTimeout, String throughputTestSize, String throughputTestUploadTimeout, String serverUrl, String downloadUrl, String uploadUrl, String passiveMode, String qoSTestOnLocationChange, String exportErrorLogsWithData, JSONArray networkTestFilter, JSONArray locationFilter, String minPassiveTestDelta, String minResponseTestDelta, String minThroughputTestDelta) throws TUException
    {
        try {
            // Raised before any value is applied, so the next constructor pushes the QoS
            // configuration even when this run fails part way.
            updateQoSParams = true;

            //since all of the elements in a dynamic configuration can be changed individually, we must check to make sure the element is not empty before setting its value
            if (passiveMode != null) {
                TNAT_SDK_AutomationConfiguration.setPassiveModeEnabled(Boolean.valueOf(passiveMode));
            }
            
            if (qoSTestOnLocationChange != null) {
                TNAT_SDK_AutomationConfiguration.setQoSTestOnLocationChange(Boolean.valueOf(qoSTestOnLocationChange));
            }
            
            if (periodicServerResponseTest != null) {
                TNAT_SDK_AutomationConfiguration.enablePeriodicServerResponseTest(Boolean.valueOf(periodicServerResponseTest));
            }
        
            if (periodicThroughputTest != null) {
                TNAT_SDK_AutomationConfiguration.enablePeriodicThroughputTest(Boolean.valueOf(periodicThroughputTest));
            }
        
            if (qoSTestOnConnectivityChange != null) {
                TNAT_SDK_AutomationConfiguration.enableQoSTestOnConnectivityChange(Boolean.valueOf(qoSTestOnConnectivityChange));
            }
        
            if (throughputTestOverCellular != null) {
                TNAT_SDK_AutomationConfiguration.enableThroughputTestOverCellular(Boolean.valueOf(throughputTestOverCellular));
            }
        
            if (serverResponseTestOverCellular != null) {
                TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverCellular(Boolean.valueOf(serverResponseTestOverCellular));
            }
            
            if (exportErrorLogsWithData != null) {
                TNAT_SDK_AutomationConfiguration.enableExportingLogsWithData(Boolean.valueOf(exportErrorLogsWithData));
            }
            
            if (collectWifiScans != null) {
                TNAT_SDK_AutomationConfiguration.enableCollectingWifiScans(Boolean.valueOf(collectWifiScans));
            }
        
            if (exportFrequency != null) {
                //if you set export frequency to 0 you have disabled the periodic exporting timer
                if (exportFrequency.equals("0")) {
                    TNAT_SDK_AutomationConfiguration.enablePeriodicExport(false);
                } else {
                    TNAT_SDK_AutomationConfiguration.enablePeriodicExport(true);
                }
            
                TNAT_SDK_AutomationConfiguration.setPeriodicExportTimerFrequency(Integer.valueOf(exportFrequency));
            }
        
            if (exportOnCellular != null) {
                TNAT_SDK_AutomationConfiguration.exportOnCellular(Boolean.valueOf(exportOnCellular));
            }
        
            if (exportOnWifi != null) {
                TNAT_SDK_AutomationConfiguration.exportOnWifi(Boolean.valueOf(exportOnWifi));
            }
            
            if (collectAppDataUsage != null) {
                TNAT_SDK_AutomationConfiguration.enableCollectingAppDataUsage(Boolean.valueOf(collectAppDataUsage));
            }
        
            if (networkTestFilter != null) {
                ArrayList<String> filterArray = new ArrayList<String>();
                
                // An empty array makes isNull(0) true, so the stored filter is replaced with an
                // empty list. For example, [] clears the filter, while ["a","b"] stores both
                // strings. An array whose first element is null also clears it.
                if (!networkTestFilter.isNull(0) && (networkTestFilter.length() != 0)) {
                    filterArray = getArrayFromJSONString(networkTestFilter);
                    TNAT_SDK_AutomationConfiguration.setNetworkTestFilter(filterArray);
                }
            
                TNAT_SDK_AutomationConfiguration.setNetworkTestFilter(filterArray);
            }
            
            if (locationFilter != null) {
                ArrayList<Double[]> filterArray = new ArrayList<Double[]>();
                
                // The same rule applies to the location filter: an empty array or a null first
                // element stores an empty list; otherwise only the four-value entries are stored.
                if (!locationFilter.isNull(0) && (locationFilter.length() != 0)) {
                    filterArray = getLocationArrayFromJSONString(locationFilter);
                    TNAT_SDK_AutomationConfiguration.setLocationFilter(filterArray);
                }
                
                TNAT_SDK_AutomationConfiguration.setLocationFilter(filterArray);
            }
            
            if (minPassiveTestDelta != null) {
                TNAT_SDK_AutomationConfiguration.setMinPassiveTestDelta(Long.valueOf(minPassiveTestDelta));
            }
            
            if (minResponseTestDelta != null) {
                TNAT_SDK_AutomationConfiguration.setMinResponseTestDelta(Long.valueOf(minResponseTestDelta));
            }
            
            if (minThroughputTestDelta != null) {
                TNAT_SDK_AutomationConfiguration.setMinThroughputTestDelta(Long.valueOf(minThroughputTestDelta));
            }
        
            if (throughputTestFrequency != null) {
                TNAT_SDK_AutomationConfiguration.setPeriodicThroughputFrequency(Integer.valueOf(throughputTestFrequency));
            }
        
            if (serverResponseTestFrequency != null) {
                TNAT_SDK_AutomationConfiguration.setServerResponseTestFrequency(Integer.valueOf(serverResponseTestFrequency));
            }
        
            if (locationUpdateDistance != null) {
                TNAT_SDK_LocationConfiguration.setLocationUpdateDistance(Integer.valueOf(locationUpdateDistance));
            }
        
            if (locationUpdateTime != null) {
                TNAT_SDK_LocationConfiguration.setLocationUpdateTime(Integer.valueOf(locationUpdateTime));
            }
        
            if (locationType != null) {
                // locationType is one-based: "1" selects the first TTNATLocationRequestType
                // constant and "2" the second. "0", or a value past the last constant, throws an
                // index exception, which ends the run with false.
                TNAT_SDK_LocationConfiguration.setLocationType(TNAT_SDK.TTNATLocationRequestType.values()[(Integer.valueOf(locationType) - 1)]);
            }
        
            if (locationServerResponseTestDelta != null) {
                TNAT_SDK_LocationConfiguration.setLocationServerResponseTestDelta(Integer.valueOf(locationServerResponseTestDelta));
            }
        
            if (locationThroughputTestDelta != null) {
                TNAT_SDK_LocationConfiguration.setLocationThroughputeTestDelta(Integer.valueOf(locationThroughputTestDelta));
            }
            
            if (softFileSizeLimitation != null) {
                // Parsed as int, so a value above Integer.MAX_VALUE throws NumberFormatException
                // and fails the update.
                TNAT_SDK_SystemConfiguration.setSoftFileSizeLimitation(Integer.valueOf(softFileSizeLimitation));
            }
            
            if (hardFileSizeLimitation != null) {
                TNAT_SDK_SystemConfiguration.setHardFileSizeLimitation(Integer.valueOf(hardFileSizeLimitation));
            }
            
            // QoS values are only stored here. They reach the QoS SDK when changeQoSConfig runs
            // from the next constructor call.
            if (numberOfServerResponseTestPackets != null){
                TNAT_SDK_QOS_Configuration.setNumberOfServerResponseTestPackets(Integer.valueOf(numberOfServerResponseTestPackets));
            }
            
            if (serverResponseTestPacketSize != null){
                TNAT_SDK_QOS_Configuration.setServerResponseTestPacketSize(Integer.valueOf(serverResponseTestPacketSize));
            }
            
            if (serverResponseTestTimeout != null){
                TNAT_SDK_QOS_Configuration.setServerResponseTestTimeout(Integer.valueOf(serverResponseTestTimeout));
            }
            
            if (throughputTestDownloadTimeout != null){
                TNAT_SDK_QOS_Configuration.setThroughputTestDownloadTimeout(Integer.valueOf(throughputTestDownloadTimeout));
            }
            
            if (throughputTestUploadTimeout != null) {
                TNAT_SDK_QOS_Configuration.setThroughputTestUploadTimeout(Integer.valueOf(throughputTestUploadTimeout));
            }
            
            if (throughputTestSize != null){
                TNAT_SDK_QOS_Configuration.setTestSize(Integer.valueOf(throughputTestSize));
            }
        
            // URLs are kept in static fields here; changeQoSConfig is what writes them to
            // preferences.
            if (serverUrl != null) {
                TNAT_SDK_ConfigurationContainer.serverUrl = serverUrl;
            }
        
            if (uploadUrl != null) {
                TNAT_SDK_ConfigurationContainer.uploadUrl = uploadUrl;
            }
        
            if (downloadUrl != null) {
                TNAT_SDK_ConfigurationContainer.downloadUrl = downloadUrl;
            }
        
            return true;
            
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG,"Input configuration  error   ", e);
            return false;
        }
    }
    
    /** 
     * The map passed in may contain a String value for the key "updateFrequency"
     * 
     * @param metaMap
     * @param updateManager
     * @throws JSONException
     * @throws TUException
     */
    public static void parseOutMetaConfiguration(Map<String,String> metaMap, UpdateManager updateManager) 
            throws JSONException, TUException 
    {        
        try {
            // There are three cases. A missing or empty updateFrequency stops refreshing and keeps
            // the old interval value. "0" stops refreshing and zeroes the interval. Any other
            // number, such as "3600", enables refreshing with that interval and applies it at once
            // only if the SDK is running; otherwise the stored fields let
            // startDSCAutoUpdateIfEnabled apply it later.
            String freq = metaMap.get("updateFrequency");
            if (freq == null || freq.equals("")) {
                //no freq means you do not auto update
                updateManager.stopAutomaticRefresh();
                SHOULD_AUTO_UPDATE = false;
                
            } else {
                // A non-numeric value throws here and is handled by the catch below.
                long currentFreq = Long.valueOf(freq).longValue();
            
                if (currentFreq == 0) {
                    updateManager.stopAutomaticRefresh();
                    SHOULD_AUTO_UPDATE = false;
                    SHOULD_AUTO_UPDATE_FREQ = 0;
                } else {
                    SHOULD_AUTO_UPDATE = true;
                    SHOULD_AUTO_UPDATE_FREQ = currentFreq;
                    if (TNAT_SDK.isRunning()) {
                        //if NAT is running, set the auto update frequency
                        updateManager.setAutomaticRefreshTime(currentFreq);
                        updateManager.startAutomaticRefresh();
                    }
                }
            }
            
        } catch (Exception e) {
            // Any failure, including a null map argument, ends with automatic refresh stopped and
            // SHOULD_AUTO_UPDATE false.
            TNAT_SDK_Logger.e(TAG, " Parse out meta data  error   ", e);
            updateManager.stopAutomaticRefresh();
            SHOULD_AUTO_UPDATE = false;
        }
    }

    /**
     * Reads the "default" entry of the nat deployment as a JSON object, picks out each known key
     * by its remote name and hands them to inputConfigurationSettings, returning its result.
     * Returns false when there is no "default" entry or when parsing fails before that call.
     */
    protected static boolean parseOutNatConfigurationsAndInsert (Map<String,String>natMap) 
            throws JSONException, TUException
    {
	    boolean ret = false;
        try {
            //Parse out the default configuration
            String defaultConfiguration = natMap.get("default");
            if (defaultConfiguration == null) {
                return ret;
            }
            JSONObject defaultConfJSON = new JSONObject(defaultConfiguration);
            Map<String,String>defaultMap = getKeysFromJson(defaultConfJSON);
        
            //parse out required keys from the default configuration
            String periodicServerResponseTest = defaultMap.get("enablePeriodicServerResponseTest");
            // Remote key names differ from the parameter names in places. For example,
            // "enablePassiveTest" feeds passiveMode and "exportOnWiFi" feeds exportOnWifi, so
            // renaming a key string here changes which remote field is read.
            String periodicThroughputTest = defaultMap.get("enablePeriodicThroughputTest");
            String qoSTestOnConnectivityChange = defaultMap.get("enableQoSTestOnConnectivityChange");
            String qoSTestOnLocationChange = defaultMap.get("enableQoSTestOnLocationChange");
            String passiveMode = defaultMap.get("enablePassiveTest");
            String throughputTestOverCellular = defaultMap.get("enableThroughputTestOverCellular");
            String exportErrorLogs = defaultMap.get("exportErrorLogsWithData");
            String serverResponseTestOverCellular = defaultMap.get("enableServerResponseTestOverCellular");
            String collectWifiScans = defaultMap.get("enableCollectingWifiScans");
            String exportFrequency = defaultMap.get("exportFrequency");
            String exportOnCellular = defaultMap.get("exportOnCellular");
            String exportOnWifi = defaultMap.get("exportOnWiFi");
            String collectAppDataUsage = defaultMap.get("enableApplicationDataUsage");
            String locationUpdateDistance = defaultMap.get("locationUpdateDistance");
            String locationUpdateTime = defaultMap.get("locationUpdateTime");
            String locationType = defaultMap.get("locationRequestType");
            String locationServerResponseTestDelta = defaultMap.get("locationServerResponseTestDelta");
            String locationThroughputTestDelta = defaultMap.get("locationThroughputTestDelta");
            String serverResponseTestFrequency = defaultMap.get("periodicServerResponseTestFrequency");
            String throughputTestFrequency = defaultMap.get("periodicThroughputTestFrequency");
            String softFileSizeLimitation = defaultMap.get("softFileSizeLimitation");
            String hardFileSizeLimitation = defaultMap.get("hardFileSizeLimitation");
            // Filters are read from the JSON object rather than the string map because
            // inputConfigurationSettings needs JSONArray values. When the key is absent, an empty
            // array is passed, which clears the stored filter instead of leaving it unchanged. A
            // value that is not an array throws, and nothing from this configuration is applied.
            JSONArray networkProviderTestFilter = new JSONArray();
            if (defaultConfJSON.has("networkTestFilter")) {
                networkProviderTestFilter = defaultConfJSON.getJSONArray("networkTestFilter");
            }
            JSONArray locationRangeFilter = new JSONArray();
            if (defaultConfJSON.has("locationFilter")) {
                locationRangeFilter = defaultConfJSON.getJSONArray("locationFilter");
            }
            
            String minPassiveTestDelta = defaultMap.get("minPassiveTestDelta");
            String minResponseTestDelta = defaultMap.get("minResponseTestDelta");
            String minThroughputTestDelta = defaultMap.get("minThroughputTestDelta");
        
            //qos configuration data
            String qos = defaultMap.get("qos");
            
            String downloadThroughputTestUrl = null;
            String numberOfServerResponseTestPackets = null;
            String qosServerResponseTestUrl = null;
            String serverResponseTestPacketSize = null;
            String serverResponseTestTimeout = null;
            String throughputTestDownloadTimeout = null;
            String throughputTestSize = null;
            String throughputTestUploadTimeout = null;
            String uploadThroughputTestUrl = null;
        
            // Without a qos entry, every QoS argument and URL stays null, and the QoS settings are
            // left as they are.
            if (qos != null) {
                //Parse out the qos configuration
                JSONObject qosJSON = new JSONObject(qos);
                Map<String,String> qosMap = getKeysFromJson(qosJSON);
                //parse out required keys from the qos configuration
                numberOfServerResponseTestPackets = qosMap.get("numberOfServerResponseTestPackets");
                serverResponseTestPacketSize = qosMap.get("serverResponseTestPacketSize");
                serverResponseTestTimeout = qosMap.get("serverResponseTestTimeout");
                throughputTestDownloadTimeout = qosMap.get("throughputTestDownloadTimeout");
                throughputTestSize = qosMap.get("throughputTestSize");
                throughputTestUploadTimeout = qosMap.get("throughputTestUploadTimeout");
                qosServerResponseTestUrl = qosMap.get("qosServerResponseTestUrl");
                downloadThroughputTestUrl = qosMap.get("downloadThroughputTestUrl");
                uploadThroughputTestUrl = qosMap.get("uploadThroughputTestUrl");
            }
            
            // Arguments are positional and most share the String type, so their order must match
            // the parameter list exactly. Here the qos server response URL maps to serverUrl,
            // followed by the download and upload URLs.
            ret = inputConfigurationSettings(periodicServerResponseTest, periodicThroughputTest, qoSTestOnConnectivityChange, throughputTestOverCellular, serverResponseTestOverCellular, collectWifiScans, exportFrequency, exportOnCellular, exportOnWifi, collectAppDataUsage, locationUpdateDistance, locationUpdateTime, locationType, locationServerResponseTestDelta, locationThroughputTestDelta, serverResponseTestFrequency, throughputTestFrequency, softFileSizeLimitation, hardFileSizeLimitation, numberOfServerResponseTestPackets, serverResponseTestPacketSize, serverResponseTestTimeout, throughputTestDownloadTimeout, throughputTestSize, throughputTestUploadTimeout, qosServerResponseTestUrl, downloadThroughputTestUrl, uploadThroughputTestUrl, passiveMode, qoSTestOnLocationChange, exportErrorLogs, networkProviderTestFilter, locationRangeFilter, minPassiveTestDelta, minResponseTestDelta, minThroughputTestDelta);
        } catch (Exception e){
        	TNAT_SDK_Logger.e(TAG, "Error in parsing configuration", e);
        }
        
        return ret;
    }
    
    /**
     * Stops the SDK, reapplies the configuration the update manager already holds without asking
     * it to refresh, then starts the SDK again.
     */
    public static void restartAppWithNewConfig(Context context) throws TUException
    {
        TNAT_SDK_Helper.stop(false);
        setUpNATConfiguration(context, false, false);
        TNAT_SDK_Helper.start(false, true);
    }
    
    /** 
     * Loads the "meta" and "nat" deployment configurations from the update manager,
     * applies them and broadcasts that a new configuration has been processed.
     * 
     * @param refresh whether the update manager should refresh its configuration first
     * @param force passed on to the configuration refresh
     */
    protected static void setUpNATConfiguration(final Context context, boolean refresh, boolean force) 
    {
        // The update manager is created here if needed. With refresh true, it is asked to refresh
        // before the deployments are read.
        final UpdateManager updateManager = getUpdateManager(context, refresh, force);
        Map<String, String> metaMap = getConfigurationForDeployment(updateManager, "meta");
        Map<String, String> natMap = getConfigurationForDeployment(updateManager, "nat");
        try {
            // Parse NAT configurations and insert the data.
            if (natMap != null) {
                parseOutNatConfigurationsAndInsert(natMap);
            }
            if (metaMap != null) {
		        // Parse meta data and modify meta data.
                parseOutMetaConfiguration(metaMap, updateManager);
            }
        } catch (JSONException e) {
	        TNAT_SDK_Logger.log(121, TAG, "Error in setUpNATConfiguration()", e);
        } catch (TUException e) {
	        // ignored
        }
        
        // Sent in every case, including when neither deployment was found or parsing failed, so
        // receivers cannot assume the configuration changed.
        broadcastNewDSCIn();
    }
    
    /**
     * Applies the stored SHOULD_AUTO_UPDATE state to the shared update manager. When enabled, it
     * stops any running refresh, sets SHOULD_AUTO_UPDATE_FREQ and starts again, so the newest
     * interval is used; otherwise it zeroes the interval and stops refreshing.
     */
    protected static void startDSCAutoUpdateIfEnabled()
    {
        UpdateManager um = getUpdateManager(TNAT_INTERNAL_Globals.getContext(),false,false);
        
        if (SHOULD_AUTO_UPDATE) {
            um.stopAutomaticRefresh();
            um.setAutomaticRefreshTime(SHOULD_AUTO_UPDATE_FREQ);
            um.startAutomaticRefresh();
        } else {
            //this stops the automatic refresh by setting its frequency 0
            um.setAutomaticRefreshTime(0);
            um.stopAutomaticRefresh();
        }
        
    }
    
    /**
     * Stops automatic refresh without touching SHOULD_AUTO_UPDATE, so a later
     * startDSCAutoUpdateIfEnabled call resumes with the stored interval. Creates the update
     * manager if none exists yet.
     */
    protected static void stopDSCAutoUpdate() 
    {
        UpdateManager um = getUpdateManager(TNAT_INTERNAL_Globals.getContext(),false,false);
        um.stopAutomaticRefresh();
    }
}
