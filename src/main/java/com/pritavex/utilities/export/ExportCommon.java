/*
 * Ends an export, blocking or asynchronous: on success it clears the file-size prewarning flag,
 * then sends a local broadcast carrying the success and fromStart flags as extras.
 */
package com.pritavex.utilities.export;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUSDKCallbacks;

final class ExportCommon
{
	private static final String TAG = "TUExportCommon";
	
	private ExportCommon()
	{
		super();
	}
	
	private static void broadcastExportComplete(Context context, boolean success, boolean fromStart)
	{
		Intent intent = new Intent();
		intent.setAction(TUSDKCallbacks.getExportComplete_Action());
		intent.putExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), success);
		intent.putExtra(TUSDKCallbacks.getExportFromStart_Extra(), fromStart);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Any exception, including a null success or fromStart failing to unbox, is logged as a
	 * warning, and no broadcast is sent.
	 */
	static void finishOffExport(Context context, Boolean success, Boolean fromStart)
	{
		try
		{
			if(success)
			{
				TUDBUtilityFunctions.setPrewarnedOfFileSize(false);
			}
			
			broadcastExportComplete(context, success, fromStart);
		}
		catch(Exception E)
		{
			Log.w(TAG, "Warning: "+E.getMessage());
		}
	}
}
