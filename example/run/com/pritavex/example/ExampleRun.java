/*
 * Runs the example app once under Robolectric. The class setup starts a StubServer and publishes
 * its base URL in the example.servers system property. The test builds ExampleActivity and pumps
 * the main looper until the Application has collected two reports or a minute has passed. It then
 * prints the requests the server recorded on the registration and token-check paths, plus the
 * matching library log lines. The final assertion checks only how many reports arrived.
 */
package com.pritavex.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Runs the example app under Robolectric with the stand-in servers (stubs/) started here, waits
 * for what the library reports to both entry points, and prints it with what the licence
 * stand-in was asked and the key check's error codes from the library's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    /**
     * Set by startServers and shared by the test and the teardown.
     */
    private static StubServer servers;

    @BeforeClass
    public static void startServers() throws Exception {
        // Before the Application starts: it reads the servers' address when it is created.
        servers = StubServer.start(0, 0, Files.createTempDirectory("example-uploads").toFile());
        // ExampleApplication reads this property into a static field only once, when its statics
        // are first initialised, so it must be set before that class is used.
        System.setProperty("example.servers", servers.url(""));
        System.out.println("Stand-in servers on " + servers.url(""));
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Test
    public void run() throws Exception {
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        // setup() moves the Activity through creation and resume, so its onCreate runs here and
        // starts the wrapper's initialization.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // The loop stops at whichever comes first: two reports, or 60 000 ms.
        long deadline = System.currentTimeMillis() + 60_000;
        while (app.reports.size() < 2 && System.currentTimeMillis() < deadline) {
            // Runs what has been posted to the main looper, such as the local broadcast behind one
            // report; the sleep gives worker threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("The licence stand-in (it answers every request 403 \"fail\") was asked:");
        for (String path : new String[] {"/register.php", "/tokenCheck.php"}) {
            System.out.println("  " + path + ": " + servers.requests(path).size() + " request(s)");
            for (StubServer.Request request : servers.requests(path)) {
                System.out.println("    " + request.method + " " + request.parameters());
            }
        }
        System.out.println("The library's log of its key checks:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("TURegistration") || item.tag.equals("Registration Error")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        // An empty request list on a path is taken to mean the key never got that far, which
        // decides the wording.
        System.out.println("So: TNAT_SDK's deployment key " + (servers.requests("/tokenCheck.php").isEmpty()
                ? "never reached tokenCheck.php: the offline format check refused it"
                : "was refused by tokenCheck.php") + "; the Unity wrapper's API key "
                + (servers.requests("/register.php").isEmpty() ? "never reached register.php" : "was refused by register.php") + ".");
        // Passes on the count alone, so two refusals still make a passing run.
        assertEquals("both entry points report an outcome within a minute", 2, app.reports.size());
    }
}
