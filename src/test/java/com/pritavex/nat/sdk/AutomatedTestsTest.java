package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.nat.sdk.TNAT_SDK_NetworkFilter.NetworkFilterTag;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.dsc.CPPSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.pritavex.nat.sdk.RunningLibrary.deviceAt;
import static com.pritavex.nat.sdk.RunningLibrary.qosRows;
import static com.pritavex.nat.sdk.RunningLibrary.rows;
import static com.pritavex.nat.sdk.RunningLibrary.settle;
import static com.pritavex.nat.sdk.RunningLibrary.waitUntil;
import static com.pritavex.nat.sdk.TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange;
import static com.pritavex.nat.sdk.TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange;
import static com.pritavex.nat.sdk.TNAT_SDK_TEST_TRIGGER_ENUM.OnStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests the library runs on its own: on start, on a connectivity or location change. */
@RunWith(RobolectricTestRunner.class)
public class AutomatedTestsTest {

    @Test
    public void testsRunOnStartAndOnTheChangesTheSettingsName() throws Exception {
        Application app = RunningLibrary.initialised();
        TNAT_SDK.enableQoSTestOnLocationChange(false);
        TNAT_SDK.start();
        // Android hands a newly registered receiver the current network (a sticky broadcast).
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        waitUntil("the passive test on start", () -> qosRows(OnStart).size() == 1);

        deviceAt(app, 45.5, -73.6);
        connectTo(app, ConnectivityManager.TYPE_WIFI);
        waitUntil("the test on the change to wifi", () -> qosRows(ConnectionChange).size() == 1);
        assertTrue(qosRows(ConnectionChange).get(0).get("Q6").startsWith("[45.5,-73.6,"));
        assertEquals("no test on a location change with its setting off", 0, qosRows(LocationChange).size());

        TNAT_SDK.enableQoSTestOnConnectivityChange(false);
        TNAT_SDK.start();
        connectTo(app, ConnectivityManager.TYPE_MOBILE);
        waitUntil("the connection row of the change to mobile", () -> lastConnectionType() == TUConnectivityState.Mobile.getRepNumber());
        assertEquals("no test on a connectivity change with its setting off", 1, qosRows(ConnectionChange).size());

        // Passive mode off: the test on start is an active one, queued for the QoS servers. The
        // stand-in licence check stores no key expiry, so the queued test stops at the key
        // re-check (TNAT_DB_InsertDataHelper.checkDKTimeisExpired) and asks for one.
        List<TUInitialization_Object> keyRechecks = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TUInitialization_Object check = (TUInitialization_Object) intent.getSerializableExtra(TUSDKCallbacks.getDKValidationSuccessExtra());
                if (!check.isFromCreate()) {
                    keyRechecks.add(check);
                }
            }
        }, new IntentFilter(TUSDKCallbacks.getDKValidationCompleteAction()));
        int passiveTestsOnStart = qosRows(OnStart).size();
        TNAT_SDK.enablePassiveMode(false);
        TNAT_SDK.start();
        waitUntil("the key re-check of the queued test", () -> !keyRechecks.isEmpty());
        assertFalse(keyRechecks.get(0).wasSuccessFull());
        assertEquals("no passive test with passive mode off", passiveTestsOnStart, qosRows(OnStart).size());
        TNAT_SDK.stop();
    }

    @Test
    public void periodicFrequenciesBelowTheirMinimumsAreRefused() {
        // The documented minimums: 30 s between server response tests, 120 s between throughput tests.
        assertThrows(TUException.class, () -> TNAT_SDK.setPeriodicServerResponseTestFrequency(29));
        assertThrows(TUException.class, () -> TNAT_SDK.setPeriodicThroughputTestFrequency(119));
    }

    @Test
    public void testsOverCellularStopOnceTheMonthlyQuotaIsUsedUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new CPPSharedPreferences(app).putLatestConfiguration("tut", new JSONObject().put("tutMonthlyCellularQuota", 20000).toString());
        int testsInQuota = 0;
        while (TNAT_SDK_MonthlyCellQuota.adjustMonthlyQuotaForSRTest(app)) {
            testsInQuota++;
            assertTrue(testsInQuota < 20000);
        }
        assertTrue(testsInQuota > 0);
        connectTo(app, ConnectivityManager.TYPE_WIFI);
        assertTrue("tests over wifi are not counted", TNAT_SDK_MonthlyCellQuota.adjustMonthlyQuotaForSRTest(app));
    }

    /** An app's filter condition: the network is fit for tests, or not. */
    static class Fit extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }
    }

    static class Unfit extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return false;
        }
    }

    /** The filter check's answers with the condition registered as a network filter. */
    private static List<Boolean> filterChecks(AsyncTask<Void, Void, Boolean> condition, int times) throws Exception {
        TNAT_SDK_NetworkFilter.NetworkFilterObject filter = new TNAT_SDK_NetworkFilter().new NetworkFilterObject(NetworkFilterTag.NetworkTag, condition);
        TNAT_SDK_NetworkFilter.addFilter(filter);
        List<Boolean> answers = new ArrayList<>();
        try {
            for (int i = 0; i < times; i++) {
                answers.add(TNAT_SDK_NetworkFilter.fullFilterTests(RuntimeEnvironment.getApplication(), NetworkFilterTag.ResponseTAG));
            }
        } finally {
            TNAT_SDK_NetworkFilter.removeFilter(filter);
        }
        return answers;
    }

    @Test
    public void aRegisteredFilterIsCheckedOnEveryCall() throws Exception {
        assertEquals(List.of(true, true), filterChecks(new Fit(), 2));
    }

    @Test
    public void aFilterWhoseConditionFailsStopsTheTests() throws Exception {
        assertEquals(List.of(false), filterChecks(new Unfit(), 1));
    }

    /** The device moves to this network: Android reports it in a later second than the last change. */
    private static void connectTo(Application app, int type) throws InterruptedException {
        int other = type == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(type, network);
        shadowOf(connectivity).setNetworkInfo(other, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, other, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(new WifiInfo.Builder().setBssid("00:11:22:33:44:55").build());
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(10);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    private static int lastConnectionType() throws Exception {
        List<Map<String, String>> connections = rows(TNAT_SDK.getConnectionDataAsCursor());
        return Integer.parseInt(connections.get(connections.size() - 1).get("C0"));
    }
}
