/*
 * Counts started activities through lifecycle callbacks registered on the Application. A static
 * flag marks the app as in the background when that count falls to zero, or when the main Activity
 * reports a back press. If the flag is set when an activity starts, the stored deployment token is
 * handed to TNAT_SDK_Helper.resumeOperations. The count, the flag and the callbacks are static, so
 * the whole process shares them.
 */
package com.pritavex.nat.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the host app between foreground and background through its activities' lifecycle,
 * and resumes the library when the app comes back to the foreground.
 */
class TNAT_SDK_BackgroundCheck {

	private static final String TAG = "TNAT_SDK_BackgroundCheck";

	private static boolean appInBackground = false;
	/**
	 * Each start adds one and each stop takes one away; the floor at 0 keeps an unmatched stop
	 * from making it negative.
	 */
	private static int startedActivities = 0;

	private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityStarted(Activity activity) {
			startedActivities++;
			// Resuming needs a deployment token; without one, a start is only counted.
			if (appInBackground && TNAT_INTERNAL_Globals.getDeploymentToken() != null) {
				try {
					TNAT_SDK_Helper.resumeOperations(activity.getApplicationContext(), TNAT_INTERNAL_Globals.getDeploymentToken());
				} catch (Exception e) {
					// Any exception from the resume is logged and swallowed, so nothing is thrown
					// back into the activity's onStart.
					TNAT_SDK_Logger.e(TAG, "Could not resume in the foreground", e);
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedActivities = Math.max(0, startedActivities - 1);
			if (startedActivities == 0) {
				setAppInBackgroundFlag(true);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	/**
	 * The host's main Activity calls this from onBackPressed: the app is leaving the foreground.
	 */
	protected static void checkForBackButtonPressesInMain() {
		setAppInBackgroundFlag(true);
	}

	protected static boolean isAppinBackgroundFlagSet() {
		return appInBackground;
	}

	protected static void setAppInBackgroundFlag(boolean inBackground) {
		appInBackground = inBackground;
	}

	protected static void registerSDKInApplication(Application application) {
		// The isRegistered check keeps the same callbacks from being added twice;
		// registerSDK(true) records that they were added.
		if (application != null && !TNAT_INTERNAL_Globals.isRegistered()) {
			application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
			TNAT_INTERNAL_Globals.registerSDK(true);
		}
	}

	protected static void unRegisterSDKInApplication(Application application) {
		if (application != null) {
			application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		}
		// The registered mark is cleared even when application is null, so a later
		// registerSDKInApplication call registers again.
		TNAT_INTERNAL_Globals.registerSDK(false);
	}
}
