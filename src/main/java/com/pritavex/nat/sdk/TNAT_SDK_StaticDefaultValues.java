/*
 * Gathers the SDK's default settings as static members: broadcast action strings reached through
 * getters, scheduling frequencies, export file limits, the mobile quota and QoS test parameters.
 * Fields without final are global mutable state, so a change made by any class in the package is
 * seen everywhere for the life of the process. The QoS values are fetched from TTQoSSDK once, when
 * this class is first initialized. TNAT_SDK_SystemConfiguration reads hardFileLimit, softFileLimit
 * and mobileMonthlyQuota from here as its fallbacks.
 */
package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;

import java.util.ArrayList;

class TNAT_SDK_StaticDefaultValues {

    // Broadcasting - Event Signaling
    private static final String NAT_TP_ACTION = "TNAT: QoSTP_Action";
    private static final String NEW_DSC_PROCESSED_ACTION = "TNAT: DSC_PROCESSED_Action";
    private static final String NAT_INITIALIZATION_COMPLETE = "TNAT: INITIALIZATION_COMPLETE";
    public static double getMultiplierForDataExportBuffer(){
        return multiplierForDataExportBuffer;
    }
    /**
     * Returned unchanged by getMultiplierForDataExportBuffer; the method may sit above it because
     * method bodies can use fields declared later.
     */
    private static final double multiplierForDataExportBuffer = 0.90;
    // SDK Specific
    public static boolean enablePassiveMode = true;
    public static boolean enableQoSTestOnLocationChange = true;
    public static final int locationUpdateTime = 20;
    public static final int locationUpdateDistance = 30;
    public static final int minimumLocationTime = 10;
    public static final int minimumLocationDistance = 5;
    public final static int locationServerResponseTestDelta = 1;
    public static final int locationThroughputTestDelta = 1;
    public static boolean exportOnCellular = true;
    public static boolean exportOnWifi = true;
    // Throughput
    public static final int minimumPeriodicThroughputFrequency = 120;
    public static final boolean enablePeriodicThroughputTest = true;
    public static final int periodicThroughputTestFrequency = 300;
    public static final boolean enableThroughputTestOverCellular = false;
    public static final int minimumServerResponseTestFrequency = 30;
    public static final boolean enablePeriodicServerResponseTest = true;
    public static final boolean enableServerResponseTestOverCellular = true;
    public static final int periodicServerResponseTestFrequency = 60;
    public static final boolean enableQoSTestOnConnectivityChange = true;
    // Export Timer
    public static final boolean exportTimerEnabled = true;
    public static final int minimumPeriodicExportTimerFrequency = 0;
    /**
     * 1440 is 24 × 60, which matches the "One Day" note if the count is in minutes.
     */
    public static final int exportFrequency = 1440; // One Day
    /**
     * 8388608 is 8 × 1024 × 1024 and 5242880 is 5 × 1024 × 1024, so the soft limit sits below the
     * hard one; both are only the fallbacks used when no preference is stored.
     */
    public static final long hardFileLimit = 8388608;
    public static final long softFileLimit = 5242880;

    // Collectors
    public static final boolean enableCollectingWifiScans = false;
    public static boolean dynamicConfigurationEnabled = true;
    // Minimum "Spacing" between network tests
    public static long minThroughputTestDeltaInSeconds = 0;
    public static long minResponseTestDeltaInSeconds = 0;
    public static long minPassiveTestDeltaInSeconds = 0;
    // QoS New Values
    public static TTQoSTestSize.TestSize qosTestSize = TTQoSSDK.getThroughputTestSize();
    public static Integer qosNumberOfServerResponseTestPackets = TTQoSSDK.getMinimumNumberOfPackets();
    public static Integer qosServerResponseTestPacketSize = TTQoSSDK.getMinimumServerResponseTestPacketSize();
    public static Integer qosServerResponseTestTimeout = TTQoSSDK.getMinimumServerResponseTimeOut();
    public static Integer qosThroughputTestDownloadTimeout = TTQoSSDK.getMinimumThroughputTestDownloadTimeout();
    public static Integer qosThroughputTestUploadTimeout = TTQoSSDK.getMinimumThroughputTestUploadTimeout();
    public static boolean enableCollectingApplicationDataUsage = false;
    public static boolean shouldAutoUpdate = false;
    public static long shouldAutoUpdateFreq = 0;
    public static Boolean exportLogsWithData = false;
    /**
     * A single shared list instance per field; any contents added persist for the process and are
     * visible to every reader.
     */
    public static ArrayList<String> networkTestFilter = new ArrayList<>();
    public static ArrayList<Double[]> locationFilter = new ArrayList<>();
    /**
     * 3000000000 is beyond int range, so the L suffix is required. The quota held in
     * TNAT_SDK_SystemConfiguration starts from it.
     */
    public static final long mobileMonthlyQuota = 3000000000L;
    public static final TNAT_SDK.TTNATLocationRequestType locationType = TNAT_SDK.TTNATLocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * @return NAT_INITIALIZATION_COMPLETE
     */
    public static String getNatInitializationComplete() {
        return NAT_INITIALIZATION_COMPLETE;
    }
    private static final String NAT_INITIALIZATION_COMPLETE_SUCCESS_EXTRA = "TNAT: INITIALIZATION_SUCCESS";
    /**
     * @return NAT_INITIALIZATION_COMPLETE_SUCCESS_EXTRA
     */
    public static String getNatInitializationComplete_SuccessExtra() {
        return NAT_INITIALIZATION_COMPLETE_SUCCESS_EXTRA;
    }
    /**
     * @return NAT_TP_ACTION
     */
    public static String getNAT_TP_ACTION() {
        return NAT_TP_ACTION;
    }
    /**
     * Unlike the neighbouring getters it has no Javadoc, but it follows the same pattern of
     * exposing a private action string.
     */
    public static String getNewDscProcessedAction() {
        return NEW_DSC_PROCESSED_ACTION;
    }
}
