/*
 * Builds and stores rows of QoS measurements: createContentValues packs one test's readings into a
 * ContentValues keyed by the short column constants below, and insertTitle writes that map as a
 * new row through the database returned by TNAT_DB_UtilityFunctions.checkDBInitialized. Two
 * readers look at the newest row, the one with the highest _id, to recover the trigger value and
 * the start timestamp of the last test. Every method is static and catches its database errors,
 * logging them and returning a fallback value instead of throwing.
 */
package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pritavex.utilities.TUException;

/*
 * This table is NOT part of the public API.
 * These methods should only be accessed
 * from inside the SDK.
 */
class TNAT_DBTABLE_QoS {
	protected static final String TAG = "TNAT_DBTABLE_QoS";
	/**
	 * The table name comes from TNAT_DB_Tables, and the column constants here must exist in the
	 * table created there; otherwise insertOrThrow fails, which insertTitle logs and reports as 0.
	 */
	protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_QOS;
	protected static final String LINK_SPEED = "Q4";
	protected static final String RSSI = "Q5";
	protected static final String PACKETLOSS = "T10";
	protected static final String QOS_TS = "Q0";
	protected static final String LOCATION = "Q6";
	protected static final String AVE_UL_TP = "Q1";
	protected static final String AVE_DL_TP = "Q2";
	protected static final String LATENCY = "Q3";
	protected static final String JITTER = "T1";
	protected static final String PACKETDISCARD = "T2";
	protected static final String TXBYTES = "T3";
	protected static final String TXPACKETS = "T4";
	protected static final String RXBYTES = "T5";
	protected static final String RXPACKETS = "T6";
	protected static final String CDTS = "CD";
	protected static final String CONN_ID = "CID";
	protected static final String VELOCITY = "TQ11";
	protected static final String MOTION_ACTIVITY = "TQ12";
	protected static final String DEV_FREE_MEM = "TQ13";
	protected static final String DEV_CPU = "TQ14";
	protected static final String DEV_BATT_LVL = "TQ15";
	protected static final String DEV_BATT_STATE = "TQ16";
	protected static final String DEV_FREE_STORAGE = "TQ17";
	protected static final String DELTA_TX_BYTES = "TQ18";
	protected static final String DELTA_RX_BYTES = "TQ19";
	protected static final String RSRP = "TQ20";
	protected static final String RSRQ = "TQ21";
	protected static final String RSSNR = "TQ22";
	protected static final String CQI = "TQ23";
	protected static final String TA = "TQ24";
	protected static final String DL_TP_SIZE = "TQ25";
	protected static final String UL_TP_SIZE = "TQ26";
	protected static final String QOS_TRIGGER = "TQ27";
	
