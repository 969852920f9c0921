/*
 * Checks TUConnectivityReceiver's local connectivity-changed broadcasts. Each network change the
 * platform reports becomes one broadcast carrying the connection type and the time in seconds; a
 * repeat of the same state sends nothing, and nothing arrives after the receiver is removed. Each
 * change sets the network state through Robolectric's shadows, sends Android's connectivity
 * broadcast, and then idles the main looper. Further tests cover a CDMA signal read in dBm, an
 * empty TAC when no device id is set, and a report whose SSID with an accent and an ampersand
 * reaches the stub server unchanged.
 */
package com.pritavex.utilities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TU_PhoneStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TUConnectivityReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in listen; the assertions read its size and its last
     * entry.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /** Sets what the platform reports (null: no network), then delivers Android's broadcast. */
    private void networkChangesTo(NetworkInfo active, String bssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        // With no active network, the wifi slot still reports a disconnected wifi network rather
        // than being left as it was.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, active != null ? active
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // EXTRA_NO_CONNECTIVITY is true exactly when no active network is set.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, active == null));
        // Runs the queued receivers, so the library's local broadcast is recorded before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the count first, then that the newest broadcast carries the type's number (-99 if the
     * extra is missing) and a time between notBefore and now.
     */
    private void assertLastBroadcast(int count, TUConnectivityState type, long notBefore) {
        assertEquals(count, broadcasts.size());
        Intent last = broadcasts.get(count - 1);
        assertEquals(type.getRepNumber(), last.getIntExtra(TUSDKCallbacks.getConnectivityChangedType_Extra(), -99));
        long seconds = last.getLongExtra(TUSDKCallbacks.getConnectivityChangedTime_Extra(), 0);
        // Both bounds are whole seconds, and start is also truncated by integer division, so a
        // broadcast in the same second passes.
        assertTrue(seconds >= notBefore && seconds <= System.currentTimeMillis() / 1000);
    }

    private void listen() throws Exception {
        Stubs.pointLibraryAt(app, Stubs.servers());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(TUSDKCallbacks.getConnectivityChanged_Action()));
    }

    @Test
    public void aNetworkChangeIsBroadcastLocallyWithItsTypeAndTimeInSeconds() throws Exception {
        listen();
        long start = System.currentTimeMillis() / 1000;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);

        // Called twice; a single broadcast for the first change shows that the second call did not
        // add another receiver.
        TUConnectivityReceiver.setUpConnectivityReceiver(app);
        TUConnectivityReceiver.setUpConnectivityReceiver(app);
        networkChangesTo(wifi, "00:11:22:33:44:55");
        assertLastBroadcast(1, TUConnectivityState.Wifi, start);

        // A new BSSID on the same wifi network counts as a change.
        networkChangesTo(wifi, "00:11:22:33:44:66");
        assertLastBroadcast(2, TUConnectivityState.Wifi, start);
        // The same access point again is no change.
        networkChangesTo(wifi, "00:11:22:33:44:66");
        assertEquals(2, broadcasts.size());

        // Switching from wifi to mobile counts as a change without any BSSID.
        networkChangesTo(mobile, null);
        assertLastBroadcast(3, TUConnectivityState.Mobile, start);
        // Losing the network broadcasts None, and a second loss in a row is not a change.
        networkChangesTo(null, null);
        assertLastBroadcast(4, TUConnectivityState.None, start);
        networkChangesTo(null, null);
        assertEquals(4, broadcasts.size());

        // After removal, even a real change to wifi broadcasts nothing.
        TUConnectivityReceiver.removeConnectivityReceiver(app);
        networkChangesTo(wifi, "00:11:22:33:44:55");
        assertEquals(4, broadcasts.size());
    }

    @Test
    public void aChangeToCellularIsBroadcastWhenNoCellLocationIsKnown() throws Exception {
        listen();
        // Fine location is granted but no cell location is set, and the switch to mobile must
        // still be broadcast.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long start = System.currentTimeMillis() / 1000;
        TUConnectivityReceiver.setUpConnectivityReceiver(app);
        networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED), "00:11:22:33:44:77");
        networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED), null);
        assertLastBroadcast(2, TUConnectivityState.Mobile, start);
        TUConnectivityReceiver.removeConnectivityReceiver(app);
    }

    @Test
    public void aCdmaSignalIsReportedInDbm() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With no cell info available, the RSSI has to come from the signal-strength callback
        // below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(null);
        // Only the CDMA part carries a value, -85 dBm; every other technology is
        // default-constructed, and the expected RSSI is that -85.
        new TU_PhoneStateListener().onSignalStrengthsChanged(new SignalStrength(new CellSignalStrengthCdma(-85, -90, -120, -1, -1),
                new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        assertEquals(-85, TUConnectionInformation.getDeviceRssi(app));
    }

    @Test
    public void theTacIsEmptyWithoutADeviceId() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is granted but no device id is set, and the result must be an empty
        // string, not null.
        assertEquals("", TUConnectionInformation.getDeviceTac(app));
    }

    @Test
    public void aReportCarriesAnSsidWithAnAccentAndAnAmpersandWhole() throws Exception {
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        // The reporter runs on its own thread, and join waits until its run returns before the
        // stub's log is read.
        Thread report = new Thread(new TUConnectionDetailsReporter("02:00:00:00:00:02", "Caf\u00e9 & Bar", app));
        report.start();
        report.join();
        List<StubServer.Request> reports = server.requests("/prod/report");
        // Reads the newest /prod/report request because the shared server may hold earlier ones;
        // "é" and "&" must arrive unchanged in the ssid parameter.
        assertEquals("Caf\u00e9 & Bar", reports.get(reports.size() - 1).parameters().get("ssid"));
    }
}
