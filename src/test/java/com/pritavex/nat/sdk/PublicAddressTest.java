/*
 * Switches on the public-IP check and the populator in the stored "tut" configuration, then
 * initialises the library behind a passed key check. It checks two paths. Preparing an object with
 * the location field yields the address the stub server answers with, and sends exactly one
 * augmentation request carrying it. A connectivity broadcast after the shadows report a connected
 * wifi network sends exactly one report whose query parameters carry that access point's BSSID and
 * SSID. The configuration is edited before initialising, so the library starts with both flags on.
 */
package com.pritavex.nat.sdk;

import static com.pritavex.nat.sdk.RunningLibrary.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.connection.TUConnectivityReceiver;
import com.pritavex.utilities.dsc.CPPSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * The public address from the public-IP stand-in, the location augmentation and the connection
 * report of a change to wifi, as the configuration turns them on.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAddressTest {

    @Test
    public void aPreparedObjectCarriesThePublicAddressAndAWifiChangeIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        CPPSharedPreferences stored = new CPPSharedPreferences(app);
        // The stored JSON is read, changed and written back, so every other key of "tut" keeps its
        // value and only these two flags are added or set.
        stored.putLatestConfiguration("tut", new JSONObject(stored.getLatestConfiguration("tut"))
                .put("tutCheckIP", true).put("tutEnablePopulator", true).toString());
        TNAT_SDK.initializeRunningInForeground("abc-def-ghi", app);
        Stubs.deliverKeyCheckResult(app, "abc-def-ghi", true);
        // Runs the main-looper work the key check queued, so initialisation has finished before an
        // object is prepared.
        shadowOf(Looper.getMainLooper()).idle();

        // A copy-on-write list lets the callback add from whatever thread it runs on while the
        // wait below reads it.
        List<String> addresses = new CopyOnWriteArrayList<>();
        TNAT_SDK.prepareTutelaObject(app, in -> addresses.add(String.valueOf(in.getIp())), TTObjectFieldFlags.TTObjectLocation);
        waitUntil("the public address", () -> addresses.contains("127.0.0.1"));
        List<StubServer.Request> augmented = server.requests("/rest/augment/30");
        // Exactly one augmentation request is expected, and its JSON body's
        // connection.deviceIPAddress must be the same address the prepared object carried.
        assertEquals(1, augmented.size());
        assertEquals("127.0.0.1", new JSONObject(augmented.get(0).body).getJSONObject("connection").getString("deviceIPAddress"));

        // The receiver TNAT_SDK.start sets up, without the tests it would queue ahead of the report.
        TUConnectivityReceiver.setUpConnectivityReceiver(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This first broadcast goes out while the shadow still reports its default network, and
        // idling processes it, so the later broadcast follows a known earlier state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // One connected wifi NetworkInfo serves as both the wifi entry and the active network, so
        // every connectivity query sees wifi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The BSSID and SSID set here are the values the report's query parameters must carry.
        WifiInfo access = ShadowWifiInfo.newInstance();
        shadowOf(access).setBSSID("02:00:00:00:00:01");
        shadowOf(access).setSSID("stand-in");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(access);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Exactly one report is awaited, and both checks below read the parameters of that first
        // request.
        waitUntil("the connection report", () -> server.requests("/prod/report").size() == 1);
        assertEquals("02:00:00:00:00:01", server.requests("/prod/report").get(0).parameters().get("bssid"));
        assertEquals("stand-in", server.requests("/prod/report").get(0).parameters().get("ssid"));
    }
}
