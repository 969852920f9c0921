package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.pritavex.testsupport.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TNAT_SDK_BackgroundCheckTest {

    @Test
    public void comingBackToTheForegroundChecksTheKeyAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Stubs.pointLibraryAt(app, Stubs.servers());
        List<Boolean> reported = RunningLibrary.initializationReports(app, false);
        TNAT_SDK.initializeRunningInForeground("abc-def-ghi", app);
        Stubs.deliverKeyCheckResult(app, "abc-def-ghi", true);
        shadowOf(Looper.getMainLooper()).idle();
        TNAT_SDK.start();
        // A passed check leaves its key with the library (here the check was skipped, not passed).
        TNAT_INTERNAL_Globals.setDeploymentToken("abc-def-ghi");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        activity.pause().stop();
        assertTrue(TNAT_SDK_BackgroundCheck.isAppinBackgroundFlagSet());
        activity.start();
        // Back in the foreground the library checks its key again; the format check refuses the
        // test key, after two retries, and the library stops.
        Stubs.idleUntil(() -> reported.size() >= 2);
        assertEquals(List.of(true, false), reported);
        assertFalse(TNAT_SDK.isRunning());
        assertFalse(TNAT_SDK.isInitialized());
    }
}
