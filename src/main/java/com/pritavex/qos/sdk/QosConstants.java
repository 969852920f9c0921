/*
 * Holds the QoS SDK's fixed limits and defaults, the string keys used in result Bundles, and two
 * pieces of process-wide state: the Android Context and an initialized flag. QosSettings copies
 * its starting values from the getters here when it loads. QosTestStarter reads the Context from
 * here and writes and reads its result Bundles under these keys. The mutable state is static, so
 * every caller in the process sees the same Context and flag, and the Context stays null until
 * setContext runs.
 */
package com.pritavex.qos.sdk;

import android.content.Context;

import com.pritavex.utilities.TUException;

class QosConstants {



    /**
     * Read once when the class loads, so getDefaultErrorCode returns this stored copy rather than
     * calling TUException again.
     */
    private static final int defaultErrorCode = TUException.getDefaultErrorCode();

    /**
     * Java int division truncates toward zero, so an odd error code gives half of it rounded
     * toward zero. QosTestStarter writes this value, widened to double, as both test sizes when no
     * throughput test ran.
     */
    private static final int defaultTestNotPerformedCode = defaultErrorCode / 2;
    /**
     * Copied into QosSettings' testSize when QosSettings loads; after that, the test size changes
     * only through setThroughputTestSize there.
     */
    private static final TTQoSTestSize.TestSize defaultTestSize = TTQoSTestSize.TestSize.SMALL_TEST;
    /**
     * Null until setContext runs. QosTestStarter passes whatever is stored here to the engine's
     * throughput and latency-probe runs.
     */
    private static Context thisContext = null;
    private static final int minPacketCount = 20;
    private static final int maxPacketCount = 100;
    private static final int minPacketLength = 1;
    /**
     * The largest server-response packet, in bytes: a UDP payload that fits an Ethernet frame
     * unfragmented.
     */
    private static final int maxPacketLength = 1472;
    /**
     * Equals maxPacketCount, so the default sits at the top of the 20 to 100 range.
     */
    private static final int packetCountDefault = 100;
    /**
     * The download and upload minimums, 25000 and 15000, become QosSettings' starting throughput
     * timeouts, and the server response minimum becomes its starting server response timeout.
     */
    private static final int minDownloadTimeout = 25000;
    private static final int minUploadTimeout = 15000;
    private static final int minServerResponseTimeout = 10000;
    private static final int timeoutDefault = 5000;
    /**
     * Separate from QosSdkManager.isInitialized, which is the flag QosTestStarter checks before
     * running tests; this one changes only through setInitialized.
     */
    private static boolean isInitialized = false;


    /*
     * Some non-configurable string extras used in the APIs for convenience.
     */

    private static final String connectionIdKey = "TTQoS: CONNECTION_ID";

    /**
     * Kept as fields and returned by getters near the end of the key list, while the other keys
     * are literals returned directly; both kinds serve the same way as Bundle keys.
     */
    private static final String packetsDiscardPercentKey = "TTQoS: PACKETS_DISCARD_PERCENT";
    private static final String downloadThroughputKey = "TTQoS: DOWNLOAD_THROUGHPUT";
    private static final String uploadThroughputKey = "TTQoS: UPLOAD_THROUGHPUT";

    /*
     * Setter methods
     */
    protected static void setInitialized(boolean b) {
        isInitialized = b;
    }

    protected static void setContext(Context c) {
        thisContext = c;
    }

    /*
     * Getter methods
     */
    protected static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Each key getter returns a fixed string used as a Bundle key, so two getters that return the
     * same text address the same Bundle entry.
     */
    protected static String getQosTestAction() {
        return "TTQoS: QoSTP_Action";
    }

    /**
     * Read from each test's Bundle as a boolean that defaults to false, then written again as the
     * overall result just before the broadcast.
     */
    protected static String getQosTestPassed() {
        return "TTQoS: PASSED";
    }

    protected static String getQosTestStartedAction() {
        return "TTQoS: TEST_STARTED";
    }

    protected static String getQosTestThroughputOccurred() {
        return "TTQoS: THROUGHPUT_TEST_OCCURRED";
    }

    /**
     * Returns the same text as getQosTestThroughputOccurred, so reading either key sees the one
     * flag that QosTestStarter writes.
     */
    protected static String getQoSTestStartedExtraHasTp() {
        return "TTQoS: THROUGHPUT_TEST_OCCURRED";
    }

