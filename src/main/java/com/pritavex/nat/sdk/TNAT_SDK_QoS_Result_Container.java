/*
 * Holds the outcome of one QoS test run as a read-only record. Every field starts at the value of
 * TNAT_SDK.getDefaultErrorCode(), one of two constructors overwrites some or all of them, and the
 * getters only read them back. The shorter constructor sets only the connection, timing, pass
 * flag, byte and packet counts and trigger. After it, the throughput sizes, jitter, latency,
 * packet-loss and throughput getters return that default code rather than a measurement.
 */
package com.pritavex.nat.sdk;

class TNAT_SDK_QoS_Result_Container {
    /**
     * Stays false unless a constructor passes true; nothing else changes it after construction.
     */
    private boolean ThroughputTestOccurred = false;
    /**
     * Each numeric field defaults to the SDK error code; for the double fields the int code is
     * widened, so a double getter returns the same number as a double.
     */
    private long QoSTxBytes = TNAT_SDK.getDefaultErrorCode();
    private long QoSRxBytes = TNAT_SDK.getDefaultErrorCode();
    private long QoSTxPackets = TNAT_SDK.getDefaultErrorCode();
    private long QoSRxPackets = TNAT_SDK.getDefaultErrorCode();

    private long QoSStartTime = TNAT_SDK.getDefaultErrorCode();
    private long QoSEndTime = TNAT_SDK.getDefaultErrorCode();

    private boolean testPassed = false;

    /**
     * ConnectionID is an int, like the error code it defaults to, so it is assigned without a
     * cast.
     */
    private int ConnectionID = TNAT_SDK.getDefaultErrorCode();

    // Throughput Variables
    private long DLTP_TestSize = TNAT_SDK.getDefaultErrorCode();
    private long ULTP_TestSize = TNAT_SDK.getDefaultErrorCode();

    /**
     * Holds the int form of a trigger; TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt maps it back,
     * so 10 becomes OnThroughputTimer.
     */
    private int Test_Trigger = TNAT_SDK.getDefaultErrorCode();

    // Response Test Variables
    private double AvgJitt = TNAT_SDK.getDefaultErrorCode();
    private double MaxJitt = TNAT_SDK.getDefaultErrorCode();
    private double MinJitt = TNAT_SDK.getDefaultErrorCode();

    private double AvgLat = TNAT_SDK.getDefaultErrorCode();
    private double MaxLat = TNAT_SDK.getDefaultErrorCode();
    private double MinLat = TNAT_SDK.getDefaultErrorCode();

    private long PacketsSent = TNAT_SDK.getDefaultErrorCode();
    private long PacketsLost = TNAT_SDK.getDefaultErrorCode();
    private double PacketsLostPercent = TNAT_SDK.getDefaultErrorCode();
    private long PacketsOutOfSeq = TNAT_SDK.getDefaultErrorCode();
    private long PacketsDiscarded = TNAT_SDK.getDefaultErrorCode();
    private double PacketsDiscardPercent = TNAT_SDK.getDefaultErrorCode();

    private double DlTp = TNAT_SDK.getDefaultErrorCode();
    private double UlTp = TNAT_SDK.getDefaultErrorCode();

    /**
     * Fills only the fields common to every run; every response-test and throughput-result field
     * keeps its default error code.
     */
    public TNAT_SDK_QoS_Result_Container(int inConnectionId, boolean inThroughputTestOccurred, long inQoSStartTime, long inQoSEndTime, boolean inTestPassed, long inQoSTxBytes, long inQoSRxBytes, long inQoSTxPackets, long inQoSRxPackets, int inTest_Trigger) {
        ConnectionID = inConnectionId;
        ThroughputTestOccurred = inThroughputTestOccurred;
        QoSStartTime = inQoSStartTime;
        QoSEndTime = inQoSEndTime;
        testPassed = inTestPassed;
        QoSTxBytes = inQoSTxBytes;
        QoSRxBytes = inQoSRxBytes;
        QoSTxPackets = inQoSTxPackets;
        QoSRxPackets = inQoSRxPackets;
        Test_Trigger = inTest_Trigger;
    }

