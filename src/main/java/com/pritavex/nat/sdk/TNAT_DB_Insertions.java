/*
 * Runs SDK database inserts off the main thread. Each run receives a Bundle whose "Function"
 * string selects which TNAT_DB_InsertDataHelper routine to call, and the other keys supply that
 * routine's arguments. The helper's result Bundle is returned, tagged with the same Function, and
 * onPostExecute logs it on the main thread. Inserting connection data also records the connection
 * id and starts QoS tests; inserting QoS data ends in a local broadcast of the test's start and
 * end times and outcome flags.
 */
package com.pritavex.nat.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.utilities.TUDBUtilityFunctions;

@SuppressLint("NewApi")
class TNAT_DB_Insertions extends AsyncTask<Bundle, Void, Bundle> {

	private String startingMessage = "";
	private static final String TAG = "TNAT_DB_Insertions";

	/**
	 * The message only decides whether onPreExecute logs; any non-empty value suppresses that log.
	 */
	TNAT_DB_Insertions(String toStart) {
		startingMessage = toStart;
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app process get it;
	 * receivers must read the values with the same extra keys from TTQoSSDK and filter on the
	 * action from TNAT_SDK_StaticDefaultValues.
	 */
	protected static void broadcastNewQoSDataIn(long startTimeStamp, long endTimeStamp, boolean throughputEvaluated, boolean passed){
		TNAT_SDK_Logger.i(TAG, "broadcast new QOS data ");
		Intent intent = new Intent();
		intent.setAction(TNAT_SDK_StaticDefaultValues.getNAT_TP_ACTION());
		intent.putExtra(TTQoSSDK.getQoSTestExtraStartTime(), startTimeStamp);
		intent.putExtra(TTQoSSDK.getQosTestExtraEndTime(), endTimeStamp);
		intent.putExtra(TTQoSSDK.getQosTestExtraHasThroughput(), throughputEvaluated);
		intent.putExtra(TTQoSSDK.getQoSTestExtraPassed(), passed);
		LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).sendBroadcast(intent);
	}
	