	/**
	 * Each argument is put under its own column constant, one to one. Many arguments share a type
	 * (int, long, String), so arguments passed in the wrong order still compile and land in the
	 * wrong columns. Null strings are stored as SQL NULL. Nothing is written here; pass the result
	 * to insertTitle.
	 */
	protected static ContentValues createContentValues(int connId, long qos_ts, double aveUlTp, double aveDlTp, String latency, int linkSpeed, int avgRssi,  String location, String jitter, 
													   String packet_discard ,long tx_bytes, long tx_packets, long rx_bytes, long rx_packets, String packet_loss, long cdts, 
													   String velocity, int motionActivityStatus, long DevFreeMemory, double DevCpu, double DevBatteryPercentage, int DevBatteryCharging, 
													   long DevExtFreeStorageKb, long DeltaMobileTxBytes, long DeltaMobileRxBytes, int LteRsrp, int LteRsrq, int LteSnr, int LteCqi,
													   int LteTimingAdvance, long DLThroughputSize, long ULThroughputSize, int QoSTestTrigger){
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONN_ID, connId);
		initialValues.put(QOS_TS, qos_ts);
		initialValues.put(AVE_UL_TP, aveUlTp);
		initialValues.put(AVE_DL_TP, aveDlTp);
		initialValues.put(LATENCY, latency);
		initialValues.put(LINK_SPEED, linkSpeed);
		initialValues.put(RSSI, avgRssi);
		initialValues.put(LOCATION, location);
		initialValues.put(JITTER, jitter);
		initialValues.put(PACKETDISCARD, packet_discard);
		initialValues.put(TXBYTES, tx_bytes);
		initialValues.put(TXPACKETS, tx_packets);
		initialValues.put(RXBYTES, rx_bytes);
		initialValues.put(RXPACKETS, rx_packets);
		initialValues.put(PACKETLOSS, packet_loss);
		initialValues.put(CDTS, cdts);
		initialValues.put(VELOCITY, velocity);
		initialValues.put(MOTION_ACTIVITY, motionActivityStatus);
		initialValues.put(DEV_FREE_MEM, DevFreeMemory);
		initialValues.put(DEV_CPU, DevCpu);
		initialValues.put(DEV_BATT_LVL, DevBatteryPercentage);
		initialValues.put(DEV_BATT_STATE, DevBatteryCharging);
		initialValues.put(DEV_FREE_STORAGE, DevExtFreeStorageKb);
		initialValues.put(DELTA_TX_BYTES, DeltaMobileTxBytes);
		initialValues.put(DELTA_RX_BYTES, DeltaMobileRxBytes);
		initialValues.put(RSRP, LteRsrp);
		initialValues.put(RSRQ, LteRsrq);
		initialValues.put(RSSNR, LteSnr);
		initialValues.put(CQI, LteCqi);
		initialValues.put(TA, LteTimingAdvance);
		initialValues.put(DL_TP_SIZE, DLThroughputSize);
		initialValues.put(UL_TP_SIZE, ULThroughputSize);
		initialValues.put(QOS_TRIGGER, QoSTestTrigger);
		return initialValues;
	}

	/**
	 * Returns the trigger stored with the most recently inserted row, or -1 when the table is
	 * empty or the query fails.
	 */
	protected static int getLastQoSTestTrigger() {
		int returner = -1;
		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
			try {
				SQLiteDatabase sqldb = TNAT_DB_UtilityFunctions.checkDBInitialized();
				// Ordering by _id descending with LIMIT 1 picks the newest row: with rows of _id
				// 3, 7 and 9, the value from row 9 is read.
				Cursor c = sqldb.rawQuery("Select "+ QOS_TRIGGER +" FROM " + DATABASE_TABLE + " ORDER BY "
						+ "_id" + " DESC " + "LIMIT 1" ,
						new String[] {});
				// The emptiness check above is what ensures a first row exists; if there is none,
				// getInt throws and the catch yields -1.
				c.moveToFirst();
				returner = c.getInt(0);
				c.close();
			} catch (Exception ex) {
				TNAT_SDK_Logger.e(TAG,"Error retrieving the last qos test trigger",ex);
				returner = -1; // Returning -1 default
			}
		}
		return returner;
	}
	
	/**
	 * Returns the timestamp of the newest row as a long. It returns TUException's default error
	 * code when the table is empty, the stored value is null or empty, or reading fails.
	 */
	protected static long getStartOfLastQoSTestTimestamp() {
		long returner = TUException.getDefaultErrorCode();
		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
			try {
				SQLiteDatabase sqldb = TNAT_DB_UtilityFunctions.checkDBInitialized();
				Cursor c = sqldb.rawQuery("Select "+ QOS_TS +" FROM " + DATABASE_TABLE + " ORDER BY "
						+ "_id" + " DESC " + "LIMIT 1" ,
						new String[] {});
				c.moveToFirst();
				// The column is read as text and then parsed, so a stored "1234" becomes 1234L;
				// non-numeric text throws NumberFormatException, which the catch turns into the
				// default error code.
				String storedTimestamp = c.getString(0);
				c.close();
				if(storedTimestamp != null && !storedTimestamp.equals(""))
					returner = Long.valueOf(storedTimestamp);
			} catch (Exception ex) {
				TNAT_SDK_Logger.e(TAG,"Error retrieving start of last qos timestamp",ex);
				returner = TUException.getDefaultErrorCode();
			}
		}
		return returner;
	}

	/**
	 * Inserts the given values as a new row into the table.
	 * 
	 */
	protected static long insertTitle(ContentValues values){
		// The result stays 0 when insertOrThrow throws SQLException; on success it holds the new
		// row ID.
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
