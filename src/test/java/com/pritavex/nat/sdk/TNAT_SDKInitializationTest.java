package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.TUException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKInitializationTest {

    @Test
    public void aMalformedKeyIsRefusedOfflineAndInitializationReportsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        List<Boolean> reported = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), true));
            }
        }, new IntentFilter(TNAT_SDK.getInitializationCompleteAction()));

        TNAT_SDK.initializeRunningInForeground("malformed", app);
        // The check is retried twice (after 2 s and 4 s) before the failure is reported.
        Stubs.idleUntil(() -> !reported.isEmpty());

        assertEquals(List.of(false), reported);
        assertFalse(TNAT_SDK.isInitialized());
        assertTrue(server.requests("/tokenCheck.php").isEmpty());
        try {
            TNAT_SDK.start();
            fail("started without a valid key");
        } catch (TUException expected) {
        }
    }
}
