// Stand-in for Google Play services, which a device provides: only what this library calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** The outcome of a connection to Play services. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** This device offers no way to resolve a failure. */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }
}
