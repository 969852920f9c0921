/*
 * Relays the system's screen-on and screen-off broadcasts to listeners inside the app.
 * addScreenOnReceiver registers one shared static receiver for both actions. The receiver re-sends
 * each event through LocalBroadcastManager with a boolean extra, and removeScreenOnReceiver
 * unregisters it. The static flag records a successful registration, so removal only calls
 * unregisterReceiver after a successful add.
 */
package com.pritavex.utilities.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUSDKCallbacks;

public class TUScreenInteraction {

	private static boolean ScreenReceiverRegistered = false;
	private static BroadcastReceiver ScreenInteractionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts false, so any other action delivered to this receiver is reported as screen
			// off.
			boolean ScreenState = false;
			switch(intent.getAction()){
				case Intent.ACTION_SCREEN_OFF:
					ScreenState = false;
					break;
				case Intent.ACTION_SCREEN_ON:
					ScreenState = true;
					break;
			}
			broadcastScreenStateChange(context, ScreenState);
		}
	};

	public static boolean addScreenOnReceiver(Context context) {
		boolean result = true;
		try {
			IntentFilter ScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			ScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(ScreenInteractionReceiver, ScreenFilter);
			// Set only after registerReceiver returns; if registration throws, the method returns
			// false and the flag keeps its earlier value.
			ScreenReceiverRegistered = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * The action name and extra key come from TUSDKCallbacks, and listeners read the extra as true
	 * for on and false for off.
	 */
	private static void broadcastScreenStateChange(Context context, boolean screenTurnedOn) {
		Intent localIntent = new Intent();
		localIntent.setAction(TUSDKCallbacks.getScreenStateChangeAction());
		localIntent.putExtra(TUSDKCallbacks.getScreenTurnedOnExtra(), screenTurnedOn);
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
	}

	public static boolean removeScreenOnReceiver(Context context) {
		boolean result = true;
		try {
			if (ScreenReceiverRegistered) {
				context.unregisterReceiver(ScreenInteractionReceiver);
				ScreenReceiverRegistered = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
}