    protected static String getQosTestStartTime() {
        return "TTQoS: START_TIME";
    }

    protected static String getQosTestEndTime() {
        return "TTQoS: END_TIME";
    }

    public static String getQosTestEndTxByteCount() {
        return "TTQoS: END_TX_BYTE_COUNT";
    }

    public static String getQosTestEndRxByteCount() {
        return "TTQoS: END_RX_BYTE_COUNT";
    }

    public static String getQosTestEndTxPacketCount() {
        return "TTQoS: END_TX_PACKET_COUNT";
    }

    public static String getQosTestEndRxPacketCount() {
        return "TTQoS: END_RX_PACKET_COUNT";
    }

    /**
     * Read from each test's Bundle as a boolean that defaults to false; a true value makes
     * QosTestStarter return false and skip its results broadcast.
     */
    public static String getQosTestStopped() {
        return "TTQoS: QOS_TEST_STOPPED";
    }

    public static String getQosTestDltpTestSize() {
        return "TTQoS: DLTP_TEST_SIZE";
    }

    public static String getQosTestUltpTestSize() {
        return "TTQoS: ULTP_TEST_SIZE";
    }

    public static String getQosTestTrigger() {
        return "TTQoS: TEST_TRIGGER";
    }

    public static String getQosTestAvgJitt() {
        return "TTQoS: AVG_JITT";
    }

    public static String getQosTestMaxJitt() {
        return "TTQoS: MAX_JITT";
    }

    public static String getQosTestMinJitt() {
        return "TTQoS: MIN_JITT";
    }

    public static String getQosTestAvgLat() {
        return "TTQoS: AVG_LAT";
    }

    public static String getQosTestMaxLat() {
        return "TTQoS: MAX_LAT";
    }

    public static String getQosTestMinLat() {
        return "TTQoS: MIN_LAT";
    }

    public static String getQosTestPacketsSent() {
        return "TTQoS: PACKETS_SENT";
    }

    public static String getQosTestPacketsLost() {
        return "TTQoS: PACKETS_LOST";
    }

    public static String getQosTestPacketLostPercent() {
        return "TTQoS: PACKET_LOST_PERCENT";
    }

    public static String getQosTestPacketsOutOfSeq() {
        return "TTQoS: PACKETS_OUT_OF_SEQ";
    }

    public static String getQosTestPacketsDiscarded() {
        return "TTQoS: PACKETS_DISCARDED";
    }

    public static String getQosTestPacketsDiscardPercent() {
        return packetsDiscardPercentKey;
    }

    public static String getQosTestDlTp() {
        return downloadThroughputKey;
    }

    public static String getQosTestUlTp() {
        return uploadThroughputKey;
    }

    public static String getQosConnectionID() {
        return connectionIdKey;
    }

    protected static TTQoSTestSize.TestSize getDefaultTestSize() {
        return defaultTestSize;
    }

    protected static Context getContext() {
        return thisContext;
    }

    protected static int getDefaultErrorCode() {
        return defaultErrorCode;
    }

    public static int getDefaultTestNotPerformedCode() {
        return defaultTestNotPerformedCode;
    }

    protected static int getMaxPacketCount() {
        return maxPacketCount;
    }

    protected static int getPacketCountDefault() {
        return packetCountDefault;
    }

    protected static int getMinPacketCount() {
        return minPacketCount;
    }

    protected static int getTimeoutDefault() {
        return timeoutDefault;
    }

    protected static int getMaxPacketLength() {
        return maxPacketLength;
    }

    protected static int getMinPacketLength() {
        return minPacketLength;
    }

    protected static int getMinDownloadTimeout() {
        return minDownloadTimeout;
    }

    protected static int getMinUploadTimeout() {
        return minUploadTimeout;
    }

    protected static int getMinServerResponseTimeout() {
        return minServerResponseTimeout;
    }

    /**
     * These are reached as package-visible fields, not through getters like the keys above.
     */
    protected static final String sharedPreferenceDLKey = "DownloadURL";
    protected static final String sharedPreferenceULKey = "UploadURL";
    protected static final String sharedPreferenceSRKey = "ServerResponseURL";


}
