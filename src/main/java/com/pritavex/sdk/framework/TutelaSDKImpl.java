package com.pritavex.sdk.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUSDKCallbacks;

/**
 * Registers the device with the API key (TURegistration), initialises TNAT_SDK with the
 * deployment key it gets, and broadcasts whether both succeeded.
 */
final class TutelaSDKImpl implements TutelaSDK {

    private static final String TAG = "TutelaSDKImpl";
    static final String STATUS_ACTION = "tutelSdkDeploymentKeyBroadcast";
    static final String STATUS_EXTRA = "tutelSdkDeploymentKeyStatusExtra";

    @Override
    public void initializeWithApiKeyRunningInForeground(String apiKey, String referrer, final Application application) throws TUException {
        if (application == null) {
            throw new TUException(TUException.ApplicationMissingException);
        }
        if (apiKey == null || apiKey.isEmpty()) {
            throw new TUException(TUException.InvalidAPIKeyException);
        }
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(application.getApplicationContext());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.unregisterReceiver(this);
                TUInitialization_Object result = (TUInitialization_Object) intent.getSerializableExtra(TUSDKCallbacks.getDeploymentKeyReceivedSuccessExtra());
                if (result == null || !result.wasSuccessFull()) {
                    sendStatus(broadcasts, false);
                    return;
                }
                initializeWithDeploymentKey(result.getDeploymentKey(), application, broadcasts);
            }
        }, new IntentFilter(TUSDKCallbacks.getDeploymentKeyReceivedAction()));
        TURegistration.registerDevicesWithAPIKey(application, apiKey, referrer, true);
    }

    private static void initializeWithDeploymentKey(String deploymentKey, Application application, final LocalBroadcastManager broadcasts) {
        BroadcastReceiver initializationComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.unregisterReceiver(this);
                sendStatus(broadcasts, intent.getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), false));
            }
        };
        broadcasts.registerReceiver(initializationComplete, new IntentFilter(TNAT_SDK.getInitializationCompleteAction()));
        try {
            TNAT_SDK.initializeRunningInForeground(deploymentKey, application);
        } catch (TUException e) {
            Log.e(TAG, e.getMessage());
            broadcasts.unregisterReceiver(initializationComplete);
            sendStatus(broadcasts, false);
        }
    }

    private static void sendStatus(LocalBroadcastManager broadcasts, boolean success) {
        broadcasts.sendBroadcast(new Intent(STATUS_ACTION).putExtra(STATUS_EXTRA, success));
    }
}
