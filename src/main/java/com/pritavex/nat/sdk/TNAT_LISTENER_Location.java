package com.pritavex.nat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

/**
 * Class allows the sdk to listen for new locations, and updates the SDK accordingly.
 */
class TNAT_LISTENER_Location {

    /**
     * Location Listener Tag.
     */
    private static final String TAG = "TNAT_LISTENER_Location";

    /**
     * Platform specific location listener.
     */
    static TUGooglePlayLocationServices locationListener = new TUGooglePlayLocationServices();

    /**
     * Last known location latitude.
     */
    private static double lastKnownLatitude = TUException.getDefaultErrorCode();

    /**
     * Last known location longitude.
     */
    private static double lastKnownLongitude = TUException.getDefaultErrorCode();

    /**
     * Last known location altitude.
     */
    private static double lastKnownAltitude = TUException.getDefaultErrorCode();

    /**
     * Last known location horizontal accuracy.
     */
    private static double lastKnownHorizontalAccuracy = TUException.getDefaultErrorCode();

    /**
     * Last known location vertical accuracy.
     */
    private static double lastKnownVerticalAccuracy = TUException.getDefaultErrorCode();

    /**
     * Set up a receiver listening for intentions to send location information.
     */
    private static BroadcastReceiver newLocationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TNAT_SDK_Logger.i(TAG, "new Location Received");
            // The extra must be a double array of at least five values in the order latitude,
            // longitude, altitude, horizontal accuracy, vertical accuracy. A missing extra gives
            // null and a shorter array throws.
            double[] locationData = intent.getExtras().getDoubleArray(
                    TUSDKCallbacks.getLocationChangedExtra());

            setLastKnownLatitude(locationData[0]);
            setLastKnownLongitude(locationData[1]);
            setLastKnownAltitude(locationData[2]);
            setLastKnownHorizontalAccuracy(locationData[3]);
            setLastKnownVerticalAccuracy(locationData[4]);

