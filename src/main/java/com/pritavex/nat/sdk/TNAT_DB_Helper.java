/*
 * Opens the SDK database and builds or rebuilds its schema. The single instance from getInstance
 * passes the database name and the version from TNAT_SDK_SystemConfiguration to SQLiteOpenHelper,
 * which calls onCreate for a new database and onUpgrade when that version is raised. An upgrade
 * drops the listed tables and creates them again, so stored rows are discarded rather than
 * migrated.
 */
package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * This class is NOT part of the public API.
 * These methods should only be accessed/ran
 * from inside the SDK.
 */
class TNAT_DB_Helper extends SQLiteOpenHelper {

	private final String TAG = this.getClass().getSimpleName();
	private static TNAT_DB_Helper sInstance;

	TNAT_DB_Helper(Context context) {
		super(context, TNAT_DB_Tables.DATABASE_NAME, null,
				TNAT_SDK_SystemConfiguration.getDatabaseVersion());
	}

	/**
	 * Creates one shared instance on first use; later calls return it and ignore their context
	 * argument.
	 */
	public static TNAT_DB_Helper getInstance(Context context) {
		/**
		 * Use the application context so that an Activity's context
		 * is not leaked.
		 */
		if (sInstance == null) {
			sInstance = new TNAT_DB_Helper(context.getApplicationContext());
		}
		return sInstance;
	}


	private void hardUpdateOldTables(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS  " + TNAT_DB_Tables.DATABASE_TABLE_CALLINFO);
		db.execSQL("DROP TABLE IF EXISTS  " + TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
		db.execSQL("DROP TABLE IF EXISTS  " + TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
		db.execSQL("DROP TABLE IF EXISTS  " + TNAT_DB_Tables.DATABASE_TABLE_QOS);
		db.execSQL("DROP TABLE IF EXISTS  " + TNAT_DB_Tables.DATABASE_TABLE_WIFI);
		db.execSQL("DROP TABLE IF EXISTS  " + TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
		db.execSQL("DROP TABLE IF EXISTS  " + TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONPERFORMANCE);
		TNAT_SDK_Logger.i(TAG, "Hard Updating Old Tables.");
	}
	
	/**
	 * Inserts the given values as a new row into the given table.
	 */
	protected synchronized static long insertTitle(ContentValues values, String databaseTable, String TAG){
		long returner = 0;
		try {
			SQLiteDatabase mDb = TNAT_DB_UtilityFunctions.checkDBInitialized();
			returner = mDb.insertOrThrow(databaseTable, null, values);
		} catch (SQLException e) {
			TNAT_SDK_Logger.e(TAG, "Error inserting title", e);
		}
		return returner;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		TNAT_DB_Tables.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			TNAT_SDK_Logger.i(TAG, "Upgrading DB from Vrs:" + oldVersion
					+ " to Vrs: " + newVersion);
			
			// Without a global context the schema is left as it was, although SQLiteOpenHelper
			// still records the new version once this method returns.
			if (TNAT_INTERNAL_Globals.getContext() != null) {
				// Dropping must come before onCreate so that the tables are recreated from scratch
				// with the current schema.
				hardUpdateOldTables(db);
				onCreate(db);
			}

		} catch (Exception ex) {
			String message = "Error Message: " + ex.getMessage() + " Cause: "
					+ ex.getCause();
			TNAT_SDK_Logger.e(TAG, message, ex);
		}
	}

}
