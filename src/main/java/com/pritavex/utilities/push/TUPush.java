package com.pritavex.utilities.push;

/**
 * Push messages: registers the device for them and passes a received one on in the app.
 */
public interface TUPush {

	void registerDeviceWithGCM();

	void sendLocalBroadcast(String message);
}
