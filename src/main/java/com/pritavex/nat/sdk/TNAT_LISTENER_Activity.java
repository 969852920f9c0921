package com.pritavex.nat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.googleplayservices.TUGooglePlayActivityDetectionServices;

/**
 * This class listens for the current activity of the User and updates the SDK accordingly.
 */
class TNAT_LISTENER_Activity{

    /**
     * Listener Activity Tag.
     */
    private static final String TAG = "TNAT_LISTENER_Activity";

    /**
     * Stays 0 until the first activity broadcast arrives; getActivities reports 0 for both values
     * before then.
     */
    private static int lastKnownActivityConfidence = 0;

    private static int lastKnownActivity = 0;

    /**
     * Set up a receiver listening for intentions to send activity information.
     */
    private static BroadcastReceiver newActivityReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Broadcasts on this action must carry extras, since getExtras() can return null and
            // getInt would then throw. A missing key reads as 0.
            int activity = extras.getInt(TUSDKCallbacks.getActivityChangedActivityExtra());
            int confidence =  extras.getInt(TUSDKCallbacks.getActivityChangedConfidenceExtra());

            setLastKnownActivity(activity);
            setLastKnownConfidence(confidence);
        }
    };

    /**
     * Connect to the Activity services and setup a receiver to get new activity data.
     */
    protected static void connectToActivityServices()  {

        // The receiver is registered before the activity service starts, so a broadcast sent once
        // updates begin finds it in place.
        setUpNewActivityReceiver();

        // The activity listener must already be set by setUpActivityServices; otherwise this call
        // dereferences null.
        TNAT_INTERNAL_Globals.getActivityListener().initializeActivityServices(
                TNAT_INTERNAL_Globals.getContext());
    }

    /**
     * Provides access to the last known device activity and the confidence of that given
     * activity.
     *
     * @return the last know activity and it's confidence level.
     */
    public static int[] getActivities() {
        // A new array is built on every call: index 0 is the activity, index 1 the confidence.
        int[] activities = {0, 0};

        activities[0] = getLastKnownActivity();
        activities[1] = getLastKnownConfidence();

        return activities;
    }

    /**
     * Provides access to the lat known activity
     *
     * @return the last know activity
     */
    public static int getLastKnownActivity() {
        return lastKnownActivity;
    }
    /**
     * Provides access to the lat known activity confidence
     *
     * @return the last know activity confidence level
     */
    public static int getLastKnownConfidence() {
        return lastKnownActivityConfidence;
    }

    /**
     * Stop listening for activity data and remove the receiver.
     */
    protected static void removeActivityServices() {
        TNAT_SDK_Logger.i(TAG, "Removing Activity services");
        removeNewActivityReceiver();
        // if the activity location manager is not null
        if(TNAT_INTERNAL_Globals.getActivityListener() != null){
            // stop updates
            TNAT_INTERNAL_Globals.getActivityListener().removeActivityUpdates();
        }
    }

    /**
     * If the receiver is not null, then unregister the receiver.
     */
    private static void removeNewActivityReceiver() {
        if(newActivityReceived != null){
            LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(
                    newActivityReceived);
        }
    }

    /**
     * Store the last know activity.
     *
     * @param lastKnownActivity the activity information to save
     */
    public static void setLastKnownActivity(int lastKnownActivity) {
        TNAT_LISTENER_Activity.lastKnownActivity = lastKnownActivity;
    }
    /**
     * Store the last know activity confidence.
     *
     * @param lastKnownConfidence the activity information to save
     *
     */
    protected static void setLastKnownConfidence(int lastKnownConfidence) {
        TNAT_LISTENER_Activity.lastKnownActivityConfidence = lastKnownConfidence;
    }

    /**
     * Initialize the Activity Listener that enables to access to activity data for the current location manager.
     */
    protected static void setUpActivityServices(){
        // Only creates a listener when none is set, so repeated calls keep the existing instance.
        if(TNAT_INTERNAL_Globals.getActivityListener() == null){
            TNAT_INTERNAL_Globals.setActivityListener( new TUGooglePlayActivityDetectionServices());
        }
    }

    /**
     * Setup a receiver listening for intentions to send activity information.
     */
    private static void setUpNewActivityReceiver() {
        TNAT_SDK_Logger.i(TAG, "set up  new activity receiver  ");
        IntentFilter activityIntentFilter = new IntentFilter(TUSDKCallbacks.getActivityChangedAction());
        LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(
                newActivityReceived, activityIntentFilter);
    }
}
