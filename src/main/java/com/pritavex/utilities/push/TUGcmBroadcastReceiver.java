/*
 * Hands every received broadcast to TUGcmIntentService under a wake lock, which that service
 * releases when it finishes.
 */
package com.pritavex.utilities.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class TUGcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Retargets the same intent, extras included, at the service in this app's own package.
		ComponentName comp = new ComponentName(context.getPackageName(),TUGcmIntentService.class.getName());
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);

	}
}
