/*
 * Checks that when the stub's /tokenCheck.php refuses a deployment key, onlineDeploymentTokenTest
 * returns false, the key travels as the "token" parameter, and the key is marked expired.
 */
package com.pritavex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pritavex.testsupport.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TURegistrationOnlineCheckTest {

    @Test
    public void theKeyCheckServersRefusalFailsTheCheckAndMarksTheKeyExpired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);

        // Called directly without idling the main looper, so the request has already been made and
        // recorded when the call returns.
        assertFalse(TURegistration.onlineDeploymentTokenTest(app, "any-key", null));

        assertEquals("any-key", server.requests("/tokenCheck.php").get(0).parameters().get("token"));
        assertTrue(TURegistration.getTokenExpiredPreference(app));
    }
}
