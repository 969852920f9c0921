package com.pritavex.utilities.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * Static connectivity tracker. It times Wi-Fi authentication and DHCP from supplicant and network
 * broadcasts, and it posts a local broadcast when the connection type, access point or cell
 * changes.
 */
public class TUConnectivityReceiver {

    /**
     * Per-attempt flags. resetConnectivityGlobals clears both when a new association begins.
     */
    private static boolean isIPObtaining = false;
    private static boolean inAuthState = false;

    //Time variables
    private static long sConnectingTime = TUException.getDefaultErrorCode();
    /**
     * Timestamps are in milliseconds. The default error code means "not recorded yet", and every
     * duration check tests for that value before subtracting.
     */
    private static long sAuthenticationObtainingTime = TUException.getDefaultErrorCode();
    private static long sObtainingIPTime = TUException.getDefaultErrorCode();

    private static long sAuthenticationTime = TUException.getDefaultErrorCode();
    private static long sDHCPResponseTime = TUException.getDefaultErrorCode();

    //Initialize connectivity type variables
    private static String sBSSID = "";
    /**
     * A value of 0 means there is no cell id. This holds off mobile, and also on mobile when
     * location is unavailable.
     */
    private static int sCID = 0;

    // Global connectivity variables for initialization and use in app lifecycle
    private static TUConnectivityState currentState = TUConnectivityState.Unknown;
    private static boolean ConnectReceiverRegistered = false;

