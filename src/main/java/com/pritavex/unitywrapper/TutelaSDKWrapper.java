/*
 * Connects a Unity game to the SDK. initializeWithApiKey registers initializationReceiver for the
 * local deployment key broadcast, then asks the SDK on the UI thread to initialize with the key
 * and a fixed referrer. A valid key makes the receiver unregister itself, start the NAT SDK if
 * needed and report initialized to the listener. A failed check, an exception inside the receiver
 * or a TUException from the initialize call reports failedToInitialize instead.
 */
package com.pritavex.unitywrapper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.sdk.framework.TutelaSDK;
import com.pritavex.sdk.framework.TutelaSDKFactory;
import com.pritavex.utilities.TUException;
import com.unity3d.player.UnityPlayer;

public class TutelaSDKWrapper {

    private static String TAG = TutelaSDKWrapper.class.getCanonicalName();

    private final InitializationListener listener;

    public TutelaSDKWrapper(InitializationListener initializationListener) {
        this.listener = initializationListener;
    }

    /**
     * Handles the deployment key status broadcast that an initialization sends. It unregisters on
     * success and on failure, and a retry registers it again.
     */
    private final BroadcastReceiver initializationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // A missing extra reads as false, so it counts as a failed key check.
                boolean successfulKeyCheck = intent.getBooleanExtra("tutelSdkDeploymentKeyStatusExtra", false);
                if (successfulKeyCheck) {
                    // Unregistering first means a later broadcast cannot start the SDK or call the
                    // listener a second time.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    startTutelaSdk();
                    listener.initialized();
                    return;
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                listener.failedToInitialize("API Key check failed.");
            }
            catch (Exception e) {
                listener.failedToInitialize(e.getMessage());
            }
        }
    };

    private static String REFERRER = "unitycrowd";

    /**
     * Skips start when the SDK already runs, so a repeated initialization does not start it twice.
     */
    private void startTutelaSdk() throws TUException {
        if (!TNAT_SDK.isRunning()) TNAT_SDK.start();
    }

    public void initializeWithApiKey(final String apiKey) {
        final Application application = UnityPlayer.currentActivity.getApplication();
        Context applicationContext = application.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter("tutelSdkDeploymentKeyBroadcast");
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(initializationReceiver, intentFilter);
        final TutelaSDK tutelaSdk = TutelaSDKFactory.getTheSDK();
        // The initialize call runs later on the UI thread, so this method returns before the
        // outcome is known; results arrive only through the listener.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    tutelaSdk.initializeWithApiKeyRunningInForeground(apiKey, REFERRER, application);
                }
                catch (TUException e) {
                    Log.e(TAG, e.getMessage());
                    // Removes the receiver registered above so a failed attempt leaves none
                    // behind; a retry registers it again.
                    LocalBroadcastManager.getInstance(application).unregisterReceiver(initializationReceiver);
                    listener.failedToInitialize(e.getMessage());
                }
            }
        });
    }

}
