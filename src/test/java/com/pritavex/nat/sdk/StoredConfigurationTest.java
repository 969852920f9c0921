/*
 * Stores a "nat" configuration (export every 120, wifi scans on) and a "meta" one (update
 * frequency 7200) before initialising, and records the new-configuration and refresh broadcasts.
 * It checks that initialisation applies the stored values and sends only the processed broadcast.
 * It then asks the update manager for a refresh and checks that no broadcast follows and that the
 * stored "tut" and "nat" strings stay exactly as they were.
 */
package com.pritavex.nat.sdk;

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

import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.dsc.CPPSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dynamic configuration, right behind the licence check: the download, which the signature
 * check rejects, and the stored configuration that initialization applies.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredConfigurationTest {

    @Test
    public void aRejectedDownloadKeepsTheStoredConfigurationAndInitializationAppliesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Stubs.pointLibraryAt(app, Stubs.servers());
        CPPSharedPreferences stored = new CPPSharedPreferences(app);
        // Read before initialising so it can be compared after the refresh: the same string must
        // still be stored then.
        String tut = stored.getLatestConfiguration("tut");
        // Both values are given as strings; the assertions below expect them back as the int 120
        // and a true flag.
        String nat = new JSONObject().put("default", new JSONObject()
                .put("exportFrequency", "120").put("enableCollectingWifiScans", "true")).toString();
        stored.putLatestConfiguration("nat", nat);
        stored.putLatestConfiguration("meta", "{\"updateFrequency\":\"7200\"}");
        List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // One receiver listens for both actions, so the list shows which actions arrive and in
        // what order.
        IntentFilter filter = new IntentFilter(TNAT_SDK.getNewDSCAction());
        filter.addAction("TU: Configuration_Refreshed");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        TNAT_SDK.initializeRunningInForeground("abc-def-ghi", app);
        Stubs.deliverKeyCheckResult(app, "abc-def-ghi", true);
        // Idling runs what the key check queued; the broadcasts and applied settings are checked
        // only after it.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast, the processed action; the refresh action must not appear during
        // initialisation.
        assertEquals(Arrays.asList("TNAT: DSC_PROCESSED_Action"), broadcasts);
        assertEquals(120, TNAT_SDK.getPeriodicExportFrequency());
        assertTrue(TNAT_SDK.isCollectingWifiScans());
        // The "meta" update frequency lands in a static field of the configuration container, read
        // here directly.
        assertEquals(7200, TNAT_SDK_ConfigurationContainer.SHOULD_AUTO_UPDATE_FREQ);

        // Asked again, with the refresh broadcast: rejected again, nothing replaced.
        TNAT_INTERNAL_Globals.getUpdateManager().refreshConfiguration(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the one broadcast from initialisation, so the refresh added none.
        assertEquals(1, broadcasts.size());
        assertEquals(tut, stored.getLatestConfiguration("tut"));
        assertEquals(nat, stored.getLatestConfiguration("nat"));
    }
}