	@Override
	protected Bundle doInBackground(Bundle... bundles) {
		Bundle returnBundle;

		// Only the first Bundle is read; any further ones passed to execute are ignored.
		String function = bundles[0].getString("Function");

		// Each branch replaces this Bundle with its helper's result; only the unknown-function
		// case keeps this empty one.
		returnBundle = new Bundle();
        
		// Branches match by substring, and the first match wins, so a Function such as
		// "ScanResultReceiver:x" still goes to the Wi-Fi insert; a null Function falls through to
		// the unknown case.
		if (function != null && function.contains("ScanResultReceiver")) {
			TNAT_SDK_Logger.i(TAG, "In Async inserting wifi scan results");
			String location = bundles[0].getString("Location");
			long timeStamp = bundles[0].getLong("TimeStamp");
			returnBundle = TNAT_DB_InsertDataHelper.insertWifiResultsIntoDB(
					bundles[0], TNAT_INTERNAL_Globals.getContext(), location,
					TNAT_INTERNAL_Globals.getDeviceID(), timeStamp,
					TNAT_INTERNAL_Globals.getWifiManager(),
					TNAT_INTERNAL_Globals.getTelephonyManager());
		} else if (function != null && function.contains("DeviceData")) {
			TNAT_SDK_Logger.i(TAG, "In Async inserting device data");
			// The keys read here must be the ones the caller filled; a missing key makes the
			// Bundle getter return null or 0 instead of raising an error.
			returnBundle = TNAT_DB_InsertDataHelper.insertDeviceDataIntoDB(
					bundles[0].getString("UID"), bundles[0].getString("D0"),
					bundles[0].getString("D1"), bundles[0].getString("D2"),
					bundles[0].getString("D3"), bundles[0].getString("T7"),
					bundles[0].getInt("T8"), bundles[0].getLong("T9"),
					bundles[0].getLong("CD"), bundles[0].getString("TD10"),
					bundles[0].getLong("TD11"), bundles[0].getLong("TD12"),
					bundles[0].getString("TD13"), bundles[0].getString("TD14"));
		} else if (function != null && function.contains("ConnectionData")) {
			TNAT_SDK_Logger.i(TAG, "In Async inserting connection data");
			returnBundle = TNAT_DB_InsertDataHelper.insertConnectionDataIntoDB(
					bundles[0].getInt("C0"),
					bundles[0].getInt("C1"),
					bundles[0].getInt("C2"),
					bundles[0].getString("C3"),
					bundles[0].getLong("C4"),
					bundles[0].getLong("C5"),
					bundles[0].getInt("C6"),
					bundles[0].getInt("C7"),
					bundles[0].getString("C8"),
					bundles[0].getString("C9"),
					bundles[0].getString("C10"),
					bundles[0].getLong("T11"),
					bundles[0].getLong("T12"),
					bundles[0].getInt("TC15"),
					bundles[0].getInt("TC16"),
					bundles[0].getInt("TC17"));
			
			//Set up the connection id so that the qos data can be inserted into the correct connection
			int connectionId = returnBundle.getInt("CONN_ID");
			// When the helper reports -1, the row count of the connection table is used as the id:
			// with 12 rows the id becomes 12, and with an empty table the 0 is raised to 1, so
			// this fallback never stores 0.
			if(connectionId == -1)
			{
				connectionId = TUDBUtilityFunctions.getTotalCount(
						TNAT_INTERNAL_Globals.getDbInstance(),
						TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
				if (connectionId == 0) {
					connectionId = 1;
				}
			}
			// The id is set before the tests start and before haltQoSInserts is cleared, so it is
			// already in place when QoS inserts are allowed again.
			TNAT_INTERNAL_Globals.setLastKnownConnectionId(connectionId);
			
			//Begin the qos tests
			TNAT_SDK_Helper.startQoS();
			
			//Tell the sdk that it can start inserting qos data 
			TNAT_SDK_Helper.haltQoSInserts = false;

		} else if (function != null && function.contains("QoSData")) {
			TNAT_SDK_Logger.i(TAG, "In Async inserting qos data");
				// The stored time is taken here as System.currentTimeMillis()/1000, in whole
				// seconds, rather than from the Bundle; for example, 1234567 ms gives 1234.
				returnBundle = TNAT_DB_InsertDataHelper.insertQoSDataIntoDB(
						bundles[0].getInt(TNAT_DBTABLE_QoS.CONN_ID),
						bundles[0].getLong(TNAT_DBTABLE_QoS.QOS_TS),bundles[0].getDouble(TNAT_DBTABLE_QoS.AVE_UL_TP), 
						bundles[0].getDouble(TNAT_DBTABLE_QoS.AVE_DL_TP),bundles[0].getString(TNAT_DBTABLE_QoS.LATENCY),
						bundles[0].getInt(TNAT_DBTABLE_QoS.LINK_SPEED),bundles[0].getInt(TNAT_DBTABLE_QoS.RSSI),
						bundles[0].getString(TNAT_DBTABLE_QoS.LOCATION),bundles[0].getString(TNAT_DBTABLE_QoS.JITTER), 
						bundles[0].getString(TNAT_DBTABLE_QoS.PACKETDISCARD),bundles[0].getLong(TNAT_DBTABLE_QoS.TXBYTES), 
						bundles[0].getLong(TNAT_DBTABLE_QoS.TXPACKETS),bundles[0].getLong(TNAT_DBTABLE_QoS.RXBYTES), 
						bundles[0].getLong(TNAT_DBTABLE_QoS.RXPACKETS), bundles[0].getString(TNAT_DBTABLE_QoS.PACKETLOSS),
							System.currentTimeMillis()/1000, bundles[0].getString(TNAT_DBTABLE_QoS.VELOCITY),
							bundles[0].getInt(TNAT_DBTABLE_QoS.MOTION_ACTIVITY), bundles[0].getLong(TNAT_DBTABLE_QoS.DEV_FREE_MEM),
							bundles[0].getDouble(TNAT_DBTABLE_QoS.DEV_CPU), bundles[0].getDouble(TNAT_DBTABLE_QoS.DEV_BATT_LVL),
							bundles[0].getInt(TNAT_DBTABLE_QoS.DEV_BATT_STATE), bundles[0].getLong(TNAT_DBTABLE_QoS.DEV_FREE_STORAGE),
							bundles[0].getLong(TNAT_DBTABLE_QoS.DELTA_TX_BYTES), bundles[0].getLong(TNAT_DBTABLE_QoS.DELTA_RX_BYTES),
							bundles[0].getInt(TNAT_DBTABLE_QoS.RSRP), bundles[0].getInt(TNAT_DBTABLE_QoS.RSRQ),
							bundles[0].getInt(TNAT_DBTABLE_QoS.RSSNR), bundles[0].getInt(TNAT_DBTABLE_QoS.CQI),
							bundles[0].getInt(TNAT_DBTABLE_QoS.TA), bundles[0].getLong(TNAT_DBTABLE_QoS.DL_TP_SIZE),
							bundles[0].getLong(TNAT_DBTABLE_QoS.UL_TP_SIZE), bundles[0].getInt(TNAT_DBTABLE_QoS.QOS_TRIGGER));
				// The broadcast is sent whatever the insert returned, and its times and flags come
				// from the incoming Bundle, not from the stored row.
				broadcastNewQoSDataIn(bundles[0].getLong(TTQoSSDK.getQoSTestExtraStartTime()), bundles[0].getLong(TTQoSSDK.getQosTestExtraEndTime()), 
						bundles[0].getBoolean(TTQoSSDK.getQosTestExtraHasThroughput()), bundles[0].getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
		}else if (function != null && function.contains("ApplicationDataUsage")) {
			TNAT_SDK_Logger.i(TAG, "In Async inserting Application Data Usage");
				returnBundle = TNAT_DB_InsertDataHelper.insertAppDataUsageIntoDB(
						bundles[0].getLong("CD"),
						bundles[0].getInt("CID"));
		}else if (function != null && function.contains("ApplicationPerformance")) {
			TNAT_SDK_Logger.i(TAG, "In Async inserting Application Data Usage");
				returnBundle = TNAT_DB_InsertDataHelper.insertApplicationPerformanceDataIntoDB(bundles[0]);
		} else {
			TNAT_SDK_Logger.i(TAG, "In Async with unknown Function: "
					+ function);
			// Only this branch sets Success itself; the other branches rely on whatever the
			// helper's Bundle holds.
			returnBundle.putBoolean("Success", false);
		}
		// Function is copied back so onPostExecute can name the branch; MESSAGE is only present if
		// the helper put it there.
		returnBundle.putString("Function", function);
		return returnBundle;
	}

	@Override
	protected void onPostExecute(Bundle bundle) {
		TNAT_SDK_Logger.i(TAG, "In Async postExecute just finished "
				+ bundle.getString("Function") + " with message: "
				+ bundle.getString("MESSAGE"));
	}

	@Override
	protected void onPreExecute() {
		// Logs only when the task was built with an empty message.
		if (startingMessage.equals(""))
			TNAT_SDK_Logger.i(TAG, "In PreExecute of dataInsertion");
	}
}
