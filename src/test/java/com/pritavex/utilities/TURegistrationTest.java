/*
 * Checks that a stored deployment key whose parts don't match is refused by the local format check
 * and deleted, and that no request goes to /tokenCheck.php in the process.
 */
package com.pritavex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.pritavex.testsupport.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TURegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMalformedKeyIsRefusedOfflineAndRemovedWithoutAskingTheServer() throws Exception {
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);

        // A stored key whose parts do not match is refused by the format check and forgotten.
        TUConfiguration.setValueFromPreferenceKey(app, "DeploymentKey", "abc-def-ghi");
        // isDeviceRegistered reads the stored key, refuses it, and clears it.
        assertFalse(TURegistration.isDeviceRegistered(app));
        assertNull(TUConfiguration.getDeploymentKey(app));

        // The key is stored again because the previous call removed it; each isTokenValidBlocking
        // form below must refuse, including the one given a check URL and the one given null, and
        // must leave the key cleared.
        TUConfiguration.setValueFromPreferenceKey(app, "DeploymentKey", "abc-def-ghi");
        assertFalse(TURegistration.isTokenValidBlocking(app, "abc-def"));
        assertFalse(TURegistration.isTokenValidBlocking(app, "abcdefghi", server.url("/tokenCheck.php")));
        assertFalse(TURegistration.isTokenValidBlocking(app, null));
        assertNull(TUConfiguration.getDeploymentKey(app));

        assertEquals(0, server.requests("/tokenCheck.php").size());
    }
}
