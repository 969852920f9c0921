/*
 * Helpers around the shared database handle in TNAT_INTERNAL_Globals: lazy opening of the
 * database, row counts and emptiness checks, deleting a table's last row, and updates that forward
 * to the connection and device table classes. initializeDBs sets up the helper first and then the
 * writable database from it, and checkDBInitialized calls it only while no database handle is set.
 * The ECTS update is written only when the latest connection's start and end times are equal.
 */
package com.pritavex.nat.sdk;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pritavex.utilities.TUDBUtilityFunctions;

/**
 * Class for DB helper functions. <br>
 */
class TNAT_DB_UtilityFunctions {

    /**
     * Class Identifier used by logger
     */
    private static final String TAG = "TNAT_DB_UtilityFunctions";

    /**
     * A missing SUCCESS flag reads as false, and a missing SCTS or ECTS defaults to -1, which
     * never counts as a match. For example, SCTS 5000 with ECTS 5000 gives true, while SCTS 5000
     * with no ECTS gives false.
     */
    private static boolean LastConnectionHasSameSCTSandECTS() {
        boolean sameTimes = false;
        Bundle connectionData = TNAT_DBTABLE_Connection.getLastConnectionTimeInformation();
        //We only need to check if we find the last connection
        if (connectionData.getBoolean("SUCCESS")) {
            long startTime = connectionData.getLong("SCTS", -1);
            long endTime = connectionData.getLong("ECTS", -1);
            //True only when both times are set and equal
            if (startTime != -1 && endTime != -1 && endTime == startTime) {
                sameTimes = true;
            }
        }
        return sameTimes;
    }

    /**
     * Returns -1 without writing when the last connection's times differ or can't be read;
     * otherwise returns whatever updateECTS gives.
     */
    protected static int UpdateConnectionsECTS(long ECTS) {
        if (!LastConnectionHasSameSCTSandECTS()) {
            return -1;
        } else {
            TNAT_SDK_Logger.i(TAG, "  Update Connections ECTS  ");
            return TNAT_DBTABLE_Connection.updateECTS(ECTS);
        }
    }

    protected static int UpdateConnectionsECTS(long ECTS, boolean classCheck) {
        int returnValue = -1;
        // A true classCheck skips the update entirely and returns -1, the same value as a refused
        // update.
        if (!classCheck) {
            returnValue = UpdateConnectionsECTS(ECTS);
        }
        return returnValue;
    }

    protected static boolean UpdateDeviceUploadTime(long deviceTime) {
        return TNAT_DBTABLE_Device.updateULTS(deviceTime);
    }

    protected static SQLiteDatabase checkDBInitialized() {
        // initializeDBs only logs its errors, so this can still return null after a failed
        // attempt.
        if (TNAT_INTERNAL_Globals.getDbInstance() == null) {
            initializeDBs();
        }
        return TNAT_INTERNAL_Globals.getDbInstance();
    }

    protected static boolean deleteLastTableRow(String tableForDeletion) {
        return TUDBUtilityFunctions.deleteLastTableRow(TNAT_INTERNAL_Globals.getDbInstance(), tableForDeletion);
    }

    protected static int getRowCountForTable(String tableName) {
        return TUDBUtilityFunctions.getTotalCount(TNAT_INTERNAL_Globals.getDbInstance(), tableName);
    }

    protected static void initializeDBs() {
        TNAT_SDK_Logger.i(TAG, "  initialize databases ");
        try {
            //The helper is set up first; the writable database is obtained from it
            if (TNAT_INTERNAL_Globals.getReadDB() == null) {
                TNAT_INTERNAL_Globals.setReadDB(TNAT_DB_Helper.getInstance(TNAT_INTERNAL_Globals.getContext()));
            }
            if (TNAT_INTERNAL_Globals.getDbInstance() == null) {
                TNAT_INTERNAL_Globals.setDbInstance(TNAT_INTERNAL_Globals.getReadDB().getWritableDatabase());
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Error initializing databases", e);
        }

    }

    protected static boolean isConnectionDBEmpty() {
        // A count of zero or below counts as empty.
        return TUDBUtilityFunctions.getTotalCount(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION) <= 0;
    }

    protected static boolean isTableEmpty(String tableNameForCheck) {
        return TUDBUtilityFunctions.getTotalCount(TNAT_INTERNAL_Globals.getDbInstance(), tableNameForCheck) <= 0;
    }
}
