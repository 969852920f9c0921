package com.pritavex.sdk.framework;

import android.app.Application;

import com.pritavex.utilities.TUException;

/**
 * Starts the library with an API key: the key is traded for a deployment key, the library is
 * initialised with it, and the outcome goes out as the local broadcast
 * "tutelSdkDeploymentKeyBroadcast" with the boolean extra "tutelSdkDeploymentKeyStatusExtra".
 */
public interface TutelaSDK {

    void initializeWithApiKeyRunningInForeground(String apiKey, String referrer, Application application) throws TUException;
}
