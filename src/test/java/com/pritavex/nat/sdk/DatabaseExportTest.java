package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.pritavex.utilities.export.TUExportDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The export of the collected data to the upload stand-in, through TNAT_SDK.exportDB.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseExportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each export-complete broadcast: its success flag and the connection rows there were then. */
    private final List<String> outcomes = new ArrayList<>();

    private void exportAndAwait() throws Exception {
        outcomes.clear();
        TNAT_SDK.exportDB(true);
        Stubs.idleUntil(() -> !outcomes.isEmpty());
    }

    private void setExportUrl(String url) throws Exception {
        CPPSharedPreferences configuration = new CPPSharedPreferences(app);
        JSONObject tut = new JSONObject(configuration.getLatestConfiguration("tut"));
        configuration.putLatestConfiguration("tut", tut.put("tutExportLogServerUrl", url).toString());
    }

    @Test
    public void aCancelBeforeAnyExportDoesNothing() {
        // As a cancel button pressed before the first export; runs before the export below.
        TUExportDB.cancelExport();
    }

    @Test
    public void aRefusedUploadKeepsTheRowsAndAnAcceptedOneClearsThem() throws Exception {
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        TNAT_SDK.initializeRunningInForeground("abc-def-ghi", app);
        Stubs.deliverKeyCheckResult(app, "abc-def-ghi", true);
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    outcomes.add(intent.getBooleanExtra(TNAT_SDK.getExportCompleteSuccess_Extra(), false)
                            + " " + TNAT_SDK.getConnectionDataCount());
                } catch (Exception e) {
                    outcomes.add(e.toString());
                }
            }
        }, new IntentFilter(TNAT_SDK.getExportComplete_Action()));
        TNAT_SDK.start();
        shadowOf(Looper.getMainLooper()).idle();

        // Running: the export is queued with the tests. The stand-in has no such path (404).
        setExportUrl(server.url("/gone/upload.php5"));
        exportAndAwait();
        assertEquals(Arrays.asList("false 1"), outcomes);
        assertFalse(new File(server.storeDir(), "data").exists());

        // Stopped: the export runs at once.
        setExportUrl(server.url("/upload.php"));
        TNAT_SDK.stop();
        exportAndAwait();
        assertEquals(Arrays.asList("true 0"), outcomes);
        File[] stored = new File(server.storeDir(), "data").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().matches("TNData_\\d+\\.zip"));
    }
}
