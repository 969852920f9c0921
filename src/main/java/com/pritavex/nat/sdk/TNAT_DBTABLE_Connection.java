package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;

/**
 * <p>
 * This subclass takes in data relating to the connection and inserts or queries the entry into/from the
 * Connection table.
 * </p>
 */
class TNAT_DBTABLE_Connection {

    protected static final String TAG = "TNAT_DBTABLE_Connection";

    // Row id column of the table
    private static final String KEY_ROWID = "_id";

    // Database table
    protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_CONNECTION;

    // DATABASE COLUMNS

    // Type of connection
    protected static final String CONNECTION_TYPE = "C0";

    // Technology of the connection
    protected static final String TECHNOLOGY = "C1";

    // Connection options
    protected static final String CONNECTION_OPTION = "C2";

    // Service Provider of the connection
    protected static final String SERVICE_PROVIDER = "C3";

    // Start time stamp of the connection
    protected static final String SCTS = "C4";

    // End time stamp of the connection
    protected static final String ECTS = "C5";

    // Cell ID
    protected static final String CID = "C6";

    // Location Area Code
    protected static final String LAC = "C7";

    // BSSID
    protected static final String BSSID = "C8";

    // SSID
    protected static final String SSID = "C9";

    // HESSID
    protected static final String HESSID = "C10";

    // [Connection] DHCP Response time
    protected static final String DHCP_RESPONSE = "T11";

    // [Connection] Authorisation time
    protected static final String AUTH_TIME = "T12";

    // MCC
    protected static final String MCC = "TC15";

    // MNC
    protected static final String MNC = "TC16";

    // Time Zone
    protected static final String TIMEZONE = "TC17";

    /**
     * This method takes the data relating to a Connection and creates the "content values" of the data.
     * 
     * @param type (The connection type)
     * @param technology (The connection technology)
     * @param option (Roaming, registered, etc.)
     * @param sp (The service provider)
     * @param scts (The connection start time stamp)
     * @param ects (The connection end time stamp)
     * @param cid (The cell ID)
     * @param lac (The LAC)
     * @param bssid (The BSSID)
     * @param ssid (The SSID)
     * @param hessid (The HESSID)
     * @param dhcpResponse (The time taken for a DHCP response)
     * @param authTime (The time taken for the authorisation)
     * @param mcc (The MCC)
     * @param mnc (The MNC)
     * @param timezone (The time zone)
     * @return ContentValues
     * 
     * @see ContentValues
     */
    protected static ContentValues createContentValues(int type, int technology, int option, String sp,
            long scts, long ects, int cid, int lac, String bssid, String ssid, String hessid,
            long dhcpResponse, long authTime, int mcc, int mnc, int timezone) {
        // Column names are short codes, and the order must match the caller's arguments. Several
        // adjacent parameters are ints or longs, so a swap would compile and quietly store values
        // in the wrong columns.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CONNECTION_TYPE, type);
        initialValues.put(TECHNOLOGY, technology);
        initialValues.put(CONNECTION_OPTION, option);
        initialValues.put(SERVICE_PROVIDER, sp);
        initialValues.put(SCTS, scts);
        initialValues.put(ECTS, ects);
        initialValues.put(CID, cid);
        initialValues.put(LAC, lac);
        initialValues.put(BSSID, bssid);
        initialValues.put(SSID, ssid);
        initialValues.put(HESSID, hessid);
        initialValues.put(DHCP_RESPONSE, dhcpResponse);
        initialValues.put(AUTH_TIME, authTime);
        initialValues.put(MCC, mcc);
        initialValues.put(MNC, mnc);
        initialValues.put(TIMEZONE, timezone);
        return initialValues;
    }

    /**
     * Returns "ID" of the last row in the Connection Table, to link the entry to other tables
     * 
     * @return int ID. Default is "-1" if there are no entries
     */
    protected static synchronized int getLastConnectionID() {
        // Stays -1 when the table is empty or when the primary-key lookup throws.
        int value = -1;

        if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
            try {
                value = TUDBUtilityFunctions.getLastRecordPkey(TNAT_INTERNAL_Globals.getDbInstance(), DATABASE_TABLE);
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Error retrieving a Connection ID", e);
                value = -1;
            }
        }

