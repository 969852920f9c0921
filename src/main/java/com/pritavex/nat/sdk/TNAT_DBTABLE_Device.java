package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;

/**
 * <p>
 * This subclass takes in data relating to the device, and inserts or queries the entry into/from the Device
 * table.
 * </p>
 */
class TNAT_DBTABLE_Device {

    protected static final String TAG = "TNAT_DBTABLE_Device";

    // Row id column of the table
    private static final String KEY_ROWID = "_id";

    // Database table
    protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_DEVICE;

    // DATABASE COLUMNS

    // Device unique ID
    protected static final String UNIQUE_ID = "UID";

    // Device manufacturer
    protected static final String DEV_MANU = "D0";

    // Device model
    protected static final String DEV_MOD = "D1";

    // Device MAC address
    protected static final String MAC = "D2";

    // Device OS name
    protected static final String OS_NAME = "D3";

    // [Device Information] Device Screen Resolution (height x width)
    protected static final String DEV_SCREEN_RES = "TD10";

    // [Device Information] Total Device Memory (RAM)
    protected static final String TOTAL_DEV_MEM = "TD11";

    // [Device Information] Total Disk Storage
    protected static final String TOTAL_DISK_STORAGE = "TD12";

    // [Application Information] Package Name
    protected static final String APP_PACK_NAME = "TD13";

    // [Application Information] Build Version
    protected static final String APP_BUILD_VRS = "TD14";
    // Client time stamp
    protected static final String CDTS = "CD";

    // The App Version
    protected static final String APP_VERS = "T7";

    // The database version
    protected static final String DB_VERS = "T8";

    // The UL time stamp
    protected static final String UL_TS = "T9";

    /**
     * This method takes the data relating to the Device and creates the "content values" of the data.
     * 
     * @param uID (Unique ID)
     * @param devManu (Device manufacturer)
     * @param devMod (Device model)
     * @param mac (Device MAC address)
     * @param OSName (Device operating system name)
     * @return ContentValues
     * 
     * @see ContentValues
     */
    protected static ContentValues createContentValues(String uID, String devManu, String devMod,
            String mac, String OSName, String appVersion, int dbVersion, long utsTs, long cdts,
            String deviceScreenRes, long ramSize, long storageSize, String appPackageName,
            String appBuildVerion) {
        // utsTs goes to the upload time stamp column T9, and cdts goes to the client time stamp
        // column CD.
        ContentValues initialValues = new ContentValues();
        initialValues.put(UNIQUE_ID, uID);
        initialValues.put(DEV_MANU, devManu);
        initialValues.put(DEV_MOD, devMod);
        initialValues.put(MAC, mac);
        initialValues.put(OS_NAME, OSName);
        initialValues.put(APP_VERS, appVersion);
        initialValues.put(DB_VERS, dbVersion);
        initialValues.put(UL_TS, utsTs);
        initialValues.put(CDTS, cdts);
        initialValues.put(DEV_SCREEN_RES, deviceScreenRes);
        initialValues.put(TOTAL_DEV_MEM, ramSize);
        initialValues.put(TOTAL_DISK_STORAGE, storageSize);
        initialValues.put(APP_PACK_NAME, appPackageName);
        initialValues.put(APP_BUILD_VRS, appBuildVerion);
        return initialValues;
    }

    /**
     * Returns the Device ID (From the First row, it is only ever one entry).
     * 
     * @return String ID. Default is TUException.getDefaultErrorCode() if there are no entries
     */
    protected static String getDeviceIDFromDB() {
        // The error code is turned into a string so that it shares the return type with a real ID.
        // Callers comparing results must compare against this string form.
        String devID = String.valueOf(TUException.getDefaultErrorCode());
        Cursor dbcursor;
        
        if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("Select ");
                sb.append(UNIQUE_ID);
                sb.append(" FROM ");
                sb.append(DATABASE_TABLE);
                // Ascending _id with LIMIT 1 reads the first inserted row, whatever later rows
                // hold.
                sb.append(" ORDER BY _id ASC LIMIT 1");

                dbcursor = TNAT_DB_UtilityFunctions.checkDBInitialized().rawQuery(sb.toString(), new String[0]);
                dbcursor.moveToFirst();
                // getString returns null when the stored ID is null, so callers must handle a null
                // result.
                devID = dbcursor.getString(0);
                dbcursor.close();
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Error retrieving a device ID", e);
            }
        }

        return devID;
    }

    /**
     * Inserts device data into the Device table. All calculations must be performed before inserting the data.
     * 
     * @param initialValues
     * 
     * @return Long value. Default is "0" if the insert fails
     */
    protected static long insertTitle(ContentValues initialValues) {
        long value = 0;
        // Returns the new row id, or 0 when an SQLException is thrown and logged.
        try {
            value = TNAT_DB_UtilityFunctions.checkDBInitialized().insertOrThrow(DATABASE_TABLE, null,
                    initialValues);
        } catch (SQLException e) {
            TNAT_SDK_Logger.e(TAG, "Error inserting title", e);
        }
        return value;
    }

    /**
     * Use this to update the device record with the new device ID
     * 
     * @return Boolean. true if success, false if a failure
     */
    protected static boolean updateDeviceID(String newDeviceID) {
        boolean ret = false;
        String verify;

        if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
            try {
                SQLiteDatabase mDb = TNAT_DB_UtilityFunctions.checkDBInitialized();

                ContentValues args = new ContentValues();
                args.put(UNIQUE_ID, newDeviceID);
                // Only the row with _id 1 is changed. Anything other than exactly one updated row
                // is treated as failure.
                int updatedRows = mDb.update(DATABASE_TABLE, args, KEY_ROWID + "='" + 1 + "'", new String[0]);
                if (updatedRows != 1) {
                    return ret;
                }
                // verify the change
                verify = getDeviceIDFromDB();
                // The re-read goes through getDeviceIDFromDB, which reads the lowest _id row. A
                // match therefore confirms the value that later reads will return.
                if(verify == null || !verify.equals(newDeviceID)) {
                    return ret;
                }
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Error updating the Upload timestamp", e);
                return ret;
            }
        } else {
            return ret;
        }

        // since "return false" if something bad, no issues here
        ret = true;

        return ret;
    }

    /**
     * Use this to update the device record with the new upload time stamp
     * 
     * @return Boolean. true if success, false if a failure
     */
    protected static boolean updateULTS(long value) {
        // This targets the row with the highest primary key, not _id 1 as updateDeviceID does.
        boolean ret = true;

        try {
            SQLiteDatabase mDb = TNAT_DB_UtilityFunctions.checkDBInitialized();

            // Any failure in the lookup or in the update lands in the catch and turns the result
            // false. A row id of 0 skips the update.
            int rowId = TUDBUtilityFunctions.getLastRecordPkey(mDb,DATABASE_TABLE);

            if (rowId != 0) {
                ContentValues args = new ContentValues();
                args.put(UL_TS, value);
                mDb.update(DATABASE_TABLE, args, KEY_ROWID + "='" + rowId + "'", null);
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Error updating the Upload timestamp", e);
            ret = false;
        }

        return ret;
    }

}
