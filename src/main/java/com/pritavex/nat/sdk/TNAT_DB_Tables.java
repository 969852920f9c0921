/*
 * Defines the names and CREATE TABLE statements for the SDK's seven tables and creates them on a
 * given SQLiteDatabase. Every table starts with an _id INTEGER PRIMARY KEY autoincrement column,
 * which the id-range and count readers in TNAT_DB_Retrieval work from. The create strings are
 * built once, when the class is initialized, from the table-name fields as they are at that
 * moment; because those names are not final, changing one later would alter the queries that read
 * it but not these statements. createTables runs each statement in its own try block, so one
 * failure does not stop the rest.
 */
package com.pritavex.nat.sdk;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

/**
 * This class configures the database
 *
 */
class TNAT_DB_Tables {
    protected static final String DATABASE_NAME = "TNData";
    protected static String DATABASE_TABLE_DEVICE = "Device";
    protected static String DATABASE_TABLE_CONNECTION = "Connection";
    protected static String DATABASE_TABLE_QOS = "QoS";
    protected static String DATABASE_TABLE_WIFI = "WifiVisibility";
    protected static String DATABASE_TABLE_CALLINFO = "CallInfo";
    protected static String DATABASE_TABLE_APPLICATIONDATAUSAGE = "ApplicationDataUsage";
    protected static String DATABASE_TABLE_APPLICATIONPERFORMANCE = "ApplicationPerformance";
    private static String TAG = "TNAT_DB_Tables";
    /**
     * Every Device column apart from _id is NOT NULL, so an insert must supply all of them.
     */
    private static String DATABASE_CREATE_DEVICE = "CREATE TABLE "
            + DATABASE_TABLE_DEVICE + " (_id INTEGER PRIMARY KEY autoincrement, UID TEXT not null, D0 TEXT not null, D1"
            + " TEXT not null,D2 TEXT not null, D3 TEXT not null, T7"
            + " TEXT not null, T8 INTEGER not null, T9 INTEGER not null, "
            + "CD INTEGER not null, TD10 TEXT not null, " +
            "TD11 INTEGER not null, TD12 INTEGER not null, TD13 TEXT not null, "
            + "TD14 TEXT not null)";
    /**
     * C1, C2, C3 and C6 through C10 may be null; every other column must be set on insert.
     */
    private static String DATABASE_CREATE_CONNECTION = "CREATE TABLE "
            + DATABASE_TABLE_CONNECTION + " (_id INTEGER PRIMARY KEY autoincrement, " +
            "C0 INTEGER not null, C1 INTEGER,"
            + "C2 INTEGER, C3 STRING, C4 INTEGER not null, " +
            "C5 INTEGER not null, C6 INTEGER, C7 INTEGER, " +
            "C8 TEXT, C9 TEXT, C10 TEXT, T11 INTEGER not null, " +
            "T12 INTEGER not null, TC15 INTEGER not null, " +
            "TC16 INTEGER not null, TC17 INTEGER not null" + ")";
    /**
     * Every column is NOT NULL. The fragments are joined by plain concatenation, so each piece
     * must keep its trailing space or comma: "TQ14 DOUBLE not " + "null," joins into "TQ14 DOUBLE
     * not null,".
     */
    private static String DATABASE_CREATE_QOS = "CREATE TABLE " + DATABASE_TABLE_QOS + " ("
            + "_id INTEGER PRIMARY KEY autoincrement, CID INTEGER not null, " +
            "Q0 INTEGER not null, Q1 DOUBLE not null,Q2 DOUBLE not null, " +
            "Q3 DOUBLE not null, Q4 DOUBLE not null, Q5 INTEGER not null, "
            + "Q6 TEXT not null, " +
            "T1 TEXT not null, T2 TEXT not null, " +
            "T3 INTEGER not null, " +
            "T4 INTEGER not null, T5 INTEGER not null, " +
            "T6 INTEGER not null, " +
            "T10 TEXT not null, CD INTEGER not null, TQ11 TEXT not null, " +
            "TQ12 INTEGER not null, TQ13 INTEGER not null, TQ14 DOUBLE not " +
            "null," +
            "TQ15 DOUBLE not null, TQ16 INTEGER not null, TQ17 INTEGER not " +
            "null, " +
            "TQ18 INTEGER not null, TQ19 INTEGER not null, TQ20 INTEGER not " +
            "null, " +
            "TQ21 INTEGER not null, TQ22 INTEGER not null, TQ23 INTEGER not " +
            "null, " +
            "TQ24 INTEGER not null, TQ25 INTEGER not null, TQ26 INTEGER not " +
            "null, " +
            "TQ27 INTEGER not null " + ")";
    /**
     * All columns besides _id are NOT NULL, so a scan entry needs a timestamp, BSSID, SSID, RSSI,
     * frequency, location and capabilities string before it can be stored.
     */
    private static String DATABASE_CREATE_WIFI = "CREATE TABLE "
            + DATABASE_TABLE_WIFI + " (_id INTEGER PRIMARY KEY autoincrement, "
            + "TIMESTAMP INTEGER not null, BSSID TEXT not null, SSID"
            + " TEXT not null, RSSI INTEGER not null, FREQUENCY"
            + " INTEGER not null, LOCATION TEXT not null, "
            + "CAPABILITIES TEXT not null)";
    private static String DATABASE_CREATE_CALLINFO = "CREATE TABLE "
            + DATABASE_TABLE_CALLINFO + " (_id INTEGER PRIMARY KEY autoincrement,"
            + " CI1 INTEGER not null, CI2 INTEGER not null, CI3 INTEGER not null)";
    /**
     * No space separates the table name from "(", which SQLite parses the same as with one.
     */
    private static String DATABASE_CREATE_APP_DATA_USAGE = "CREATE TABLE "
            + DATABASE_TABLE_APPLICATIONDATAUSAGE + "(_id"
            + " INTEGER PRIMARY KEY autoincrement, CD INTEGER not null, CID"
            + " INTEGER not null, TA0 TEXT not null, TA1 TEXT not null, "
            + "TA2 INTEGER not null, TA3 INTEGER not null)";
    private static String DATABASE_CREATE_APP_PERFORMANCE = "CREATE TABLE "
            + DATABASE_TABLE_APPLICATIONPERFORMANCE + "(_id"
            + " INTEGER PRIMARY KEY autoincrement, CD INTEGER not null, CID"
            + " INTEGER not null, TP0 INTEGER not null, TP1"
            + " INTEGER not null, TP2 INTEGER not null, "
            + "TP3 " + "TEXT not null, TP4 TEXT not null, TP5 TEXT not null, " +
            "TP6 INTEGER not null, " +
            "TP7 INTEGER not null, TP8 INTEGER not null, "
            + "TP9 INTEGER not null, TP10 TEXT not null)";

