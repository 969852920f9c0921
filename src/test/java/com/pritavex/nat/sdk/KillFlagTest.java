/*
 * Drives the library through repeated full initialisations with a stored configuration it cannot
 * read, so each one logs an error, and checks the error limit. After two errors the library
 * started between them still runs; the third stops it and undoes initialisation; a fourth
 * initialisation leaves it uninitialised and start throws TUException. Each initialise call runs
 * the same steps: initialise in the foreground, deliver a passed key check, then settle the main
 * looper and queued writes.
 */
package com.pritavex.nat.sdk;

import android.app.Application;

import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.dsc.CPPSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pritavex.nat.sdk.RunningLibrary.KEY;
import static com.pritavex.nat.sdk.RunningLibrary.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** More errors in a day than the logger allows stop the library on this device for good. */
@RunWith(RobolectricTestRunner.class)
public class KillFlagTest {

    @Test
    public void aThirdErrorInADayStopsTheLibraryAndKeepsItFromInitialising() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Stubs.pointLibraryAt(app, Stubs.servers());
        // The stored configuration holds a value the library cannot read: each initialisation
        // logs one error.
        new CPPSharedPreferences(app).putLatestConfiguration("nat", "{\"default\": {\"exportFrequency\": \"daily\"}}");
        initialise(app);
        TNAT_SDK.start();
        initialise(app);
        assertTrue("two errors are allowed", TNAT_SDK.isRunning());

        // The third error crosses the limit, so running and initialised both turn false.
        initialise(app);
        assertFalse(TNAT_SDK.isRunning());
        assertFalse(TNAT_SDK.isInitialized());

        initialise(app);
        assertFalse("no initialisation after the kill flag", TNAT_SDK.isInitialized());
        assertThrows(TUException.class, TNAT_SDK::start);
    }

    private static void initialise(Application app) throws Exception {
        TNAT_SDK.initializeRunningInForeground(KEY, app);
        Stubs.deliverKeyCheckResult(app, KEY, true);
        settle();
    }
}