            // When enabled, every location broadcast resets and restarts the periodic network
            // tests with the LocationChange trigger, even if the position is unchanged.
            if(TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnLocationChange){
                TNAT_SDK_Helper.resetandRestartPeriodicNetworkTests(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange, 0);
            }
        }
    };

    /**
     * Connect to the location services and register a new location receiver.
     */
    protected static void connectToLocationServices() {
        TNAT_SDK_Logger.i(TAG, "connect To Location Services ");
        // The receiver is registered before location updates start, so broadcasts sent once
        // updates begin are not dropped.
        setUpNewLocationReceiver();

        // The configured update time is in seconds and is multiplied by 1000 here, so 30 becomes
        // 30000 milliseconds. The distance is passed unchanged.
        TNAT_INTERNAL_Globals.getLocListener().connectToLocationServicesAndStart(
                TNAT_INTERNAL_Globals.getContext(),  true,
                TNAT_INTERNAL_Globals.getConfiguration().locationUpdateDistance,
                TNAT_INTERNAL_Globals.getConfiguration().locationUpdateTime * 1000 /*convert to millis*/,
                getLocationRequestType(TNAT_INTERNAL_Globals.getConfiguration().locationRequestType));

        // Seeds the cached values from the utility class's static last-known values right after
        // connecting, so the getters need not wait for the first broadcast.
        setLastKnownLatitude(TUGooglePlayLocationServices.getLastKnownLatitude());
        setLastKnownLongitude(TUGooglePlayLocationServices.getLastKnownLongitude());
        setLastKnownAltitude(TUGooglePlayLocationServices.getLastKnownAltitude());
        setLastKnownHorizontalAccuracy(TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy());
        setLastKnownVerticalAccuracy(TUGooglePlayLocationServices.getLastKnownVerticalAccuracy());
    }

    /**
     * Get the formated location -
     * [Latitude, Longitude, Altitude, HorizontalAccuracy, VerticalAccuracy]
     * @return - formatted string.
     */
    public static String getFormatedLastKnownLocationInfo() {
        // Each double is concatenated with its default string form, giving for example
        // "[45.0,-63.5,10.0,5.0,3.0]". Unset fields show the default error code. The Wifi listener
        // stores this string with every scan.
        String formatedLocationInfo = "[" + getLastKnownLatitude() +","+ getLastKnownLongitude() + ","+
                getLastKnownAltitude()+","+ getLastKnownHorizontalAccuracy()+","+
                getLastKnownVerticalAccuracy() +"]";
        return formatedLocationInfo;
    }

    /**
     * Returns the last known altitude from location services.
     *
     * @return the last known altitude.
     */
    public static double getLastKnownAltitude() {
        return lastKnownAltitude;
    }

    /**
     * Returns the last known horizontal accuracy from location services.
     *
     * @return the last known horizontal accuracy.
     */
    public static double getLastKnownHorizontalAccuracy() {
        return lastKnownHorizontalAccuracy;
    }

    /**
     * Returns the last known latitude from location services.
     *
     * @return the last known latitude.
     */
    public static double getLastKnownLatitude() {
        return lastKnownLatitude;
    }

    /**
     * Returns the last known longitude from location services.
     *
     * @return the last known longitude.
     */
    public static double getLastKnownLongitude() {
        return lastKnownLongitude;
    }

    /**
     * Returns the last known vertical accuracy from location services.
     *
     * @return the last known vertical accuracy.
     */
    public static double getLastKnownVerticalAccuracy() {
        return lastKnownVerticalAccuracy;
    }

    /**
     * convert the Nat SDK location request type to the utilities location request type.
     *
     * @param ttNATLocationRequestType the NAT request type.
     *
     * @return the associated utilities location request type.
     */
    private static TUGooglePlayLocationServices.TULocationRequestType getLocationRequestType(
            TNAT_SDK.TTNATLocationRequestType ttNATLocationRequestType) {

        TUGooglePlayLocationServices.TULocationRequestType locationRequestType;
        // Only high accuracy and low power are mapped explicitly; every other value falls through
        // to balanced power. A null argument throws NullPointerException in the switch.
        switch(ttNATLocationRequestType) {
            case PRIORITY_HIGH_ACCURACY:
                locationRequestType = TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_HIGH_ACCURACY;
                break;
            case PRIORITY_LOW_POWER:
                locationRequestType = TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_LOW_POWER;
                break;
            default:
                locationRequestType = TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
        }

        return locationRequestType;
    }

    /**
     * Get last known locations
     * @return location array with values
     * [Latitude, Longitude, Altitude, HorizontalAccuracy, VerticalAccuracy]
     */
    public static double[] getLocations() {
        // The initial zeros are always overwritten. The index order matches
        // getFormatedLastKnownLocationInfo.
        double[] locationData =
            { 0, 0, 0, 0, 0.000};

        locationData[0] = getLastKnownLatitude();
        locationData[1] = getLastKnownLongitude();
        locationData[2] = getLastKnownAltitude();
        locationData[3] = getLastKnownHorizontalAccuracy();
        locationData[4] = getLastKnownVerticalAccuracy();

        return locationData;
    }

    /**
     * Removes the location updates and the new location receiver.
     */
    protected static void removeLocationServices() {
        TNAT_SDK_Logger.i(TAG, "Removing location services");
        // The receiver is removed before updates stop, so late broadcasts are not handled during
        // shutdown.
        removeNewLocationReceiver();
        // if the location manager is not null
        if(TNAT_INTERNAL_Globals.getLocListener() != null){
            // stop updates
            TNAT_INTERNAL_Globals.getLocListener().stopLocationUpdates();
        }
    }

    /**
     * Unregister the new location receiver.
     */
    private static void removeNewLocationReceiver() {
        if(newLocationReceived != null){
            LocalBroadcastManager.getInstance(
                    TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(newLocationReceived);
        }
    }

    /**
     * Set the last known altitude from location services.
     *
     * @param lastKnownAltitude the last known altitude value.
     */
    public static void setLastKnownAltitude(double lastKnownAltitude) {
        TNAT_LISTENER_Location.lastKnownAltitude = lastKnownAltitude;
    }

    /**
     * Set the last known horizontal accuracy from location services.
     *
     * @param lastKnownHorizontalAccuracy
     *           the last known horizontal accuracy value.
     */
    public static void setLastKnownHorizontalAccuracy(double lastKnownHorizontalAccuracy) {
        TNAT_LISTENER_Location.lastKnownHorizontalAccuracy = lastKnownHorizontalAccuracy;
    }

    /**
     * Set the last known latitude from location services.
     *
     * @param lastKnownLatitude the last known latitude value.
     */
    public static void setLastKnownLatitude(double lastKnownLatitude) {
        TNAT_LISTENER_Location.lastKnownLatitude = lastKnownLatitude;
    }

    /**
     * Set the last known longitude from location services.
     *
     * @param lastKnownLongitude the last known longitude value.
     */
    protected static void setLastKnownLongitude(double lastKnownLongitude) {
        TNAT_LISTENER_Location.lastKnownLongitude = lastKnownLongitude;
    }

    /**
     * Set the last known vertical accuracy from location services.
     *
     * @param lastKnownVerticalAccuracy the last known vertical accuracy value.
     */
    public static void setLastKnownVerticalAccuracy(double lastKnownVerticalAccuracy) {
        TNAT_LISTENER_Location.lastKnownVerticalAccuracy = lastKnownVerticalAccuracy;
    }

    /**
     * Set the platform specific location object as the location listener for the sdk.
     */
    protected static void setUpLocationServices() {
        // The same static instance, created when the class loads, is handed out on every call.
        TNAT_INTERNAL_Globals.setLocListener(locationListener);
    }

    /**
     * Register the location broadcast receiver to listen for new location data.
     */
    private static void setUpNewLocationReceiver() {
        IntentFilter locationIntentFilter = new IntentFilter(TUSDKCallbacks.getLocationChangedAction());
        LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(
                newLocationReceived, locationIntentFilter);
    }
}
