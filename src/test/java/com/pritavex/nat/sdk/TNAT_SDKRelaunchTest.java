package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.TUConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A launch in a new process (this test class's own JVM) after an earlier run passed the key check. */
@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKRelaunchTest {

    @Test
    public void aNewProcessAfterAPassedCheckInitializesThroughTheCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Stubs.pointLibraryAt(app, Stubs.servers());
        // What a passed online check left in the earlier run: the key, an expiry an hour ahead, not revoked.
        TUConfiguration.setValueFromPreferenceKey(app, "DeploymentKey", RunningLibrary.KEY);
        TUConfiguration.setValueFromPreferenceKey(app, "GetDKExpirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        TUConfiguration.setValueFromPreferenceKey(app, "GetDKExpired", "false");
        List<Boolean> reported = RunningLibrary.initializationReports(app, false);

        TNAT_SDK.initializeRunningInForeground(RunningLibrary.KEY, app);
        Stubs.deliverKeyCheckResult(app, RunningLibrary.KEY, true);

        assertEquals(List.of(true), reported);
        assertTrue(TNAT_SDK.isInitialized());
    }
}
