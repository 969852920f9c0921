package com.pritavex.nat.sdk;

import android.app.Application;

import com.pritavex.utilities.TUConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.pritavex.nat.sdk.RunningLibrary.qosRows;
import static com.pritavex.nat.sdk.RunningLibrary.waitUntil;
import static com.pritavex.nat.sdk.TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer;
import static com.pritavex.nat.sdk.TNAT_SDK_TEST_TRIGGER_ENUM.OnStart;
import static org.junit.Assert.assertTrue;

/** The active tests a running library starts on its own, measured against the QoS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicTestsTest {

    @Test
    public void theTestOnStartAndThePeriodicServerResponseTestAreMeasured() throws Exception {
        Application app = RunningLibrary.initialised();
        // Beside its result, a passed online check stores the key's expiry, in seconds (TURegistration).
        TUConfiguration.setValueFromPreferenceKey(app, "GetDKExpirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        TNAT_SDK.enablePassiveMode(false);
        TNAT_SDK.enablePeriodicThroughputTest(false);
        TNAT_SDK.enablePeriodicServerResponseTest(true);
        TNAT_SDK.setPeriodicServerResponseTestFrequency(30);
        TNAT_SDK.start();

        waitUntil("the test on start", () -> qosRows(OnStart).size() == 1);
        waitUntil("the periodic server response test", 45, () -> qosRows(OnServerResponseTimer).size() == 1);
        TNAT_SDK.stop();
        for (Map<String, String> row : List.of(qosRows(OnStart).get(0), qosRows(OnServerResponseTimer).get(0))) {
            // Max, min and average latency, in ms: measured against the stand-in, not the not-performed code.
            for (String latency : row.get("Q3").split(",")) {
                assertTrue(row.get("Q3"), Double.parseDouble(latency) >= 0);
            }
        }
    }
}
