package com.pritavex.testsupport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.dsc.CPPSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers for a test JVM, and the settings that point the library at them.
 */
public final class Stubs {

    private static StubServer server;

    private Stubs() {
    }

    /** The stand-in servers, started once: UDP echo on the code's port 10050, HTTP on a free port. */
    public static synchronized StubServer servers() throws IOException {
        if (server == null) {
            File store = Files.createTempDirectory("stub-uploads").toFile();
            try {
                server = StubServer.start(10050, 0, store);
            } catch (BindException portTaken) {
                // Another test JVM echoes on 127.0.0.1:10050 and may end before this one: echo on
                // the code's port of a loopback address of this JVM's own (pointLibraryAt names it).
                for (int host = 1; server == null; host++) {
                    try {
                        server = StubServer.start(InetAddress.getByName("127.0.1." + host), 10050, 0, store);
                    } catch (BindException taken) {
                        if (host == 254) {
                            throw taken;
                        }
                    }
                }
            }
        }
        return server;
    }

    /**
     * Stores the configuration ("tut") and the QoS preferences that the library reads its server
     * addresses from, all pointing at the stand-ins.
     */
    public static void pointLibraryAt(Context context, StubServer server) throws JSONException {
        JSONObject tut = new JSONObject()
                .put("tutDeploymentCheckUrl", server.url("/tokenCheck.php"))
                .put("tutRegistrationUrl", server.url("/register.php"))
                .put("tutExportLogServerUrl", server.url("/upload.php"))
                .put("tutLogDefaultLoggingUrl", server.url("/upload.php"))
                .put("tutCheckIPUrl", server.url("/checkip.php"))
                .put("tutConnectionChangeReportingUrl", server.url("/prod/report"))
                .put("tutPushServerBaseUrl", server.url("/"))
                .put("tutPopulatorUrl", server.url("/rest/augment/"));
        new CPPSharedPreferences(context).putLatestConfiguration("tut", tut.toString());
        TUConfiguration.setValueFromPreferenceKey(context, "ServerResponseURL", server.udpHost());
        TUConfiguration.setValueFromPreferenceKey(context, "DownloadURL", server.url("/download/testfile"));
        TUConfiguration.setValueFromPreferenceKey(context, "UploadURL", server.url("/uploadfile"));
    }

    /**
     * Delivers a deployment-key check's outcome to the library's receiver at once, as
     * TURegistration.sendDKValidationCompleteBroadcast does when its check ends: tests begin right
     * behind the check.
     */
    public static void deliverKeyCheckResult(Application application, String deploymentKey, boolean success) {
        TUInitialization_Object result = new TUInitialization_Object(application, deploymentKey, null, false, true, true, null);
        result.setWasSuccessFull(success);
        Intent intent = new Intent(TUSDKCallbacks.getDKValidationCompleteAction())
                .putExtra(TUSDKCallbacks.getDKValidationSuccessExtra(), result);
        LocalBroadcastManager.getInstance(application).sendBroadcastSync(intent);
    }

    /**
     * Runs the main looper's work (AsyncTask results, local broadcasts) until the condition holds,
     * for at most 20 s; the caller then asserts what it expects.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
