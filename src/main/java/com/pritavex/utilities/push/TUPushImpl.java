package com.pritavex.utilities.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.googleplayservices.TUGooglePlayServicesCommonMethods;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Registers the device with GCM and reports the registration id to the push server.
 */
public class TUPushImpl implements TUPush {
	Context context;

	private final String TAG = this.getClass().getName();

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";	
	
	GoogleCloudMessaging gcm;

	TUPushSharedPreferencesImpl pushSharePreferences;

	private static final int MAXATTEMPTS = 5;
	private static final int BACKOFFMILLISECONDS = 2000;

	public TUPushImpl(final Context context) {
		super();
		this.context = context;
		
	}

	private URL assembleURL(String regid, Context context)
	{
		// The base URL must end with a path separator, because the path is appended directly. The
		// method returns null if the result is not a valid URL.
		StringBuilder tutelaReportingUrl = new StringBuilder(TUUpdaterFactory.getATuUpdater(context).getLatestPushServerBaseUrl());
		tutelaReportingUrl.append("tutelaconfig/registration?");
		tutelaReportingUrl.append("deviceID=");
		tutelaReportingUrl.append(TUDeviceInfo.getDeviceId(context));
		tutelaReportingUrl.append("&deploymentKey=");
		tutelaReportingUrl.append(TUConfiguration.getDeploymentKey(context));
		tutelaReportingUrl.append("&pushToken=");
		tutelaReportingUrl.append(regid);
		tutelaReportingUrl.append("&type=");
		tutelaReportingUrl.append("gcm");
		tutelaReportingUrl.append("&security=");
		tutelaReportingUrl.append("YOUR_SECURITY_TOKEN");

		// Create a URL for the desired page
		URL url = null;

		try
		{	
			url = new URL(tutelaReportingUrl.toString());
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			url = null;
		}
		
		return url;
	}

	private void registerInBackground() {
		TUUtilityFunctions.executeConncurrentAsync(new AsyncTask<Void, Void, String>() {
			@Override	
			protected String doInBackground(Void... params) {
				String msg = "";
				// The wait starts between 2000 and 2999 ms and doubles after each failure. A start
				// of 2500 gives waits of 2500, 5000, 10000 and 20000 ms. There is no wait after
				// the fifth attempt.
				long waitTime = BACKOFFMILLISECONDS + new Random().nextInt(1000); // Add random amount of time
				for (int i = 1; i <= MAXATTEMPTS; i++) {
					try {
						if(gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						String regid = gcm.register(SENDER_ID);
						msg = "Device registered with GCM, registration ID=" + regid;

						// This blocks through the report's own retries. The id is stored only once
						// the server has it, so a later start reports it again. pushSharePreferences
						// is set by registerDeviceWithGCM before this task starts.
						if (reportRegistrationId(regid)) {
							pushSharePreferences.storeRegistrationId(regid);
						}
						
						Log.w(TAG, msg);
						break;
					} catch (IOException ex) {
						msg = "GCM failed to register on attempt " + i + ": " + ex;
						if(i == MAXATTEMPTS) {
							break;
						}

						try {
							Thread.sleep(waitTime);
							waitTime *= 2;
						} catch (InterruptedException e) {
							// Restores the interrupt flag and gives up on registering.
							Thread.currentThread().interrupt();		
							break;
						}
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Does nothing.
			}

		});
	}
	/**
	 * Blocking. Only an HTTP 200 counts as success. It uses the same doubling backoff as
	 * registration, up to five attempts.
	 * @return whether the server answered 200
	 */
	private boolean reportRegistrationId(String regID) {
		URL url = assembleURL(regID, context);
		long waitTime = BACKOFFMILLISECONDS + new Random().nextInt(1000); // Add random amount of time
		for (int i = 1; i <= MAXATTEMPTS; i++) {
			// The default stays in place when the connection throws, so an IOException is treated
			// like any other non-200 response.
			int resCode = 400;
			try {
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				resCode = connection.getResponseCode();
				connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(resCode == 200) {
				return true;
			}
			else if(i == MAXATTEMPTS) {
				Log.w(TAG, "Push registration failed to register");
				break;
			}
			
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				// The flag is restored, but the loop goes on; later sleeps then throw at once, so
				// the remaining attempts run without waiting.
				Thread.currentThread().interrupt();
			}
			waitTime *= 2;
		}
		return false;
	}

	/**
	 * Does nothing unless push is enabled in the updater settings, the RECEIVE permission is held
	 * and Play Services is available.
	 */
	@Override
	public void registerDeviceWithGCM() {
		// Check to see if GCM via TU is enabled and setup
		if(TUUpdaterFactory.getATuUpdater(context).getLatestEnablePushNotifications()) {
			// Check to see if the device has GCM support (permissions)
			if(!TUUtilityFunctions.checkPermissionString(context, "com.google.android.c2dm.permission.RECEIVE")) {
				Log.w(TAG, "No GCM enabled.");
			} else if (TUGooglePlayServicesCommonMethods.isGooglePlayServicesAvailable(context)) {
				gcm = GoogleCloudMessaging.getInstance(context);
				pushSharePreferences = new TUPushSharedPreferencesImpl(context);
				String regid = pushSharePreferences.getRegistrationId();
				// Empty means no stored id, or one stored under another app version.
				if (regid.isEmpty()) {
					registerInBackground();
				} else {

					Log.w(TAG, "Device already registered with GCM, registration ID=" + regid);
				}
			}
		}
	}

	@Override
	public void sendLocalBroadcast(String message) {
		// Send out a broadcast
		Intent intent = new Intent("TU: GCM Received");
		// Receivers must register for the "TU: GCM Received" action through LocalBroadcastManager,
		// so delivery stays within this process.
		intent.putExtra("TU: GCM Message", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
