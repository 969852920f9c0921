/*
 * Holds the latest QoS test results in static fields shared by the whole process, so every caller
 * reads one common set. QosTestEngine.computeQualityStats writes the latency, jitter and packet
 * figures after a latency test, and runThroughputTest writes the two throughput values.
 * resetResults puts the latency and packet fields back to the default error code when a latency
 * test fails, but leaves the throughput fields as they were. Getters return whatever was last set,
 * with no record of whether a test has run.
 */
package com.pritavex.qos.sdk;

/**
 * Internal class for representing results of QoS tests.
 * 
 * {@exclude}
 */
class QosTestResults {
    /**
     * Every field starts at the default error code, so a read before any test returns that code
     * rather than zero; the int fields take it without a cast, so the code is an int value.
     */
    private static double downloadThroughput = QosConfig.getDefaultErrorCode();
    private static double uploadThroughput = QosConfig.getDefaultErrorCode();
    /**
     * Jitter and latency are in milliseconds, divided down from nanoseconds by 1,000,000, and
     * latency is half the measured round trip: a 40,000,000 ns round trip is stored as 20.0.
     */
    private static double averageJitter = QosConfig.getDefaultErrorCode();
    private static double maximumJitter = QosConfig.getDefaultErrorCode();
    private static double minimumJitter = QosConfig.getDefaultErrorCode();
    private static double averageLatency = QosConfig.getDefaultErrorCode();
    private static double maximumLatency = QosConfig.getDefaultErrorCode();
    private static double minimumLatency = QosConfig.getDefaultErrorCode();
    private static int packetsSent = QosConfig.getDefaultErrorCode();
    private static int numberOfPacketsLost = QosConfig.getDefaultErrorCode();
    /**
     * Both percentages hold whole numbers in doubles, because computeQualityStats divides ints
     * before widening: 1 lost of 3 sent gives 100 / 3 = 33, stored as 33.0.
     */
    private static double packetLossPercentage = QosConfig.getDefaultErrorCode();
    private static double packetDiscardPercentage = QosConfig.getDefaultErrorCode();
    /**
     * As computeQualityStats sets it, this is packets lost plus packets out of sequence, e.g. 2
     * lost and 1 out of order give 3.
     */
    private static int packetsDiscarded = QosConfig.getDefaultErrorCode();
    private static int packetsOutOfSequence = QosConfig.getDefaultErrorCode();

    protected static double getDownloadThroughput() {
        return downloadThroughput;
    }

    /**
     * runThroughputTest passes the second element of the download speeds array here, and the
     * upload setter likewise gets the second upload element.
     */
    protected static void setDownloadThroughput(double downloadThroughput) {
        QosTestResults.downloadThroughput = downloadThroughput;
    }

    protected static double getUploadThroughput() {
        return uploadThroughput;
    }

    protected static void setUploadThroughput(double uploadThroughput) {
        QosTestResults.uploadThroughput = uploadThroughput;
    }

    protected static double getAverageJitter() {
        return averageJitter;
    }

    protected static void setAverageJitter(double averageJitter) {
        QosTestResults.averageJitter = averageJitter;
    }

    protected static double getMaximumJitter() {
        return maximumJitter;
    }

    protected static void setMaximumJitter(double maximumJitter) {
        QosTestResults.maximumJitter = maximumJitter;
    }

    protected static double getMinimumJitter() {
        return minimumJitter;
    }

    protected static void setMinimumJitter(double minimumJitter) {
        QosTestResults.minimumJitter = minimumJitter;
    }

    protected static double getAverageLatency() {
        return averageLatency;
    }

    protected static void setAverageLatency(double averageLatency) {
        QosTestResults.averageLatency = averageLatency;
    }

    protected static double getMaximumLatency() {
        return maximumLatency;
    }

    protected static void setMaximumLatency(double maximumLatency) {
        QosTestResults.maximumLatency = maximumLatency;
    }

    protected static double getMinimumLatency() {
        return minimumLatency;
    }

    protected static void setMinimumLatency(double minimumLatency) {
        QosTestResults.minimumLatency = minimumLatency;
    }

    protected static int getPacketsSent() {
        return packetsSent;
    }

    protected static void setPacketsSent(int packetsSent) {
        QosTestResults.packetsSent = packetsSent;
    }

    /**
     * Reads numberOfPacketsLost, whose setter is setNumberOfPacketsLost, so this getter and its
     * setter do not share a name.
     */
    protected static int getPacketsLost() {
        return numberOfPacketsLost;
    }

    protected static void setNumberOfPacketsLost(int numberOfPacketsLost) {
        QosTestResults.numberOfPacketsLost = numberOfPacketsLost;
    }

    protected static double getPacketLossPercentage() {
        return packetLossPercentage;
    }

    protected static void setPacketLossPercentage(double packetLossPercentage) {
        QosTestResults.packetLossPercentage = packetLossPercentage;
    }

    protected static int getPacketsDiscarded() {
        return packetsDiscarded;
    }

    protected static void setPacketsDiscarded(int packetsDiscarded) {
        QosTestResults.packetsDiscarded = packetsDiscarded;
    }

    protected static double getPacketDiscardPercentage() {
        return packetDiscardPercentage;
    }

    protected static void setPacketDiscardPercentage(double packetDiscardPercentage) {
        QosTestResults.packetDiscardPercentage = packetDiscardPercentage;
    }

    protected static int getPacketsOutOfSequence() {
        return packetsOutOfSequence;
    }

    protected static void setPacketsOutOfSequence(int packetsOutOfSequence) {
        QosTestResults.packetsOutOfSequence = packetsOutOfSequence;
    }
}
