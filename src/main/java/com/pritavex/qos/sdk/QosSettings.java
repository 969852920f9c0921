/*
 * Holds the SDK's adjustable test settings as static fields: URLs, socket, connect and throughput
 * timeouts, server response packet values, stability and sampling values, the throughput test size
 * and two runtime flags. The numeric defaults are copied from QosConstants when the class loads.
 * Each setter stores its argument as given, so the QosConstants ranges are not applied here.
 * QosTestStarter reads the server response values before each latency run and sets the blocking
 * flag around its engine runs. TestSizeConfig builds its download URL from downloadUrl.
 */
package com.pritavex.qos.sdk;

/**
 * QosSettings contains all of the settings to be modified for the QoSTP.
 */
public class QosSettings {

    /**
     * Unlike the upload and download values, this one holds no scheme or path.
     */
    private static String serverUrl = "qos.example"; // The server URL
    private static String uploadUrl = "https://upload.example/uploadfile";
    /**
     * TestSizeConfig appends a tier label directly to this string, so it is the prefix of each
     * tier's download URL.
     */
    private static String downloadUrl = "https://download.example/download/testfile";

    /**
     * Three independent socket timeouts, each starting at QosConstants' default of 5000 and read
     * through getDlTimeout, getUlTimeout and getSrTimeout.
     */
    private static int dlTimeout = QosConstants.getTimeoutDefault();
    private static int ulTimeout = QosConstants.getTimeoutDefault();
    private static int srTimeout = QosConstants.getTimeoutDefault();

    /**
     * QosTestStarter sets this true just before each of its blocking engine runs and false right
     * after; isBlocking exposes it publicly.
     */
    private static boolean blocking = false;

    /**
     * Defaults are count 20 (the minimum packet count), packet size 1 and timeout 10000
     * ms (from the minimum server response timeout).
     */
    private static int serverResponseCount = QosConstants.getMinPacketCount();
    private static int serverResponsePacketSize = QosConstants.getMinPacketLength();
    private static int serverResponseTimeout = QosConstants.getMinServerResponseTimeout();



    /*
     * Some modifiable settings used by the QoSTP engine.
     */
    // Runtime state
    private static boolean testsStopped = false;

    public static boolean isBlocking() {
        return blocking;
    }

    /**
     * @param b boolean
     */
    public static void setBlocking(boolean b) {blocking = b;}

    /**
     * Reports the value last written by setTestsStopped; it starts false.
     */
    protected static boolean areTestsStopped() {
        return testsStopped;
    }

    // Area for configuring the tests.

    protected static String getServerUrl() {
        return serverUrl;
    }

    protected static String getUploadUrl() {
        return uploadUrl;
    }

    protected static String getDownloadUrl() {
        return downloadUrl;
    }

    protected static int getServerResponseCount() {
        return serverResponseCount;
    }

    protected static int getServerResponsePacketSize() {
        return serverResponsePacketSize;
    }

    protected static int getServerResponseTimeout() {
        return serverResponseTimeout;
    }


    /**
     * Declared among the getters, but static initializers run in textual order before any method
     * can run, so this already holds 25000 when it is first read.
     */
    private static int throughputDownloadTimeout = QosConstants.getMinDownloadTimeout();

    protected static int getThroughputDownloadTimeout() {
        return throughputDownloadTimeout;
    }

    private static int throughputUploadTimeout = QosConstants.getMinUploadTimeout();

    protected static int getThroughputUploadTimeout() {
        return throughputUploadTimeout;
    }

    // Socket timeouts
    protected static int getDlTimeout() {
        return dlTimeout;
    }

    protected static int getUlTimeout() {
        return ulTimeout;
    }

    protected static int getSrTimeout() {
        return srTimeout;
    }

    /**
     * Returns the same ulTimeout field as getUlTimeout, so the upload read timeout and the upload
     * socket timeout cannot differ.
     */
    protected static int getUploadReadTimeout() {
        return ulTimeout;
    }

    // Throughput stability settings
    private static int stablePercentDifference = 10;
    /**
     * Both start at 10, and this class only stores and returns them.
     */
    private static int stableSampleCount = 10;

    // Activate Settings

    protected static boolean isResponseTestEnabled() {
        return responseTestEnabled;
    }

    /**
     * Declared after its getter. This is legal because static fields are initialized before any
     * static method runs, so the getter returns false until setResponseTestEnabled changes the
     * value.
     */
    private static boolean responseTestEnabled = false;

    private static int minimumTestTimeMs = 1000;
    /**
     * A double, unlike the other timing values, so it can hold a fractional interval.
     */
    private static double sampleIntervalMs = 500.0;
    protected static int getStablePercentDifference() {
        return stablePercentDifference;
    }

    protected static int getStableSampleCount() {
        return stableSampleCount;
    }

    protected static int getMinimumTestTimeMs() {
        return minimumTestTimeMs;
    }

    protected static double getSampleIntervalMs() {
        return sampleIntervalMs;
    }

    /**
     * @param s String
     */
    protected static void setServerUrl(String s) {
        serverUrl = s;
    }

    protected static void setUploadUrl(String s) {
        uploadUrl = s;
    }

    protected static void setDownloadUrl(String s) {
        downloadUrl = s;
    }

    protected static void setTestsStopped(boolean b) {
        testsStopped = b;
    }

    protected static void setResponseTestEnabled(boolean b) {
        responseTestEnabled = b;
    }

    protected static void setServerResponseCount(int responses) {
        serverResponseCount = responses;
    }

    protected static void setServerResponsePacketSize(int packetSize) {
        serverResponsePacketSize = packetSize;
    }

    protected static void setServerResponseTimeout(int timeout) {
        serverResponseTimeout = timeout;
    }

    protected static void setThroughputDownloadTimeout(int throughputDownloadTimeout1) {
        throughputDownloadTimeout = throughputDownloadTimeout1;
    }

    protected static void setSampleIntervalMs(double sampleIntervalMs1) {
        sampleIntervalMs = sampleIntervalMs1;
    }

    protected static void setThroughputUploadTimeout(int throughputUploadTimeout1) {
        throughputUploadTimeout = throughputUploadTimeout1;
    }

    protected static void setStablePercentDifference(int stablePercentDifference1) {
        stablePercentDifference = stablePercentDifference1;
    }

    protected static void setStableSampleCount(int stableSampleCount1) {
        stableSampleCount = stableSampleCount1;
    }

    protected static void setMinimumTestTimeMs(int minimumTestTimeMs1) {
        minimumTestTimeMs = minimumTestTimeMs1;
    }

    private static TTQoSTestSize.TestSize testSize = QosConstants.getDefaultTestSize();
    /**
     * Separate from the socket timeouts above, even though it starts from the same default.
     */
    private static int connectTimeout = QosConstants.getTimeoutDefault();


    protected static int getConnectTimeout() {
        return connectTimeout;
    }

    protected static TTQoSTestSize.TestSize getThroughputTestSize() {
        return testSize;
    }

    /**
     * Each of the three setters is a plain static assignment, so success becomes true once all
     * three have run. They write count, then packet size, then timeout, with no range check.
     */
    protected static boolean setServerResponseParameters(int count, int packetSize, int timeout) {
        boolean success = false;
        try {
            setServerResponseCount(count);
            setServerResponsePacketSize(packetSize);
            setServerResponseTimeout(timeout);
            success = true;
        } catch (Exception ex) {
        }
        return success;
    }

    protected static void setThroughputTestSize(TTQoSTestSize.TestSize t) {
        // Replaces SMALL_TEST, the QosConstants default that testSize starts with.
        testSize = t;
    }
}
