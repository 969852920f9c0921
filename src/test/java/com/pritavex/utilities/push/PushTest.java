package com.pritavex.utilities.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.dsc.CPPSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Push messages: the device's registration with GCM and the registration endpoint, and a message
 * that arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void initializationRegistersTheDeviceAndAPushRefreshesTheConfiguration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        CPPSharedPreferences stored = new CPPSharedPreferences(app);
        // Push is switched on by editing the stored configuration JSON, and the edited text is
        // kept for the final comparison.
        String tut = new JSONObject(stored.getLatestConfiguration("tut")).put("tutEnablePushNotifications", true).toString();
        stored.putLatestConfiguration("tut", tut);

        TNAT_SDK.initializeRunningInForeground("abc-def-ghi", app);
        // The stub licence servers answer 403 to every check, so an accepted result is handed in
        // through Stubs instead.
        Stubs.deliverKeyCheckResult(app, "abc-def-ghi", true);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty stored id means registration has not finished yet, so the test idles until it
        // is filled.
        Stubs.idleUntil(() -> !new TUPushSharedPreferencesImpl(app).getRegistrationId().isEmpty());
        String token = new TUPushSharedPreferencesImpl(app).getRegistrationId();
        assertEquals(1, server.requests("/tutelaconfig/registration").size());
        assertEquals(token, server.requests("/tutelaconfig/registration").get(0).parameters().get("pushToken"));
        assertEquals("gcm", server.requests("/tutelaconfig/registration").get(0).parameters().get("type"));

        List<String> messages = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("TU: GCM Message"));
            }
        }, new IntentFilter("TU: GCM Received"));
        // Clears earlier logs so that the refresh line searched for below can only come from this
        // push.
        ShadowLog.clear();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", "configuration changed"));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the service start without running it, so the recorded intent is fed
        // to the IntentService by hand.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(TUGcmIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, messages.size());
        assertEquals("configuration changed", messages.get(0));
        boolean refreshed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateManagerImpl")) {
            // The refresh is detected only through this UpdateManagerImpl log text, and the last
            // assertion then checks that the stored configuration still holds the edited text.
            refreshed |= item.msg.startsWith("Refresh configuration did not replace local");
        }
        assertTrue(refreshed);
        assertEquals(tut, stored.getLatestConfiguration("tut"));
    }
}
