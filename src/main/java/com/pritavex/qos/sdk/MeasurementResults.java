/*
 * Each figure is copied from a static getter of QosTestResults into a final field while the object
 * is being constructed. Every public getter only returns its copy. An instance therefore keeps the
 * figures it was built with, even if QosTestResults later returns others, and a new instance is
 * needed to read newer ones. TNATTestResults adds no fields, so it carries exactly these copies.
 */
package com.pritavex.qos.sdk;

/**
 * The results of the latest QoS tests, as they stood when this object was made.
 */
public class MeasurementResults {

    /**
     * Initialisers run in declaration order during each construction, one call to QosTestResults
     * per field.
     */
    private final double downloadThroughput = QosTestResults.getDownloadThroughput();
    private final double uploadThroughput = QosTestResults.getUploadThroughput();
    private final double averageLatency = QosTestResults.getAverageLatency();
    private final double minimumLatency = QosTestResults.getMinimumLatency();
    private final double maximumLatency = QosTestResults.getMaximumLatency();
    private final double averageJitter = QosTestResults.getAverageJitter();
    private final double minimumJitter = QosTestResults.getMinimumJitter();
    private final double maximumJitter = QosTestResults.getMaximumJitter();
    private final int packetsSent = QosTestResults.getPacketsSent();
    private final int packetsLost = QosTestResults.getPacketsLost();
    /**
     * Read directly, not derived here from packetsLost and packetsSent.
     */
    private final double packetLossPercentage = QosTestResults.getPacketLossPercentage();
    private final int packetsDiscarded = QosTestResults.getPacketsDiscarded();
    /**
     * Read directly like the loss percentage, not computed from packetsDiscarded.
     */
    private final double packetDiscardPercentage = QosTestResults.getPacketDiscardPercentage();
    private final int packetsOutOfSequence = QosTestResults.getPacketsOutOfSequence();

    /** In kbit/s. */
    public double getDownloadThroughputMeasurement() {
        return downloadThroughput;
    }

    /** In kbit/s. */
    public double getUploadThroughputMeasurement() {
        return uploadThroughput;
    }

    /** In ms. */
    public double getAverageLatency() {
        return averageLatency;
    }

    /**
     * Returns the copy taken at construction, like every getter below.
     */
    public double getMinimumLatency() {
        return minimumLatency;
    }

    public double getMaximumLatency() {
        return maximumLatency;
    }

    /** In ms. */
    public double getAverageJitterResults() {
        return averageJitter;
    }

    public double getMinimumJitterResults() {
        return minimumJitter;
    }

    public double getMaximumJitterResults() {
        return maximumJitter;
    }

    public int getNumPacketsSent() {
        return packetsSent;
    }

    public int getNumberofPacketsLost() {
        return packetsLost;
    }

    public double getPacketLossPercentage() {
        return packetLossPercentage;
    }

    public int getPacketsDiscarded() {
        return packetsDiscarded;
    }

    public double getPacketDiscardPercentage() {
        return packetDiscardPercentage;
    }

    public int getPacketsOutOfSequence() {
        return packetsOutOfSequence;
    }
}
