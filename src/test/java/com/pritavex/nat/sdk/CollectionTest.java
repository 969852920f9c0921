package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritavex.utilities.googleplayservices.TUGooglePlayActivityDetectionResults;
import com.pritavex.utilities.googleplayservices.TUGooglePlayActivityENUM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.pritavex.nat.sdk.RunningLibrary.deviceAt;
import static com.pritavex.nat.sdk.RunningLibrary.qosRows;
import static com.pritavex.nat.sdk.RunningLibrary.rows;
import static com.pritavex.nat.sdk.RunningLibrary.settle;
import static com.pritavex.nat.sdk.RunningLibrary.waitUntil;
import static com.pritavex.nat.sdk.TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location, activity and wifi scans, as Android and Play services report them, in the rows. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Test
    public void locationActivityAndWifiScansReachTheirRows() throws Exception {
        Application app = RunningLibrary.initialised();
        TNAT_SDK.setLocationUpdateDistance(100);
        TNAT_SDK.start();
        settle();
        // Settings take effect on start: the app turns wifi scans on and starts again.
        TNAT_SDK.enableCollectingWifiScans(true);
        TNAT_SDK.start();
        settle();

        ActivityRecognition.ActivityRecognitionApi.detected(new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90))));
        Intent result = shadowOf(app).getNextStartedService();
        assertNotNull("activity updates are requested again after a restart", result);
        Robolectric.buildIntentService(TUGooglePlayActivityDetectionResults.class, result).create().startCommand(0, 1);
        int inVehicle = TUGooglePlayActivityENUM.IN_VEHICLE.getTheActivity();
        waitUntil("the activity", () -> TNAT_LISTENER_Activity.getLastKnownActivity() == inVehicle);

        deviceAt(app, 45.5, -73.6);
        waitUntil("the test on the location change", () -> qosRows(LocationChange).size() == 1);
        Map<String, String> test = qosRows(LocationChange).get(0);
        assertTrue(test.get("Q6"), test.get("Q6").startsWith("[45.5,-73.6,"));
        assertEquals(String.valueOf(inVehicle), test.get("TQ12"));

        // The library takes at most one scan every 10 s, counted from its start.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(Collections.singletonList(
                ShadowScanResult.newInstance("cafe", "00:11:22:33:44:77", "[WPA2-PSK]", -48, 2437))));
        waitUntil("the wifi visibility row", () -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            Thread.sleep(200);
            return TNAT_SDK.getWifiDataCount() > 0;
        });
        List<Map<String, String>> seen = rows(TNAT_SDK.getWifiDataAsCursor());
        assertEquals(1, seen.size());
        assertEquals("00:11:22:33:44:77", seen.get(0).get("BSSID"));
        assertEquals("cafe", seen.get(0).get("SSID"));
        assertEquals("-48", seen.get(0).get("RSSI"));
        assertTrue(seen.get(0).get("LOCATION").startsWith("[45.5,-73.6,"));
        TNAT_SDK.stop();
    }
}
