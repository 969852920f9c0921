package com.pritavex.utilities.googleplayservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pritavex.utilities.R;

/**
 * Common methods related to Google Play Services, such as static variables and states, which are used by more than just the classes that directly handle the different services.
 *
 */
public class TUGooglePlayServicesCommonMethods {
	/**
	 * Whether or not we are listening for activity changes.
	 */
    public static boolean listeningForActivityChanges = false;
    /**
     * Whether or not we are listening for location changes.
     */
	public static boolean listeningForLocationChanges = false;
    /**
     * Whether or not Google Play Services is connected.
     */
	public static boolean isGooglePlayServicesConnected = false;

	/**
	 * Value of the lowest Google Play Services version requiring the new interface
	 */
	private static final int GoogleApiClientAsInterfaceCutoff = 8115000;

	/**
	 * Returns the version of Google Play Services.
	 *
	 * @param ctx Application context to use.
	 * @return Version of Google Play Services.
	 */
	public static int getGPSVersion(Context ctx) {
		try {
			// Reads the integer resource bundled with the app, not the version installed on the
			// device.
			return ctx.getResources().getInteger(R.integer.google_play_services_version);
		} catch (Exception e) {
			// Any failure yields 0, which isGPSPre81 treats as older than the cutoff.
			return 0;
		}
	}

	/**
	 * Returns the minimum version that requires splitting up the old interface
	 *
	 * @return version separating the old and new interface
	 */
	public static int getGoogleApiClientAsInterfaceCutoff() {
		return GoogleApiClientAsInterfaceCutoff;
	}

	/**
	 * Returns true if the Google Play Service version is older than the one that requires the new interface
	 *
	 * @return true if older than release that required new API
	 */
	public static boolean isGPSPre81(Context ctx) {
		// Strictly less than, so a version equal to the cutoff counts as the new interface.
		return TUGooglePlayServicesCommonMethods.getGPSVersion(ctx) < TUGooglePlayServicesCommonMethods.getGoogleApiClientAsInterfaceCutoff();
	}

    /**
     * Checks to see whether or not the device is running Google Play Services.
     *
     * @param appContext Context to use for checking.
     * @return Whether or not the device is running Google Play Services.
     */
    public static boolean isGooglePlayServicesAvailable(Context appContext) {
        // Only SUCCESS counts as available. Every other result code, including resolvable ones,
        // returns false.
        return ((GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS));
    }

    /**
     * Returns the code whether or not Google Play Services is available.
     * @param appContext Context to use for checking.
     * @return the code for google play services.
     */
    public static int isGooglePlayServicesAvailableWithResponse(Context appContext) {
        // Gives the raw result code for callers that need to tell the failure cases apart.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
    }
}
