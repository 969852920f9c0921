package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.SQLException;

/**
 * <p>
 * This subclass takes in data relating to the performance of Applications and inserts the entry
 * into the Application Performance table.
 * </p>
 */
class TNAT_DBTABLE_AppPerformance {

    protected static final String TAG = "TNAT_DBTABLE_AppPerformance";

    // Database table
    protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONPERFORMANCE;

    // DATABASE COLUMNS

    // The client time stamp
    protected static final String CD = "CD";

    // The connection ID
    protected static final String CID = "CID";

    // [Application Performance] Start time of app performance
    protected static final String START_TIME = "TP0";

    // [Application Performance] End time of app performance
    protected static final String END_TIME = "TP1";

    // [Application Performance] Duration of app performance
    protected static final String DURATION = "TP2";

    // [Application Performance] Location where the app performance happened
    protected static final String LOCATION = "TP3";

    // [Application Performance] URL of the server
    protected static final String SERVER_URL = "TP4";

    // [Application Performance] Content type
    protected static final String CONTENT_TYPE = "TP5";

    // [Application Performance] Delta of TX Bytes
    protected static final String DELTA_TX_BYTES = "TP6";

    // [Application Performance] Delta of RX Bytes
    protected static final String DELTA_RX_BYTES = "TP7";

    // [Application Performance] Transfer type
    protected static final String TRANSFER_TYPE = "TP8";

    // [Application Performance] Content status
    protected static final String CONTENT_STATUS = "TP9";
    
    // [Application Performance] tag from the DB
    protected static final String DB_TAG = "TP10";

    /**
     * This method takes user input that is used to build the Application Performance table.
     * 
     * @return ContentValues
     * @see ContentValues
     */
    protected static ContentValues createContentValues(long createdDate, int connectionID, long startTime,
            long endTime, long duration, String location, String serverURL, String contentType, long deltaTxBytes,
            long deltaRxBytes, int transferType, int contentStatus, String dbTag) {
        // Positional arguments map to CD and CID, then TP0 to TP9 in order, then the tag into
        // TP10. Many neighbouring parameters share a type, so a reordering at the call site would
        // still compile. The performance object passes its end time as both createdDate and endTime.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CD, createdDate);
        initialValues.put(CID, connectionID);
        initialValues.put(START_TIME, startTime);
        initialValues.put(END_TIME, endTime);
        initialValues.put(DURATION, duration);
        initialValues.put(LOCATION, location);
        initialValues.put(SERVER_URL, serverURL);
        initialValues.put(CONTENT_TYPE, contentType);
        initialValues.put(DELTA_TX_BYTES, deltaTxBytes);
        initialValues.put(DELTA_RX_BYTES, deltaRxBytes);
        initialValues.put(TRANSFER_TYPE, transferType);
        initialValues.put(CONTENT_STATUS, contentStatus);
        initialValues.put(DB_TAG, dbTag);
        return initialValues;
    }

    /**
     * Inserts event data into the Application Performance table. All calculations must be performed before
     * inserting the data.
     * 
     * @param initialValues
     * 
     * @return Long value. Default is "0" if the insert fails
     */
    protected static long insertTitle(ContentValues initialValues) {
        // Returns the new row id, or 0 when an SQLException is thrown and logged. Any other
        // exception reaches the caller.
        long value = 0;
        
        try {
            value = TNAT_DB_UtilityFunctions.checkDBInitialized().insertOrThrow(DATABASE_TABLE, null,
                    initialValues);
        } catch (SQLException e) {
            TNAT_SDK_Logger.e(TAG, "Error inserting title", e);
        }
        
        return value;
    }
    
}
