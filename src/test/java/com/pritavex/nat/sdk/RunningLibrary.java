package com.pritavex.nat.sdk;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.testsupport.Stubs;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library run as an app runs it, right behind the deployment-key check, and its rows read
 * back through TNAT_SDK.
 */
final class RunningLibrary {
    static final String KEY = "abc-def-ghi";

    private RunningLibrary() {
    }

    /** Initialises the library; the user has granted location, wifi state comes with the install. */
    static Application initialised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        Stubs.pointLibraryAt(app, Stubs.servers());
        TNAT_SDK.initializeRunningInForeground(KEY, app);
        Stubs.deliverKeyCheckResult(app, KEY, true);
        settle();
        // The rows stay on the device: no export uploads and clears them during a test.
        TNAT_SDK.enableExportOverCellular(false);
        TNAT_SDK.enableExportOverWiFi(false);
        return app;
    }

    /** What the library's initialization-complete broadcasts report; one without the extra counts as missingExtra. */
    static List<Boolean> initializationReports(Application app, boolean missingExtra) {
        List<Boolean> reported = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), missingExtra));
            }
        }, new IntentFilter(TNAT_SDK.getInitializationCompleteAction()));
        return reported;
    }

    /** Runs what waits on the main looper, then lets the queued database writes finish. */
    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch written = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(written::countDown);
        written.await(10, TimeUnit.SECONDS);
    }

    /** Settles until the condition holds; fails after 20 s. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        waitUntil(what, 20, condition);
    }

    /** Settles until the condition holds; fails after the given seconds. */
    static void waitUntil(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
            settle();
        }
    }

    /** Android's location provider reports the device at this place. */
    static void deviceAt(Application app, double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The QoS rows a test of this trigger wrote. */
    static List<Map<String, String>> qosRows(TNAT_SDK_TEST_TRIGGER_ENUM trigger) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : rows(TNAT_SDK.getQoSDataAsCursor())) {
            if (row.get("TQ27").equals(String.valueOf(trigger.getValue()))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Each row of the cursor as column name to value. */
    static List<Map<String, String>> rows(Cursor cursor) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
