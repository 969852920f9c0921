/*
 * Initialises with a key of the wrong form and checks four results: the only initialisation
 * broadcast reports failure, the library is not initialised, the stub server got no token-check
 * request, and start throws TUException.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.TUException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKInitializationTest {

    @Test
    public void aMalformedKeyIsRefusedOfflineAndInitializationReportsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        // A broadcast without the success extra counts as true here, so a false in the list can
        // only come from the extra itself.
        List<Boolean> reported = RunningLibrary.initializationReports(app, true);

        TNAT_SDK.initializeRunningInForeground("malformed", app);
        // The check is retried twice (after 2 s and 4 s) before the failure is reported.
        Stubs.idleUntil(() -> !reported.isEmpty());

        assertEquals(List.of(false), reported);
        assertFalse(TNAT_SDK.isInitialized());
        // No token-check request reached the server, so the key was refused before any online
        // check.
        assertTrue(server.requests("/tokenCheck.php").isEmpty());
        try {
            TNAT_SDK.start();
            fail("started without a valid key");
        } catch (TUException expected) {
        }
    }
}