        return value;
    }

    /**
     * Returns a Bundle containing the cell ID and the WiFi BSSID of the most recent connection
     * 
     * @return Bundle value. SUCCESS is true if the data was read
     * 
     */
    protected static synchronized Bundle getLastConnectionInformation() {
        String cellID;
        String bssid;
        Bundle bundle = new Bundle();
        Cursor dbcursor;

        // An empty table skips the query and reports SUCCESS as false with no other keys.
        if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("Select ");
                sb.append(CID);
                sb.append(", ");
                sb.append(BSSID);
                sb.append(" FROM ");
                sb.append(DATABASE_TABLE);
                // Descending _id with LIMIT 1 reads only the most recently inserted connection
                // row.
                sb.append(" ORDER BY _id DESC LIMIT 1");

                dbcursor = TNAT_DB_UtilityFunctions.checkDBInitialized().rawQuery(sb.toString(), new String[0]);
                dbcursor.moveToFirst();
                // Column 0 is the cell ID and column 1 is the BSSID. The cell ID is stored as an
                // int but read back as its string form.
                cellID = dbcursor.getString(0);
                bssid = dbcursor.getString(1);
                dbcursor.close();
                bundle.putString("BSSID", bssid);
                bundle.putString("CID", cellID);
                // Callers must check SUCCESS before reading BSSID or CID, because neither key is
                // present when it is false.
                bundle.putBoolean("SUCCESS", true);
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Error retrieving a last connection information", e);
                bundle.putBoolean("SUCCESS", false);
            }
        } else {
            bundle.putBoolean("SUCCESS", false);
        }

        return bundle;
    }

    /**
     * Returns the start and end time stamps of the last connection
     * 
     * @return Bundle
     */
    protected static synchronized Bundle getLastConnectionTimeInformation() {
        Bundle bundle = new Bundle();
        Cursor dbcursor;

        // ERROR tells a failed read (true) apart from an empty table (false). SUCCESS is false in
        // both cases.
        if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("Select ");
                sb.append(SCTS);
                sb.append(", ");
                sb.append(ECTS);
                sb.append(" FROM ");
                sb.append(DATABASE_TABLE);
                sb.append(" ORDER BY _id DESC LIMIT 1");

                dbcursor = TNAT_DB_UtilityFunctions.checkDBInitialized().rawQuery(sb.toString(), new String[0]);
                dbcursor.moveToFirst();
                String strSCTS = dbcursor.getString(0);
                String strECTS = dbcursor.getString(1);
                dbcursor.close();

                // Long.valueOf throws on a null or non-numeric stamp, which lands in the catch and
                // sets ERROR to true.
                long scts = Long.valueOf(strSCTS);
                long ects = Long.valueOf(strECTS);

                bundle.putLong("SCTS", scts);
                bundle.putLong("ECTS", ects);

                bundle.putBoolean("ERROR", false);
                bundle.putBoolean("SUCCESS", true);
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Error retrieving a last connection information", e);
                bundle.putBoolean("ERROR", true);
                bundle.putBoolean("SUCCESS", false);
            }
        } else {
            bundle.putBoolean("ERROR", false);
            bundle.putBoolean("SUCCESS", false);
        }

        return bundle;
    }

    /**
     * Returns the timestamp associated with the start of a connection. TUException.getDefaultErrorCode() if nil or an error occurs.
     * 
     * @return Long value
     */
    protected static long getStartOfConnectionTimestamp() {
        // Stays as the default error code for an empty table, a null start stamp, or any read
        // failure.
        long timeStamp = TUException.getDefaultErrorCode();
        String value;
        Cursor dbcursor;
        
        if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("Select ");
                sb.append(SCTS);
                sb.append(" FROM ");
                sb.append(DATABASE_TABLE);
                sb.append(" ORDER BY _id DESC LIMIT 1");

                dbcursor = TNAT_DB_UtilityFunctions.checkDBInitialized().rawQuery(sb.toString(), new String[0]);
                dbcursor.moveToFirst();
                value = dbcursor.getString(0);
                dbcursor.close();
                // A null SCTS keeps the default instead of throwing in Long.valueOf.
                if (value != null) {
                    timeStamp = Long.valueOf(value);
                }
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Error retrieving the start of Connection timestamp", e);
                timeStamp = TUException.getDefaultErrorCode();
            }
        }

        return timeStamp;
    }

    /**
     * Inserts connection data into the Connection table. All calculations must be performed before inserting the data.
     * 
     * @param initialValues
     * 
     * @return Long value. Default is "0" if the insert fails
     */
    protected static long insertTitle(ContentValues initialValues) {
        // Returns the new row id, or 0 when an SQLException is thrown and logged.
        long value = 0;
        try {
            value = TNAT_DB_UtilityFunctions.checkDBInitialized().insertOrThrow(DATABASE_TABLE, null,
                    initialValues);
        } catch (SQLException e) {
            TNAT_SDK_Logger.e(TAG, "Error inserting title", e);
        }
        return value;
    }

    /**
     * Use this to update the last added record with the ECTS (General Purpose).
     * 
     * @param value (The connection end time stamp)
     * @return Integer. The row id of the last record, or an error code
     */
    protected static int updateECTS(long value) {
        // Stays as the default error code when the table is empty. Otherwise it becomes the last
        // row id.
        int ret = TUException.getDefaultErrorCode();
        
        if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
            try {
                SQLiteDatabase mDb = TNAT_DB_UtilityFunctions.checkDBInitialized();

                int rowId = TUDBUtilityFunctions.getLastRecordPkey(mDb, DATABASE_TABLE);
                ret = rowId;

                // A row id of 0 skips the update, but 0 is still returned.
                if (rowId != 0) {
                    ContentValues args = new ContentValues();
                    args.put(ECTS, value);
                    // Only the most recent connection row gets the end time stamp. Earlier rows
                    // keep their values.
                    mDb.update(DATABASE_TABLE, args, KEY_ROWID + "='" + rowId + "'", null);
                }
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Error Executing Update End Connect Timestamp", e);
                ret = TNAT_SDK.getDefaultErrorCode();
            }
        }

        return ret;
    }
}
