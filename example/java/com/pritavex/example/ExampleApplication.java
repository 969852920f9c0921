package com.pritavex.example;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.dsc.CPPSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host app: points the library at its servers, starts it with the app's deployment key and
 * prints what the library reports.
 */
public class ExampleApplication extends Application {

    /** The key the host was given; a placeholder here, so the library's key check refuses it. */
    static final String DEPLOYMENT_KEY = "YOUR_DEPLOYMENT_KEY";

    /** Where the servers listen: the run command starts the stand-ins and passes their address. */
    static final String SERVERS = System.getProperty("example.servers", "http://127.0.0.1:8089");

    /** What came back, in order. */
    final List<String> reports = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            storeServerSettings();
        } catch (JSONException e) {
            report("could not store the server settings: " + e);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                report("TNAT_SDK initialization complete: success="
                        + intent.getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), false));
            }
        }, new IntentFilter(TNAT_SDK.getInitializationCompleteAction()));
        try {
            TNAT_SDK.initializeRunningInForeground(DEPLOYMENT_KEY, this);
        } catch (TUException e) {
            report("TNAT_SDK.initializeRunningInForeground threw: " + e.getMessage());
        }
    }

    /** The stored configuration ("tut") the library reads its server addresses from. */
    private void storeServerSettings() throws JSONException {
        JSONObject tut = new JSONObject()
                .put("tutDeploymentCheckUrl", SERVERS + "/tokenCheck.php")
                .put("tutRegistrationUrl", SERVERS + "/register.php")
                .put("tutExportLogServerUrl", SERVERS + "/upload.php")
                .put("tutLogDefaultLoggingUrl", SERVERS + "/upload.php")
                .put("tutCheckIPUrl", SERVERS + "/checkip.php")
                .put("tutConnectionChangeReportingUrl", SERVERS + "/prod/report")
                .put("tutPushServerBaseUrl", SERVERS + "/")
                .put("tutPopulatorUrl", SERVERS + "/rest/augment/");
        new CPPSharedPreferences(this).putLatestConfiguration("tut", tut.toString());
    }

    void report(String line) {
        System.out.println(line);
        reports.add(line);
    }
}