    /**
     * All arguments are positional and many share a type. Swapping, for example, inAvgJ and inAvgL
     * still compiles and silently stores jitter as latency, so callers must follow this exact
     * order.
     */
    public TNAT_SDK_QoS_Result_Container(int inConnectionId, boolean inThroughputTestOccurred, long inQoSStartTime, long inQoSEndTime, boolean inTestPassed, long inQoSTxBytes, long inQoSRxBytes, long inQoSTxPackets, long inQoSRxPackets, long inDLTP_TestSize, long inULTP_TestSize, int inTest_Trigger, double inAvgJ, double inMaxJ, double inMinJ, double inAvgL, double inMaxL, double inMinL, long inPacketsSent, long inPacketsLost, double inPacketsLostPercent, long inPacketsOutOfSeq, long inPacketsDiscarded, double inPacketsDiscardPercent, double inDlTp, double inUlTp) {
        ConnectionID = inConnectionId;
        ThroughputTestOccurred = inThroughputTestOccurred;
        QoSStartTime = inQoSStartTime;
        QoSEndTime = inQoSEndTime;
        testPassed = inTestPassed;
        QoSTxBytes = inQoSTxBytes;
        QoSRxBytes = inQoSRxBytes;
        QoSTxPackets = inQoSTxPackets;
        QoSRxPackets = inQoSRxPackets;
        DLTP_TestSize = inDLTP_TestSize;
        ULTP_TestSize = inULTP_TestSize;
        Test_Trigger = inTest_Trigger;
        AvgJitt = inAvgJ;
        MaxJitt = inMaxJ;
        MinJitt = inMinJ;
        AvgLat = inAvgL;
        MaxLat = inMaxL;
        MinLat = inMinL;
        PacketsSent = inPacketsSent;
        PacketsLost = inPacketsLost;
        PacketsLostPercent = inPacketsLostPercent;
        PacketsOutOfSeq = inPacketsOutOfSeq;
        PacketsDiscarded = inPacketsDiscarded;
        PacketsDiscardPercent = inPacketsDiscardPercent;
        DlTp = inDlTp;
        UlTp = inUlTp;
    }

    public double getAvgJitt() {
        return AvgJitt;
    }

    public double getAvgLat() {
        return AvgLat;
    }

    public int getConnectionID() {
        return ConnectionID;
    }

    /**
     * Reads DLTP_TestSize; the getter name drops the "_Test" part of the field name.
     */
    public long getDLTPSize() {
        return DLTP_TestSize;
    }

    public double getDlTp() {
        return DlTp;
    }

    public double getMaxJitt() {
        return MaxJitt;
    }

    public double getMaxLat() {
        return MaxLat;
    }

    public double getMinJitt() {
        return MinJitt;
    }

    public double getMinLat() {
        return MinLat;
    }

    public double getPacketsDiscardPercent() {
        return PacketsDiscardPercent;
    }

    public long getPacketsDiscarded() {
        return PacketsDiscarded;
    }

    public long getPacketsLost() {
        return PacketsLost;
    }

    public double getPacketsLostPercent() {
        return PacketsLostPercent;
    }

    public long getPacketsOutOfSeq() {
        return PacketsOutOfSeq;
    }

    public long getPacketsSent() {
        return PacketsSent;
    }

    public long getQoSEndTime() {
        return QoSEndTime;
    }

    public long getQoSRxBytes() {
        return QoSRxBytes;
    }

    public long getQoSRxPackets() {
        return QoSRxPackets;
    }

    public long getQoSStartTime() {
        return QoSStartTime;
    }

    /**
     * Returns the raw int trigger, not the enum; a value with no matching constant gives null from
     * getTriggerFromInt.
     */
    public int getQoSTestTrigger() {
        return Test_Trigger;
    }

    public long getQoSTxBytes() {
        return QoSTxBytes;
    }

    public long getQoSTxPackets() {
        return QoSTxPackets;
    }

    public boolean getTestPassed() {
        return testPassed;
    }

    public long getULTPSize() {
        return ULTP_TestSize;
    }

    public double getUlTp() {
        return UlTp;
    }

    /**
     * Uses the "is" prefix, unlike getTestPassed, although both return a stored boolean.
     */
    public boolean isThroughputTestOccurred() {
        return ThroughputTestOccurred;
    }
}
