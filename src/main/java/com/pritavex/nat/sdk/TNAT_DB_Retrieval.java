/*
 * Read-only access to the SDK's SQLite tables for application data usage, connections, device, QoS
 * and Wi-Fi visibility, all going through the shared database handle in TNAT_INTERNAL_Globals and
 * the generic helpers in TUDBUtilityFunctions. A table can be read as a Cursor over the whole
 * table, a Cursor over an _id range, a String[][] snapshot, its column headers, or a row count.
 * Each String[][] method calls its table's whole-table Cursor method and closes that cursor
 * itself, while callers of the Cursor methods own the cursor they receive and must close it. Every
 * whole-table, header and array method first checks that the SDK is initialized and throws
 * TUException if not; the range and count methods make no such check.
 */
package com.pritavex.nat.sdk;

import android.database.Cursor;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;

class TNAT_DB_Retrieval {

    /**
     * Class Identifier used by logger
     */
    @SuppressWarnings("unused")
    private static final String TAG = "TNAT_DB_Retrieval";

    /**
     * Returns all application data usage records as a Cursor, or null if they could not be read. <br >
     **/
    public static Cursor getApplicationDataUsageAsCursor() throws TUException {
        // The check comes before any database access, so an uninitialized SDK gives a TUException
        // rather than a null cursor.
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }

        Cursor nCursor = null;
        // Any exception from the query is logged and swallowed, so a failure shows up to the
        // caller only as a null return; a non-null cursor belongs to the caller, who must close
        // it.
        try {
            nCursor = TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
        } catch (Exception e) {
            TNAT_SDK_Logger.e("TNAT_DB_Retrieval", " get connection data error  ", e);
        }
        return nCursor;
    }

    /**
     * Rows are picked by their _id values between startId and endId, as getCursorBasedOnIdRange
     * interprets the bounds; there is no initialization check, so this relies on getDbInstance
     * already holding the database.
     */
    protected static Cursor getApplicationDataUsageAsCursor(int startId, int endId) throws TUException {
        return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE,
                startId, endId);
    }

    public static String[][] getApplicationDataUsageAsStringArray() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        // The cursor is read into a String array and closed here, so the returned array stays
        // usable after this method returns. A failed query gives null.
        Cursor cursor = getApplicationDataUsageAsCursor();
        if (cursor == null) {
            return null;
        }
        String[][] results = TUDBUtilityFunctions.getCursorData(cursor);
        cursor.close();
        return results;
    }

    public static String[] getApplicationDataUsageColumnHeaders() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return TUDBUtilityFunctions.getColumnNames(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
    }

    public static int getApplicationDataUsageCount() {
        // No initialization check and no throws clause; the count comes from
        // getTotalCountBasedOnId, which works from the _id column that every table declares as an
        // autoincrement primary key.
        return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
    }

    protected static String[] getConnectionColumnHeaders() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return TUDBUtilityFunctions.getColumnNames(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
    }

    protected static Cursor getConnectionDataAsCursor() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }

        Cursor nCursor = null;
        // Same pattern as the application data usage reader: errors are logged and turned into a
        // null return.
        try {
            nCursor = TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
        } catch (Exception e) {
            TNAT_SDK_Logger.e("TNAT_DB_Retrieval", " get connection data error  ", e);
        }
        return nCursor;
    }

    protected static Cursor getConnectionDataAsCursor(int startId, int endId) throws TUException {
        return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION,
                startId, endId);
    }

    protected static String[][] getConnectionDataAsStringArray() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor cursor = getConnectionDataAsCursor();
        // A null cursor from a failed query is passed on as a null result; otherwise the rows are
        // copied out and the cursor closed before returning.
        String[][] results = null;
        if (cursor == null) {
            return results;
        } else {
            results = TUDBUtilityFunctions.getCursorData(cursor);
            cursor.close();
        }


        return results;
    }

    protected static int getConnectionDataCount() {
        return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
    }

    protected static String[] getDeviceColumnHeaders() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return TUDBUtilityFunctions.getColumnNames(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
    }

    protected static Cursor getDeviceDataAsCursor() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor nCursor = null;
        try {
            nCursor = TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
        } catch (Exception e) {
            TNAT_SDK_Logger.e("TNAT_DB_Retrieval", " get device  data error  ", e);
        }
        return nCursor;
    }

    protected static String[][] getDeviceDataAsStringArray() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor cursor = getDeviceDataAsCursor();
        if (cursor == null) {
            return null;
        }
        String[][] results = TUDBUtilityFunctions.getCursorData(cursor);

        cursor.close();

        return results;
    }

    protected static String[] getQoSColumnHeaders() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return TUDBUtilityFunctions.getColumnNames(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS);
    }

    protected static Cursor getQoSDataAsCursor() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        // Unlike the application data usage, connection and device readers, this has no try/catch,
        // so an exception from getAllData reaches the caller, and getQoSDataAsStringArray passes
        // it on as well.
        return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS);
    }

    protected static Cursor getQoSDataAsCursor(int startId, int endId) throws TUException {
        return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS, startId, endId);
    }

    protected static String[][] getQoSDataAsStringArray() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor cursor = getQoSDataAsCursor();
        // Failures here arrive as exceptions, so this null check only comes into play if
        // getAllData itself returns null.
        if (cursor == null) {
            return null;
        }
        String[][] results = TUDBUtilityFunctions.getCursorData(cursor);
        cursor.close();
        return results;
    }

    protected static int getQoSDataCount() {
        return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS);
    }

    protected static Cursor getWifiDataAsCursor() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        // No try/catch here either, so query errors propagate instead of becoming a null return.
        return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI);

    }

    protected static Cursor getWifiDataAsCursor(int startId, int endId) throws TUException {
        return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI,
                startId, endId);
    }

    protected static int getWifiDataCount() {
        return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI);
    }

    /**
     * The WifiVisibility table backs both the Wifi and the WifiVisibility method names in this
     * class.
     */
    protected static String[] getWifiVisibilityColumnHeaders() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return TUDBUtilityFunctions.getColumnNames(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI);
    }

    protected static String[][] getWifiVisibilityDataAsStringArray() throws TUException {
        if (!TNAT_INTERNAL_Globals.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        // Reads through getWifiDataAsCursor, so the rows come from the same table as the headers
        // of getWifiVisibilityColumnHeaders.
        Cursor cursor = getWifiDataAsCursor();
        if (cursor == null) {
            return null;
        }
        String[][] results = TUDBUtilityFunctions.getCursorData(cursor);
        cursor.close();
        return results;
    }

}
