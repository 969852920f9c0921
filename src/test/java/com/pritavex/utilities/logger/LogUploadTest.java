/*
 * Drives the logger against a loopback StubServer with wifi shadowed as connected. It checks that
 * a forced conclusion, and then a forced export, each reach /upload.php. await idles through
 * Stubs.idleUntil and then asserts the condition, so a condition still false after idling fails
 * the test. The second upload's form fields are checked, and both files must be kept in the
 * server's log folder.
 */
package com.pritavex.utilities.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritavex.testsupport.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The logger's upload of its logs to the upload stand-in, on wifi.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        Stubs.idleUntil(condition);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aForcedConclusionUploadsTheLogsWithNoErrorLoggedAndSoDoesAnExportAfterIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        TULoggerConfig config = new TULoggerConfig(app, "abc-def-ghi", "TNATLogs", "1.0", "1", null);
        TULogger logger = TULog.init(config);

        // No error logged: the queued conclusion, forced as with the data while running, uploads
        // the logs all the same.
        logger.i("LogUploadTest", "started");
        logger.concludeLogs(true);
        await(() -> server.requests("/upload.php").size() == 1);
        // Waits for the first upload to finish, so the export below starts from an idle logger
        // instead of overlapping it.
        await(() -> !((TULoggerImpl) logger).isExporting);

        // As after a database export while stopped: all logs go up.
        logger.w("LogUploadTest", "later");
        logger.exportAndClearLogs(true);
        await(() -> server.requests("/upload.php").size() == 2);
        List<StubServer.Request> uploads = server.requests("/upload.php");
        assertEquals("log", uploads.get(1).parameters().get("type"));
        assertEquals("TNATLogs", uploads.get(1).parameters().get("name"));
        File[] stored = new File(server.storeDir(), "log").listFiles();
        // StubServer keeps a file under log only for type "log" with a matching salt, and deletes
        // it otherwise. Two kept files therefore mean both salts checked out and the two uploads
        // used different file names.
        assertEquals(2, stored.length);
    }
}
