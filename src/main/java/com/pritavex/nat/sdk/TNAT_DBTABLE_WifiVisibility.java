/*
 * Builds and stores rows describing visible Wi-Fi access points: createContentValues maps one scan
 * entry's fields to the column names below, and insertTitle writes that map as a new row in the
 * table named by TNAT_DB_Tables.DATABASE_TABLE_WIFI.
 */
package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/*
 * This table is NOT part of the public API.
 * These methods should only be accessed
 * from inside the SDK.
 */
class TNAT_DBTABLE_WifiVisibility {
	private static final String TIMESTAMP = "TIMESTAMP";
	protected static final String TAG = "TNAT_DBTABLE_WifiVisibility";
	protected static final String BSSID = "BSSID";
	protected static final String SSID = "SSID";
	protected static final String RSSI = "RSSI";
	protected static final String FREQUENCY = "FREQUENCY";
	protected static final String CAPABILITIES = "CAPABILITIES";
	protected static final String LOCATION = "LOCATION";
	protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_WIFI;

	
	/**
	 * Each argument goes to its own column; rssi and frequency are stored as integers, and null
	 * strings are stored as SQL NULL.
	 */
	protected static ContentValues createContentValues(long timeStamp, String bssid, String ssid,
			int rssi, int frequency, String location, String capabilities) {
		
		ContentValues values = new ContentValues();
		values.put(TIMESTAMP, timeStamp);
		values.put(BSSID, bssid);
		values.put(SSID, ssid);
		values.put(RSSI, rssi);
		values.put(FREQUENCY, frequency);
		values.put(LOCATION,location);
		values.put(CAPABILITIES,capabilities);
		return values;
	}
	
	/**
	 * Inserts the given values as a new row into the table.
	 * 
	 */
	protected static long insertTitle(ContentValues values){
		// Returns the new row ID, or 0 when insertOrThrow throws SQLException, which is logged
		// rather than rethrown.
		long returner = 0;
		try {
			SQLiteDatabase mDb = TNAT_DB_UtilityFunctions.checkDBInitialized();
			returner = mDb.insertOrThrow(DATABASE_TABLE, null, values);
		} catch (SQLException e) {
			TNAT_SDK_Logger.e(TAG, "Error inserting title",e);
		}
		return returner;
	}
	
}