    /**
     * The statements have no IF NOT EXISTS, so running this on a database that already has a table
     * makes that execSQL throw; the failure is recorded and the next table is still tried.
     */
    protected static void createTables(SQLiteDatabase db) {
        TNAT_SDK_Logger.i(TAG, "Creating new database tables");
        // Each later failure overwrites failedTable and stack, so earlier failures are lost.
        String failedTable = null;
        StackTraceElement[] stack = null;

        try {
            db.execSQL(DATABASE_CREATE_WIFI);
        } catch (Exception e) {
            failedTable = DATABASE_TABLE_WIFI;
            stack = e.getStackTrace();
        }

        try {
            db.execSQL(DATABASE_CREATE_CONNECTION);

        } catch (Exception e) {
            failedTable = DATABASE_TABLE_CONNECTION;
            stack = e.getStackTrace();
        }

        try {
            db.execSQL(DATABASE_CREATE_QOS);
        } catch (Exception e) {
            failedTable = DATABASE_TABLE_QOS;
            stack = e.getStackTrace();
        }

        try {
            db.execSQL(DATABASE_CREATE_DEVICE);
        } catch (Exception e) {
            failedTable = DATABASE_TABLE_DEVICE;
            stack = e.getStackTrace();
        }

        try {
            db.execSQL(DATABASE_CREATE_CALLINFO);
        } catch (Exception e) {
            failedTable = DATABASE_TABLE_CALLINFO;
            stack = e.getStackTrace();
        }

        try {
            db.execSQL(DATABASE_CREATE_APP_DATA_USAGE);
        } catch (Exception e) {
            failedTable = DATABASE_TABLE_APPLICATIONDATAUSAGE;
            stack = e.getStackTrace();
        }

        try {
            db.execSQL(DATABASE_CREATE_APP_PERFORMANCE);
        } catch (Exception e) {
            failedTable = DATABASE_TABLE_APPLICATIONPERFORMANCE;
            stack = e.getStackTrace();
        }

        // Only the last failure is reported
        if (failedTable != null) {
            String message = "Error Creating table: " + failedTable;

            // The stack trace is flattened into one string with Arrays.toString; the exception's
            // own message is not logged.
            TNAT_SDK_Logger.e(TAG, message, Arrays.toString(stack));
        }
    }

}
