package com.pritavex.nat.sdk;

import com.pritavex.utilities.tuobject.TUObjectInterface;

/**
 * Connection, device and location details that an app asks for through TNAT_SDK.prepareTutelaObject:
 * the fields of TUObjectInterface, which TTObject copies from the TUObject it wraps.
 */
public interface TTObjectInterface extends TUObjectInterface {

	/**
	 * Told once the requested fields are filled.
	 */
	interface TTObjectCallback {
		void preparedTutelaObject(TTObject object);
	}
}
