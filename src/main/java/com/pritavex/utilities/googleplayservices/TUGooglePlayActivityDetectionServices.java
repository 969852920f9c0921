package com.pritavex.utilities.googleplayservices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * Connects a GoogleApiClient for activity recognition and requests updates delivered to
 * TUGooglePlayActivityDetectionResults. The client and context are static and shared by all
 * instances, while the pending intent belongs to each instance.
 */
public class TUGooglePlayActivityDetectionServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG = "TUGooglePlayActivityDetectionServices";
	
	private static Context context = null;
	 
	private static GoogleApiClient googleApiClient = null;
	private PendingIntent pendingActivityRecognitionIntent = null;

	private void connectToActivityServices()
	{
		if(pendingActivityRecognitionIntent != null)
		{
			// An interval of 0 asks for updates as often as the service will deliver them.
			ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient, 0l, pendingActivityRecognitionIntent);
		}
	}
	
	private void createActivityRecognitionIntent()
	{
		Intent intent = new Intent(context, TUGooglePlayActivityDetectionResults.class);
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent for this service with request
		// code 0, so only the newest one stays valid.
		pendingActivityRecognitionIntent = PendingIntent.getService(context,  0,  intent,  PendingIntent.FLAG_CANCEL_CURRENT); 
	}
	
	protected static Context getActivityDetectionContext()
	{
		return context;
	}
	
	// Builds an instance of a google api client 
	protected synchronized void buildGoogleApiClient()
	{
		try
		{
			Log.i(TAG, "Building GoogleApiClient");
			googleApiClient = new GoogleApiClient.Builder(context)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(ActivityRecognition.API)
					.build();
			createActivityRecognitionIntent();
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
	}
	
	// Initiates activity recognition services.
	public void initializeActivityServices(Context context)
	{
		try
		{
			// Stored even when the permission is missing, because the results service broadcasts
			// through this context.
			TUGooglePlayActivityDetectionServices.context = context;
			
			if(!TUUtilityFunctions.checkPermissionString(context, "com.google.android.gms.permission.ACTIVITY_RECOGNITION"))
			{
				Log.w(TAG, "No Activity Detection enabled.");
			}
			else
			{
				// The client is built once. Later calls reconnect it if it is not connected, or
				// request the updates again that removeActivityUpdates removed.
				if(googleApiClient == null)
				{
					buildGoogleApiClient();
				}
				
				if(!googleApiClient.isConnected())
				{
					googleApiClient.connect();
				}
				else
				{
					connectToActivityServices();
				}
			}
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
	}
	
	// Returns true if the GoogleApiClient exists and is connected.
	public boolean isConnected()
	{
		boolean ret = false;
		
		if(googleApiClient == null)
		{
			ret = false;
		}
		else
		{
			ret = googleApiClient.isConnected();
		}
 				 
		return ret;
	}
	
	// This callback occurs once the api client has connected.
	@Override
	public void onConnected(Bundle connectionHint)
	{
		try
		{
            Log.i(TAG, "Connected");
            Intent intent = new Intent();
			intent.setAction(TUSDKCallbacks.getActivityConnectedAction());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			// Updates are requested once connected, since the API needs a connected client.
			connectToActivityServices();
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}     
	}    

	// This callback occurs if for some reason the api client failed to connect.
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode()); 
				
		if(connectionResult.hasResolution())
		{
			try
			{
				// Showing a resolution needs an Activity. With any other context the failure is
				// only logged. 9000 is the request code returned to that Activity's
				// onActivityResult.
				if(context instanceof Activity)
				{
					Log.v(TAG, "failed but starting resolution");
					connectionResult.startResolutionForResult((Activity)context, 9000);
				}
				else
				{
					Log.v(TAG, "failed and not starting resolution");
				}
			}
			catch (IntentSender.SendIntentException sendEx)
			{
				Log.v(TAG, "failed and error trying to find resolution");
			}
		}
		else
		{
			Log.v(TAG, "failed and no resolution");
		}
	}
 
	// This callback occurs when the connection to google play services is suspended; it reconnects.
	@Override public void onConnectionSuspended(int cause)
	{
		Log.i(TAG, "Connection suspended");  
		googleApiClient.connect();   	 
	}

	// This method removes activity update intents from the api client.
	public void removeActivityUpdates()
	{
		if(pendingActivityRecognitionIntent != null)
		{
			// Updates are removed only while connected. Otherwise the call does nothing.
			boolean updatesRequested = googleApiClient.isConnected(); 
    		  
			if(updatesRequested)
			{
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, pendingActivityRecognitionIntent);
			}
		}
	}
}
