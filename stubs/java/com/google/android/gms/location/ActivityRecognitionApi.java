// Stand-in for Google Play services, which a device provides: only what this library calls.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity recognition. This stand-in device has no motion sensors: what it detects is reported
 * through {@link #detected}, and each report goes to every PendingIntent that asked for updates.
 */
public final class ActivityRecognitionApi {
    private final List<PendingIntent> requests = new ArrayList<>();
    private GoogleApiClient client;

    ActivityRecognitionApi() {
    }

    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        this.client = client;
        requests.remove(callbackIntent);
        requests.add(callbackIntent);
    }

    public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        requests.remove(callbackIntent);
    }

    /** The device detected these activities: sends the result to each requester. */
    public synchronized void detected(ActivityRecognitionResult result) throws PendingIntent.CanceledException {
        for (PendingIntent request : requests) {
            Intent fillIn = new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT, result);
            request.send(client.getContext(), 0, fillIn);
        }
    }
}
