package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.SQLException;

/**
 * <p>
 * This subclass takes in data relating to the data used by Applications and inserts the entry into the
 * Application Data Usage table.
 * </p>
 */
class TNAT_DBTABLE_AppDataUsage {

    protected static final String TAG = "TNAT_DBTABLE_AppDataUsage";

    // Database table
    protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE;

    // DATABASE COLUMNS

    // The client time stamp
    protected static final String CD = "CD";

    // The connection ID
    protected static final String CID = "CID";

    // [Application Data Usage] Application name
    protected static final String APP_NAME = "TA0";

    // [Application Data Usage] Application Package Name
    protected static final String APP_PACK_NAME = "TA1";

    // [Application Data Usage] UL Bytes used
    protected static final String UL_BYTES = "TA2";

    // [Application Data Usage] DL Bytes used
    protected static final String DL_BYTES = "TA3";

    /**
     * This method takes user input that is used to build the Application Data Usage table.
     * 
     * @return ContentValues
     * @see ContentValues
     */
    protected static ContentValues createContentValues(long createdDate, int connectionID, String appName, String packageName,
            long uploadBytes, long downloadBytes) {
        // Arguments map in order to CD, CID, app name, package name, upload bytes and download
        // bytes. The two byte counts share a type, so swapping them still compiles but stores the
        // directions reversed.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CD, createdDate);
        initialValues.put(CID, connectionID);
        initialValues.put(APP_NAME, appName);
        initialValues.put(APP_PACK_NAME, packageName);
        initialValues.put(UL_BYTES, uploadBytes);
        initialValues.put(DL_BYTES, downloadBytes);
        return initialValues;
    }

    /**
     * Inserts event data into the Application Data Usage table. All calculations must be performed before
     * inserting the data.
     * 
     * @param initialValues
     * 
     * @return Long value. Default is "0" if the insert fails
     */
    protected static long insertTitle(ContentValues initialValues) {
        // On success this holds the new row id. It stays 0 only when an SQLException is thrown and
        // logged; other exceptions are not caught here.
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
