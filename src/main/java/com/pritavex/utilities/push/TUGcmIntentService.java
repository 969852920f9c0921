/*
 * Handles each intent passed on by TUGcmBroadcastReceiver on a worker thread. Send errors and
 * server-side deletions are reported as local broadcasts carrying the extras. An ordinary message
 * first forces a configuration refresh and then broadcasts its "default" text.
 */
package com.pritavex.utilities.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritavex.utilities.dsc.UpdateManagerFactory;

public class TUGcmIntentService extends IntentService {
	private static final String TAG = "GcmIntentService";
	public TUGcmIntentService(){
		super(TAG);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// An intent with no extras is skipped but still releases the wake lock below; unrecognised
		// message types broadcast nothing.
		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle	
			TUPush aTuPush = TUPushFactory.getATuPush(this);
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				aTuPush.sendLocalBroadcast("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				aTuPush.sendLocalBroadcast("Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Null when the message has no "default" extra, and it is broadcast anyway.
				String message = intent.getExtras().getString("default");
				UpdateManagerFactory.getAnUpdateManager(this).refreshConfiguration(true);
				aTuPush.sendLocalBroadcast(message);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		TUGcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
