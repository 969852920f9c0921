package com.pritavex.qos.sdk;

import android.content.Context;

/**
 * Handles setup and teardown of Sdk.
 */
class QosSdkManager {

	/**
	 * Initializes the Sdk.
	 * 
	 * @param appContext
	 *            the application context
	 */
	protected static void initialize(Context appContext, String key) {
		QosConfig.setContext(appContext);
		QosConfig.setInitialized(true);
	}

	/**
	 * Checks if the application has started relevant services.
	 * 
	 * @return value that signals if SDK/App has been initialized
	 */
	protected static boolean isInitialized() {
		return QosConfig.isInitialized();
	}

	/**
	 * Unitializes the Sdk.
	 */
	public static void unInitializeSDK() {
		// Only the flag is cleared. The context stored by initialize stays in QosConfig.
		QosConfig.setInitialized(false);
	}
}
