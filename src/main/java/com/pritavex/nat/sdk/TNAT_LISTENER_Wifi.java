package com.pritavex.nat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Allows the SDK to listen for new WIFI scan results and updates the SDK accordingly.
 */
class TNAT_LISTENER_Wifi extends BroadcastReceiver{

    /**
     * Wifi Listener Tag.
     */
    private static String TAG = "TNAT_LISTENER_Wifi";

    /**
     * Context of the application.
     */
    private Context thisContext;

    /**
     * List of results from a wifi scan.
     */
    private List<ScanResult> results;

    // last time of scanning
    private long Lastscan ;

    // amount of time in between scans
    private final int timeThreshold = 10000;

    // variables to hold last lat/lon whenever wifi scan occurs
    double lastLat= TUException.getDefaultErrorCode();
    /**
     * Starts at the error code, so the first scan with a valid fix always counts as a new
     * location.
     */
    double lastLong= TUException.getDefaultErrorCode();

    // vairables to hold current lat/lon
    double currentLat= TUException.getDefaultErrorCode();
    double currentLong= TUException.getDefaultErrorCode();

    private long timeofLastScan=-1;
    /**
     * 600000 ms is 10 minutes; after that, a scan at an unchanged position is accepted again.
     */
    private final long timeBetweenScansInSameLocation=600000;

    /**
     * Sorted list of results from a wifi scan.
     */
    private List<ScanResult> sortedResults;

    /**
     * TNAT_LISTENER_Wifi constructor.
     *
     * @param previousScanTime last time in milliseconds a scan was handled
     */
    protected TNAT_LISTENER_Wifi(long previousScanTime){
        // Seeding from a previous scan time keeps the 10 second throttle across new instances.
        Lastscan = previousScanTime;
    }

    /**
     * Sort a list of wifi scan results by signal level, strongest first.
     *
     * @param wifiScanResults the list of results to sort.
     *
     * @return the sorted list of scan results.
     */
    private List<ScanResult> sortScanResults(List<ScanResult> wifiScanResults){
        // Bubble sort that works in place on the given list and returns it, strongest level first
        // (for example -40 before -70). Equal levels are never swapped, so their order is kept.
        // Empty and one-element lists pass through unchanged.
        boolean change = true;
        while(change){
            change = false;
            for(int i=0;i<wifiScanResults.size()-1;i++){
                if(wifiScanResults.get(i).level < wifiScanResults.get(i+1).level){
                    change = true;
                    ScanResult temp = wifiScanResults.get(i);
                    wifiScanResults.set(i, wifiScanResults.get(i+1));
                    wifiScanResults.set(i+1, temp);
                }
            }
        }
        return wifiScanResults;
    }

    /**
     * Update the Wifi metrics.
     *
     * @param scanresults the list of wifi scan results.
     */
    private void updateWifi(List<ScanResult> scanresults){

        // Rows are only queued when this check returns true.
        if(TUDBUtilityFunctions.checkFileSizeLimitReached(TNAT_INTERNAL_Globals.getContext(),
                TNAT_DB_Tables.DATABASE_NAME, TNAT_INTERNAL_Globals.getDBUtilities())){

            // get timestamp in seconds
            long timeStamp = System.currentTimeMillis() / 1000;

            Bundle scanWifiBundle = new Bundle();
            // The cast requires the scan list to be an ArrayList at runtime.
            scanWifiBundle.putParcelableArrayList("ScanResults", (ArrayList<? extends Parcelable>) scanresults);
            scanWifiBundle.putLong("TimeStamp", timeStamp);
            scanWifiBundle.putString("Function", "ScanResultReceiver");
            scanWifiBundle.putString("Location", TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo());

            TNAT_DB_Insertions wifiInsertion = new TNAT_DB_Insertions("Wifi results in");

            // The insertion runs asynchronously, so onReceive returns before the row is written.
            TUUtilityFunctions.executeConncurrentAsync(wifiInsertion, new Bundle[]{scanWifiBundle});
        }
    }

    /**
     * Listen for new wifi information and run the sort results and update wifi methods based off
     * of the new information.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean hasLocation,scanIsDue;
        long timeSinceLastScan;

        // make sure it has been long enough since the last scanning
        long millis = System.currentTimeMillis();
        // Example: with Lastscan at 1000 and a broadcast at 9000, the gap of 8000 is below 10000
        // and the broadcast is ignored. Lastscan is updated even when a later check returns early.
        if(millis - Lastscan >= timeThreshold){
            Lastscan = millis;

            currentLat=TNAT_LISTENER_Location.getLastKnownLatitude();
            currentLong=TNAT_LISTENER_Location.getLastKnownLongitude();

            //latitude and longitude were retrieved
            hasLocation=(currentLat!=TUException.getDefaultErrorCode()) && (currentLong!=TUException.getDefaultErrorCode());

            //if for some reason we are at a different location
            scanIsDue=(currentLat!=lastLat || currentLong!=lastLong);

            //if we consider it would be the "same location" but time is longer then window determined
            timeSinceLastScan=millis - timeofLastScan;
            // While timeofLastScan is -1, only a change in position can pass. After that, the same
            // position passes again once 600000 ms have gone by.
            scanIsDue=scanIsDue||(timeofLastScan!=-1 && (timeSinceLastScan >= timeBetweenScansInSameLocation));

            // Return if we have no new information of location.
            // Either we didn't get a lat/lon
            // or if we are requesting to rescan in the same location before a given amount of time
            if(!hasLocation||!scanIsDue)
                return;

            // Position and time are recorded before the permission check and the scan read, so a
            // denied or empty scan still starts a new same-location window.
            lastLat=currentLat;
            lastLong=currentLong;
            timeofLastScan=Lastscan;

            TNAT_SDK_Logger.i(TAG, "New Scan Results in");

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            try{

                if(!TUUtilityFunctions.advancedCheckforPermission(TNAT_INTERNAL_Globals.getContext(),
                        "android.permission.ACCESS_WIFI_STATE")){


                    return;
                }

                // get a list of wifi access points
                results = wm.getScanResults();
                // if the size is zero, then return
                if(results.size() == 0){

                    return;
                }

            } catch(Exception e){

                TNAT_SDK_Logger.e(TAG, "Error Retrieving Scan Results", e);
                return;

            }

            // if result is not null, sort the results and update wifi
            if(results != null){

                // sort
                sortedResults = sortScanResults(results);

                // globalize the context
                this.thisContext = context;
                // store the sorted results
                updateWifi(sortedResults);
            }
        }
    }
}
