/*
 * Drives TutelaSDKWrapper's initialization the way a game would, with the library pointed at the
 * stub servers, and records every callback that reaches the game's listener. In one test the real
 * registration request reaches the stub, and the test checks both the refusal that comes back and
 * the parameters the request carried. In the other test, the deployment-key and key-check
 * broadcasts are delivered synchronously before any server can answer, and the SDK is expected to
 * start. Both tests idle the main looper until the listener has heard something.
 */
package com.pritavex.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TUSDKCallbacks;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TutelaSDKWrapperTest {

    /**
     * Callbacks are appended in the order they arrive, and the assertions compare the whole list,
     * so any extra or missing callback fails them.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final InitializationListener listener = new InitializationListener() {
        @Override
        public void initialized() {
            heard.add("initialized");
        }

        @Override
        public void failedToInitialize(String reason) {
            heard.add("failed: " + reason);
        }
    };
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Stubs.servers starts the server only once, and later calls return that same instance.
        server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
    }

    private void idleUntilHeard() throws InterruptedException {
        // Returns at the first callback, or after 20 s with the list still empty, in which case
        // the equality assertions that follow fail.
        Stubs.idleUntil(() -> !heard.isEmpty());
    }

    @Test
    public void theRegistrationServersRefusalReachesTheGame() throws Exception {
        new TutelaSDKWrapper(listener).initializeWithApiKey("any-api-key");
        idleUntilHeard();

        // Expects exactly one callback, a failure with this exact reason, and no "initialized".
        assertEquals(List.of("failed: API Key check failed."), heard);
        // Reads the first /register.php request the stub recorded; it must carry the API key
        // passed in and the referrer "unitycrowd".
        StubServer.Request registration = server.requests("/register.php").get(0);
        assertEquals("any-api-key", registration.parameters().get("apiKey"));
        assertEquals("unitycrowd", registration.parameters().get("referrer"));
    }

    @Test
    public void aSuccessfulCheckRightBehindTheLicenceInitializesTheGame() throws Exception {
        new TutelaSDKWrapper(listener).initializeWithApiKey("any-api-key");
        // Right behind the licence, before the real registration and key check can answer: the
        // deployment key received, as TURegistration.sendDeploymentKeyReceivedBroadcast sends
        // it, then that key's check passed.
        TUInitialization_Object registered = new TUInitialization_Object(app, null, "any-api-key", true, false, false, "unitycrowd");
        registered.setWasSuccessFull(true);
        registered.setDepKey("any-deployment_key");
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(TUSDKCallbacks.getDeploymentKeyReceivedAction())
                .putExtra(TUSDKCallbacks.getDeploymentKeyReceivedSuccessExtra(), registered));
        Stubs.deliverKeyCheckResult(app, "any-deployment_key", true);
        idleUntilHeard();

        // Since idleUntilHeard returns at the first callback, this checks that the first callback
        // heard is the success.
        assertEquals(List.of("initialized"), heard);
        // The SDK itself must report initialized and running, not only the listener.
        assertTrue(TNAT_SDK.isInitialized());
        assertTrue(TNAT_SDK.isRunning());
    }
}
