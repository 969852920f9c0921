package com.pritavex.nat.sdk;

import android.net.TrafficStats;

import com.pritavex.nat.applicationperformance.TAPContentStatus;
import com.pritavex.nat.applicationperformance.TAPTransferType;
import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * <p>
 * <b>TNAT_ApplicationPerformanceObject</b> implements the NAT Analytics Application Performance Interface
 * </p>
 */
public class TNAT_ApplicationPerformanceObject {
    private long           startTime     = 0;
    private long           durationStart = 0;
    private int            connectionID  = 0;

    private String         location      = "";
    private String         server_URL    = "";
    private String         contentType   = "";

    private long           txBytesStart  = 0;
    private long           rxBytesStart  = 0;

    private TAPTransferType transferType = null;

    private String         tag           = "";

    private int uid = -1;

    /**
     * Constructor for the {@link TNAT_ApplicationPerformanceObject} object. This is called when a performance test is
     * started.
     * 
     * @param server_URL String of the server URL that is being measured
     * @param contentType String for the type of content
     * @param transferType {@link TAPTransferType}
     * @param tag String for the tag (tag is the place that developers can specify a given area)
     */
    public TNAT_ApplicationPerformanceObject(String server_URL, String contentType, TAPTransferType transferType,
            String tag) {
        super();

        // The wall-clock start goes to the start-time column. The duration is measured separately
        // with nanoTime, which is not moved by changes to the device clock.
        this.startTime = System.currentTimeMillis();
        this.durationStart = System.nanoTime(); //store what was used for the start to get better precision with the duration

        // Null strings keep the empty defaults, so these three values are never stored as null.
        if (server_URL != null) {
            this.server_URL = server_URL;
        }
        if (contentType != null) {
            this.contentType = contentType;
        }

        if (tag != null) {
            this.tag = tag;
        }

        // Must not be null, because connectionEnd calls getValue() on it when the row is stored.
        this.transferType = transferType;

        // The same uid picks the counters at both start and end. Reading one source at start and
        // another at end would make the deltas meaningless.
        uid = TUUtilityFunctions.getUidFromName(TNAT_INTERNAL_Globals.getContext());

        // a uid of 0 means the total device traffic is measured
        if (uid == 0) {
            txBytesStart = TrafficStats.getTotalTxBytes();
            rxBytesStart = TrafficStats.getTotalRxBytes();
        } else {
            txBytesStart = TrafficStats.getUidTxBytes(uid);
            rxBytesStart = TrafficStats.getUidRxBytes(uid);
        }

        // When the SDK is not initialized the connection ID stays 0. Otherwise it is the current
        // row count of the connection table, e.g. 5 rows gives ID 5.
        if (TNAT_SDK.isInitialized()) {
            // update the connection ID
            this.connectionID = TUDBUtilityFunctions.getTotalCount(TNAT_INTERNAL_Globals.getDbInstance(),
                    TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
        }

        // store the location when the object was created
        this.location = TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo();

    }

    /**
     * Private method that saves the relevant information to the NAT Analytics database table.
     * 
     * @param status {@link TAPContentStatus}
     * @return Returns a boolean value, where a value of true means the data was stored to the appropriate database
     *         table.
     */
    private boolean connectionEnd(TAPContentStatus status) {
        // When the SDK is not initialized, nothing is stored and false is returned. Each call
        // stores a new row measured from the same start, so ending one object twice gives two
        // rows.
        boolean result = false;

        if (TNAT_SDK.isInitialized()) {
            long durationEnd = System.nanoTime();
            // Elapsed nanoseconds, stored without conversion. For example, a start of 1000 and an
            // end of 2500001000 gives 2500000000, which is 2.5 s.
            long duration = durationEnd - durationStart;
            long timeEnd = System.currentTimeMillis();

            long txBytesEnd = 0;
            long rxBytesEnd = 0;
            long txBytesDelta = 0;
            long rxBytesDelta = 0;
            if(uid == 0) {
                txBytesEnd = TrafficStats.getTotalTxBytes();
                rxBytesEnd = TrafficStats.getTotalRxBytes();
                // Bytes moved since construction. For example, 10000 at start and 14096 now gives
                // 4096. With uid 0 this includes traffic from every app on the device.
                txBytesDelta = txBytesEnd - this.txBytesStart;
                rxBytesDelta = rxBytesEnd - this.rxBytesStart;
            } else {
                txBytesEnd = TrafficStats.getUidTxBytes(uid);
                rxBytesEnd = TrafficStats.getUidRxBytes(uid);
                txBytesDelta = txBytesEnd - this.txBytesStart;
                rxBytesDelta = rxBytesEnd - this.rxBytesStart;
            }

            // timeEnd fills both the record time stamp and the end-time column. The enum int
            // values are what get stored.
            result = TNAT_DB_InsertDataHelper.insertAppPerformanceData(timeEnd, this.connectionID, this.startTime,
                    timeEnd, duration, this.location, server_URL, contentType, txBytesDelta, rxBytesDelta,
                    this.transferType.getValue(), status.getValue(), this.tag);
        }

        return result;
    }

    /**
     * Public method that allows a developer to let the interface know that a test has been canceled. 
     * 
     * @return Returns a boolean value, where a value of true means the data was stored to the appropriate database
     *         table.
     */
    public boolean connectionCancelled() {
        return connectionEnd(TAPContentStatus.Cancelled);
    }

    /**
     * Public method that allows a developer to let the interface know that a test has been completed. 
     * 
     * @return Returns a boolean value, where a value of true means the data was stored to the appropriate database
     *         table.
     */
    public boolean connectionCompleted() {
        return connectionEnd(TAPContentStatus.Completed);
    }

    /**
     * Public method that allows a developer to let the interface know that a test has failed. 
     * 
     * @return Returns a boolean value, where a value of true means the data was stored to the appropriate database
     *         table.
     */
    public boolean connectionFailed() {
        return connectionEnd(TAPContentStatus.Failed);
    }

    /**
     * Public method that allows a developer to let the interface know that a test has timed out. 
     * 
     * @return Returns a boolean value, where a value of true means the data was stored to the appropriate database
     *         table.
     */
    public boolean connectionTimedOut() {
        return connectionEnd(TAPContentStatus.TimedOut);
    }
}