    // Broadcasts to the LocalBroadcastManager the passed in connectivity state as an int
    private static void broadcastConnectivityChange(Context context, TUConnectivityState state, long time) {
        Intent i = new Intent();
        i.setAction(TUSDKCallbacks.getConnectivityChanged_Action());
        // The state is sent as its rep number, and listeners can map it back with
        // TUConnectivityState.fromRepNumber.
        i.putExtra(TUSDKCallbacks.getConnectivityChangedType_Extra(), state.getRepNumber());
        // This time is in seconds, because onReceive divides by 1000. The timing fields are in
        // milliseconds.
        i.putExtra(TUSDKCallbacks.getConnectivityChangedTime_Extra(), time);

        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    // Changes the state to scanning, connecting, authenticating, obtaining ip, connected, disconnecting, or disconnected
    protected static void changeState(DetailedState state, SupplicantState supplicantState) {
        if (state == DetailedState.SCANNING) {
            Log.w("Supplicant", "SCANNING: " + System.currentTimeMillis());
        }
        else if (state == DetailedState.CONNECTING && supplicantState == SupplicantState.ASSOCIATED) {
            // CONNECTING - ASSOCIATED -- start connecting time
            resetConnectivityGlobals();
            sConnectingTime = System.currentTimeMillis();
            inAuthState = false;
            Log.w("Supplicant", "CONNECTING: " + System.currentTimeMillis());
        }
        else if (state == DetailedState.AUTHENTICATING) {
            // AUTHENTICATING -- start auth time
            if (!inAuthState) {
                sAuthenticationObtainingTime = System.currentTimeMillis();
                inAuthState = true;
            }
            Log.w("Supplicant", "AUTHENTICATING: " + System.currentTimeMillis());
        }
        else if (state == DetailedState.OBTAINING_IPADDR) {
            // Leaving authentication lets a later attempt record a fresh auth start.
            inAuthState = false;
            // only measure the authentication time once per connection attempt
            if (!isIPObtaining) {
                isIPObtaining = true;
                long currentTime = System.currentTimeMillis();
                Log.w("Supplicant", "OBTAINING_IPADDR: " + System.currentTimeMillis());

                // Prefer the auth start, then fall back to the association time. For example, auth
                // starting at 1000 and OBTAINING_IPADDR at 1450 gives 450 ms.
                if (sAuthenticationObtainingTime != TUException.getDefaultErrorCode()) {
                    sAuthenticationTime = currentTime - sAuthenticationObtainingTime;
                } else if (sConnectingTime != TUException.getDefaultErrorCode()) {
                    sAuthenticationTime = currentTime - sConnectingTime;
                } else {
                    sAuthenticationTime = TUException.getDefaultErrorCode();
                }
            }
        }
        else if (state == DetailedState.CONNECTED) {
            Log.w("Supplicant", "CONNECTED: " + System.currentTimeMillis());
        }
        else if (state == DetailedState.DISCONNECTING) {
            Log.w("Supplicant", "DISCONNECTING: " + System.currentTimeMillis());
        }
        else if (state == DetailedState.DISCONNECTED) {
            Log.w("Supplicant", "DISCONNECTED: " + System.currentTimeMillis());
        }
    }

    // The GSM cell id, or 0 without location access or without a GSM cell location (none known,
    // or a CDMA phone).
    private static int currentCid(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (TUUtilityFunctions.checkLocationAvailability(context) && telephonyManager.getCellLocation() instanceof GsmCellLocation) {
            GsmCellLocation cellLocation = (GsmCellLocation)telephonyManager.getCellLocation();
            return cellLocation.getCid();
        }
        return 0;
    }

    // Initializes and checks to see if a change in connectivity has occurred
    // informs TUConnectionInformation when changes do occur
    private static void checkConnectivityState(Context context, long time) {
        Log.w("checkConnectivityState", "CheckUserConnectedToWifi " + "Started");
        try{
            // determine what the new connectivity state is
            TUConnectivityState newState = TUConnectionInformation.getConnectivityState(context);

            // intialize variables which may be different depending on connection
            int cid = 0;
            String bssid = "";

            // set up at initial launch
            if (currentState == TUConnectivityState.Unknown) {
                currentState = newState;
                // The markers start from the network connected now, so a later check on it is no change.
                if (newState == TUConnectivityState.Wifi || newState == TUConnectivityState.WifiRoaming) {
                    sBSSID = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
                } else if (newState == TUConnectivityState.Mobile || newState == TUConnectivityState.MobileRoaming) {
                    sCID = currentCid(context);
                }
                // and if there is a connection tell stuff
                if (newState != TUConnectivityState.None){
                    broadcastConnectivityChange(context, newState, time);
                    TUConnectionInformation.updatePublicIpAddress(context, 0);
                }
            } else {

                // connected to same state? If not, set up new info correctly
                switch (newState) {

                    case Wifi: case WifiRoaming:
                        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        bssid = wifiInfo.getBSSID();

                        // A change is reported unless we were already on Wi-Fi with the same
                        // BSSID. Moving to another access point counts as a change, but Wifi to
                        // WifiRoaming on the same BSSID does not.
                        if (!( (currentState == TUConnectivityState.Wifi || currentState == TUConnectivityState.WifiRoaming)
                                && TextUtils.equals(sBSSID, bssid)) ) {
                            currentState = newState;
                            sBSSID = bssid;
                            sCID = 0;
                            broadcastConnectivityChange(context, newState, time);
                            TUConnectionInformation.reportConnectionDetails(context);
                            TUConnectionInformation.updatePublicIpAddress(context, 0);
                        }
                        break;

                    case Mobile: case MobileRoaming:
                        // Where the cid stays 0, cell changes go unnoticed, and only a type change
                        // triggers a broadcast.
                        cid = currentCid(context);

                        if (!( (currentState == TUConnectivityState.Mobile || currentState == TUConnectivityState.MobileRoaming)
                                && sCID == cid) ) {
                            currentState = newState;
                            sCID = cid;
                            sBSSID = "";
                            broadcastConnectivityChange(context, newState, time);
                            TUConnectionInformation.updatePublicIpAddress(context, 0);
                        }
                        break;

                    // This covers None and any other non-Wi-Fi, non-mobile state. It always
                    // broadcasts None and clears both the cell and BSSID markers.
                    default:
                        // if it's not initialized to None, set it to None and call stuff
                        if (currentState != TUConnectivityState.None ) {
                            currentState = newState;
                            sCID = 0;
                            sBSSID = "";
                            broadcastConnectivityChange(context, TUConnectivityState.None, time);
                            TUConnectionInformation.updatePublicIpAddress(context, 0);
                        }
                        break;
                }
            }
        } catch (Exception e){
            // Any exception here leaves currentState and the markers unchanged and sends no
            // broadcast.
            Log.w("checkConnectivityState", "broadCastActiveScanInfo Error Message: " + e.getMessage() + " Cause: " + e.getCause());
        }
    }

    // Checks WifiManager state for information regarding obtaining IP address and response
    protected static void checkState(State state) {
        if (state == State.DISCONNECTED) {
            Log.w("checkState", "         DISCONNECTED");
        }
        // A network-level CONNECTING is treated as the start of IP acquisition. It overwrites any
        // sAuthenticationTime that changeState already set.
        if (state == State.CONNECTING) {
            Log.w("checkState", "         CONNECTING");

            // same authentication timing logic as in changeState
            long currentTime = System.currentTimeMillis();
            Log.w("checkState", "OBTAINING_IPADDR: " + System.currentTimeMillis());

            if (sAuthenticationObtainingTime != TUException.getDefaultErrorCode()) {
                sAuthenticationTime = currentTime - sAuthenticationObtainingTime;
            } else if (sConnectingTime != TUException.getDefaultErrorCode()) {
                sAuthenticationTime = currentTime - sConnectingTime;
            } else {
                sAuthenticationTime = TUException.getDefaultErrorCode();
            }

            // This is the start point for the DHCP response time measured on CONNECTED.
            sObtainingIPTime = currentTime;
        }
        if (state == State.DISCONNECTING) {
            Log.w("checkState", "         DISCONNECTING");
        }
        if (state == State.DISCONNECTED) {
            Log.w("checkState", "         DISCONNECTED");
        }
        if (state == State.CONNECTED) {
            long currentTime = System.currentTimeMillis();

            // Measure from the IP-acquisition start if known, otherwise from the association time.
            // For example, 2000 to 2300 gives 300 ms.
            if ( sObtainingIPTime != TUException.getDefaultErrorCode() ) {
                sDHCPResponseTime = currentTime - sObtainingIPTime;
            } else if (sConnectingTime != TUException.getDefaultErrorCode()){
                sDHCPResponseTime = currentTime - sConnectingTime;
            } else {
                sDHCPResponseTime = TUException.getDefaultErrorCode();
            }
            Log.w("checkState", "         CONNECTED ");
        }
        if (state == State.SUSPENDED) {
            Log.w("checkState", "         SUSPENDED ");
        }
        if (state == State.UNKNOWN) {
            Log.w("checkState", "         UNKNOWN ");
        }
    }

    /**
     * <p>
     * Time taken for Authentication of a wireless network.
     * In milliseconds. And default value is TUException.getDefaultErrorCode()
     * </p>
     * @return the milliseconds to authenticate
     */
    public static long getAuthenticationTime(){

        return sAuthenticationTime;
    }

    /**
     * <p>
     * Time taken to obtain IP address.
     * In milliseconds. And default value is TUException.getDefaultErrorCode()
     * </p>
     * @return the milliseconds to connect
     */
    public static long getDHCPResponseTime(){

        return sDHCPResponseTime;
    }

    /**
     * <p>
     * Unregisters the BroadcastReceiver
     * </p>
     *
     * @param context	the context of the application - register to the application context, match the unregister
     */
    public static void removeConnectivityReceiver(Context context){
        // The flag keeps unregisterReceiver from being called on a receiver that isn't registered.
        // Pass the same context that was used to register.
        if (ConnectReceiverRegistered == true){
            context.unregisterReceiver(ConnectivityChangeReceiver);
            ConnectReceiverRegistered = false;
        }
    }

    // Reinitializes global variables after connection attempt
    private static void resetConnectivityGlobals() {
        sConnectingTime = TUException.getDefaultErrorCode();
        sAuthenticationObtainingTime = TUException.getDefaultErrorCode();
        sAuthenticationTime = TUException.getDefaultErrorCode();
        sObtainingIPTime = TUException.getDefaultErrorCode();
        sDHCPResponseTime = TUException.getDefaultErrorCode();
        inAuthState = false;
        isIPObtaining = false;
    }

    /**
     * <p>
     * Register the BroadcastReceiver
     * </p>
     *
     * @param context	the context of the application - register to the application context, match the unregister
     */
    public static void setUpConnectivityReceiver(Context context) {
        // The static flag allows only one registration per process, no matter how many times this
        // is called.
        if (ConnectReceiverRegistered == false){
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            context.registerReceiver(ConnectivityChangeReceiver, filter);
            ConnectReceiverRegistered = true;
        }
    }

    /**
     * <p>
     * BroadcastReceiver for connectivity changes. Receives three kinds of broadcasts: NETWORK_STATE_CHANGED_ACTION,
     * SUPPLICANT_STATE_CHANGED_ACTION and CONNECTIVITY_ACTION
     * </p>
     */
    static private BroadcastReceiver ConnectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Seconds, used only as the broadcast time.
            long time = System.currentTimeMillis() / 1000;
            try {
                // A null action throws in this switch, and the catch below absorbs it.
                switch (action) {
                    case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                        // If action is SUPPLICANT_STATE_CHANGE_ACTION then we determine the new connection state
                        // and update tracking information when appropriate.

                        SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        // This maps the raw supplicant state to the DetailedState phases that
                        // changeState understands.
                        DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);

                        changeState(detailedState, supplicantState);


                        break;

                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        // If action is NETWORK_STATE_CHANGE_ACTION then we pass the new network state
                        // on to checkState to update the timing information.

                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                        State state = networkInfo.getState();

                        checkState(state);
                        break;

                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        // If action is CONNECTIVITY_ACTION update the timing information and check
                        // whether the connectivity state has changed.

                        boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                        if (noConnection == true){

                            checkConnectivityState(context, time);

                        } else {

                            // This only runs after the first connectivity check has set
                            // currentState away from Unknown.
                            if (TUConnectionInformation.isOnWifi(context) == true && currentState != TUConnectivityState.Unknown){

                                long currentTime = System.currentTimeMillis();
                                // Same DHCP timing as checkState's CONNECTED: from the IP-acquisition
                                // start if known, otherwise from the association time.
                                if (sObtainingIPTime != TUException.getDefaultErrorCode()) {
                                    sDHCPResponseTime = currentTime - sObtainingIPTime;
                                } else if (sConnectingTime != TUException.getDefaultErrorCode()){
                                    sDHCPResponseTime = currentTime - sConnectingTime;
                                } else {
                                    sDHCPResponseTime = TUException.getDefaultErrorCode();
                                }
                            } else {
                                // When not on Wi-Fi, or before the baseline is known, both times
                                // become 0 rather than the default error code.
                                sDHCPResponseTime = 0;
                                sAuthenticationTime = 0;
                            }
                            checkConnectivityState(context, time);
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Log.w("ConnChangeReceiver", e.getMessage());
            }
        }
    };
}
