/*
 * Exercises the public TNAT_SDK API against one shared library. library() initialises it once
 * behind a passed key check, turns exports off, and starts it again if an earlier test stopped it,
 * so each test begins with a running library. The tests cover start and stop rows and listeners,
 * setting ranges and defaults, and reading each table as a cursor, a string array, a count and a
 * page. They also cover null reads when tables are missing, cursor closing in internal reads,
 * connection getters, a manual latency test, prepared objects and application-performance rows. A
 * TrafficStats shadow makes per-app byte counters grow on every read.
 */
package com.pritavex.nat.sdk;

import static com.pritavex.nat.sdk.RunningLibrary.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pritavex.nat.applicationperformance.TAPContentStatus;
import com.pritavex.nat.applicationperformance.TAPTransferType;
import com.pritavex.nat.applicationperformance.TNAT_AppPerformanceImpl;
import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TU_PhoneStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTrafficStats;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-facing API, each job through TNAT_SDK right behind the deployment-key check. The library
 * keeps its state in static fields, so the tests of this class share one initialised library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TNAT_SDKTest.AppTraffic.class)
public class TNAT_SDKTest {

    /**
     * Set only by the library() call that initialises, so later tests see the reports from that
     * single initialisation.
     */
    private static List<Boolean> initializationReports;

    /** Per-app traffic, which Robolectric does not count: every app sends and receives as it is asked. */
    @Implements(TrafficStats.class)
    public static class AppTraffic extends ShadowTrafficStats {
        /**
         * One counter is shared by send and receive, so every read of either returns more than the
         * read before: a send read adds 1000 and a receive read adds 2000. Starting from 0, a send
         * read then a receive read return 1000 then 3000. Both methods are static synchronized on
         * the same class, so concurrent reads cannot lose an increment.
         */
        private static long bytes;

        @Implementation
        protected static synchronized long getUidTxBytes(int uid) {
            return bytes += 1000;
        }

        @Implementation
        protected static synchronized long getUidRxBytes(int uid) {
            return bytes += 2000;
        }
    }

    /** The library, initialised right behind a passed key check and running; its context. */
    private static Context library() throws Exception {
        // Granted on every call, not only when initialising, so each test runs with location and
        // wifi-state permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        if (!TNAT_SDK.isInitialized()) {
            Application app = RuntimeEnvironment.getApplication();
            Stubs.pointLibraryAt(app, Stubs.servers());
            // Registered before initialising so the completion broadcast is caught; a broadcast
            // missing the extra would count as false.
            initializationReports = RunningLibrary.initializationReports(app, false);
            TNAT_SDK.initializeRunningInForeground(RunningLibrary.KEY, RuntimeEnvironment.getApplication());
            Stubs.deliverKeyCheckResult(RuntimeEnvironment.getApplication(), RunningLibrary.KEY, true);
            // Runs the main-looper work queued by the key check, so initialisation is complete
            // when library() returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No export: it would empty the tables under the tests (exports are tested on their own).
        TNAT_SDK.enableExportOverCellular(false);
        TNAT_SDK.enableExportOverWiFi(false);
        // A test may leave the library stopped, so start runs only when it is not running, and
        // every test begins with a running library.
        if (!TNAT_SDK.isRunning()) {
            TNAT_SDK.start();
        }
        // The library's own context, read from its globals, which the tests use for system
        // services and broadcasts.
        return TNAT_INTERNAL_Globals.getContext();
    }

    @Test
    public void aKeyCheckPassedRightBehindTheCheckCompletesInitialization() throws Exception {
        library();
        // Exactly one report, and it is true, from the single initialisation all tests share.
        assertEquals(List.of(true), initializationReports);
        assertTrue(TNAT_SDK.isInitialized());
    }

    @Test
    public void startWritesConnectionAndDeviceRowsAndStopEndsRunning() throws Exception {
        library();
        TNAT_SDK.stop();
        assertFalse(TNAT_SDK.isRunning());
        // Counted while stopped, so the row the next start writes shows up as exactly one more.
        int connections = TNAT_SDK.getConnectionDataCount();

        TNAT_SDK.start();
        assertTrue(TNAT_SDK.isRunning());
        // The connection row is already counted when start returns, so it is checked at once; the
        // device row comes later and is awaited.
        assertEquals(connections + 1, TNAT_SDK.getConnectionDataCount());
        // The wait needs exactly one device row, so repeated starts across the tests must not add
        // a second one.
        waitUntil("the device row", () -> TNAT_SDK.getDeviceDataAsStringArray().length == 1);

        TNAT_SDK.stop();
        assertFalse(TNAT_SDK.isRunning());
    }

    @Test
    public void stopEndsTheSignalStrengthUpdatesThatStartBegan() throws Exception {
        Context context = library();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow hands this instance to registered listeners, and while running the library
        // must report that same instance.
        SignalStrength whileRunning = new SignalStrength();
        shadowOf(telephony).setSignalStrength(whileRunning);
        assertSame(whileRunning, TU_PhoneStateListener.getCellularSignalStrength());

        TNAT_SDK.stop();
        SignalStrength afterStop = new SignalStrength();
        shadowOf(telephony).setSignalStrength(afterStop);
        // After stop, the new instance must not reach the library, which shows its listener no
        // longer receives updates.
        assertNotSame(afterStop, TU_PhoneStateListener.getCellularSignalStrength());
    }

    @Test
    public void settingsKeepTheirValuesRefuseOutOfRangeOnesAndResetToTheDefaults() throws Exception {
        library();
        // Expected defaults in switches() order; for example, the seventh (throughput test over
        // cellular) and the tenth and eleventh (wifi scans and app data usage) default to false.
        boolean[] defaults = {true, true, true, true, true, true, false, true, true, false, false, true, true};
        // library() turned the two export switches off; the rest are turned here.
        TNAT_SDK.enablePassiveMode(false);
        TNAT_SDK.enablePeriodicServerResponseTest(false);
        TNAT_SDK.enablePeriodicThroughputTest(false);
        TNAT_SDK.enableQoSTestOnConnectivityChange(false);
        TNAT_SDK.enableQoSTestOnLocationChange(false);
        TNAT_SDK.enableServerResponseTestOverCellular(false);
        TNAT_SDK.enableThroughputTestOverCellular(true);
        TNAT_SDK.enableCollectingWifiScans(true);
        TNAT_SDK.enableCollectingAppDataUsage(true);
        TNAT_SDK.enableDynamicConfiguration(false);
        TNAT_SDK.setPeriodicExportFrequency(0);
        // Every switch is now the opposite of its default; a periodic export frequency of 0 is
        // what turns the last one, periodic export, off.
        assertArrayEquals(new boolean[] {false, false, false, false, false, false, true, false, false, true, true, false, false}, switches());

        // Each limit moved one step past its bound must throw TUException, and so must a 4 MiB
        // soft limit and a 17 MiB hard limit.
        assertRefused(() -> TNAT_SDK.setPeriodicServerResponseTestFrequency(TNAT_SDK.getMinServerResponseTestFrequency() - 1));
        assertRefused(() -> TNAT_SDK.setPeriodicThroughputTestFrequency(TNAT_SDK.getMinPeriodicThroughputTestFrequency() - 1));
        assertRefused(() -> TNAT_SDK.setNumberOfServerResponseTestPackets(TNAT_SDK.getMaximumNumberOfPackets() + 1));
        assertRefused(() -> TNAT_SDK.setServerResponseTestPacketSize(TNAT_SDK.getMaximumServerResponseTestPacketSize() + 1));
        assertRefused(() -> TNAT_SDK.setServerResponseTestTimeOut(TNAT_SDK.getMinimumServerResponseTimeOut() - 1));
        assertRefused(() -> TNAT_SDK.setThroughputTestDownloadTimeOut(TNAT_SDK.getMinimumThroughputTestDownloadTimeout() - 1));
        assertRefused(() -> TNAT_SDK.setThroughputTestUploadTimeOut(TNAT_SDK.getMinimumThroughputTestUploadTimeout() - 1));
        assertRefused(() -> TNAT_SDK.setSoftFileSizeLimitation(4 * 1024 * 1024L));
        assertRefused(() -> TNAT_SDK.setHardFileSizeLimitation(17 * 1024 * 1024L));
        // Values exactly at each limit are taken, and timeouts one past their minimum, so the
        // readback below can tell them from the defaults.
        TNAT_SDK.setPeriodicServerResponseTestFrequency(TNAT_SDK.getMinServerResponseTestFrequency());
        TNAT_SDK.setPeriodicThroughputTestFrequency(TNAT_SDK.getMinPeriodicThroughputTestFrequency());
        TNAT_SDK.setNumberOfServerResponseTestPackets(TNAT_SDK.getMaximumNumberOfPackets());
        TNAT_SDK.setServerResponseTestPacketSize(TNAT_SDK.getMaximumServerResponseTestPacketSize());
        TNAT_SDK.setServerResponseTestTimeOut(TNAT_SDK.getMinimumServerResponseTimeOut() + 1);
        TNAT_SDK.setThroughputTestDownloadTimeOut(TNAT_SDK.getMinimumThroughputTestDownloadTimeout() + 1);
        TNAT_SDK.setThroughputTestUploadTimeOut(TNAT_SDK.getMinimumThroughputTestUploadTimeout() + 1);
        TNAT_SDK.setThroughputTestSize(TNAT_SDK.TNAT_TestSize.LARGE_TEST);
        // The hard limit is raised to 16 MiB before the soft limit is set to 10 MiB; with the soft
        // limit at 10 MiB, a 9 MiB hard limit is then refused.
        TNAT_SDK.setHardFileSizeLimitation(16 * 1024 * 1024L);
        TNAT_SDK.setSoftFileSizeLimitation(10 * 1024 * 1024L);
        assertRefused(() -> TNAT_SDK.setHardFileSizeLimitation(9 * 1024 * 1024L));
        TNAT_SDK.setLocationUpdateDistance(50);
        TNAT_SDK.setLocationUpdateTime(40);
        TNAT_SDK.setLocationRequestType(TNAT_SDK.TTNATLocationRequestType.PRIORITY_HIGH_ACCURACY);
        // Read back in values() order: the export frequency is still the 0 set earlier, and
        // distance and time come back as long values.
        assertArrayEquals(new Object[] {TNAT_SDK.getMinServerResponseTestFrequency(), TNAT_SDK.getMinPeriodicThroughputTestFrequency(), 0,
                TNAT_SDK.getMaximumNumberOfPackets(), TNAT_SDK.getMaximumServerResponseTestPacketSize(), TNAT_SDK.getMinimumServerResponseTimeOut() + 1,
                TNAT_SDK.getMinimumThroughputTestDownloadTimeout() + 1, TNAT_SDK.getMinimumThroughputTestUploadTimeout() + 1, TNAT_SDK.TNAT_TestSize.LARGE_TEST,
                10 * 1024 * 1024L, 16 * 1024 * 1024L, 50L, 40L, TNAT_SDK.TTNATLocationRequestType.PRIORITY_HIGH_ACCURACY}, values());

        // The reset turns every switch back to its default, including the two export switches.
        TNAT_SDK.resetNATSettingsToDefaultValues();
        assertArrayEquals(defaults, switches());
        // library() runs again to turn the exports back off after the reset turned them on, before
        // the values are compared.
        library();
        // The defaults after reset: server response frequency 60, throughput 300, export 1440, the
        // minimum packet count and size, the minimum timeouts, a small test, 5 MiB soft and 8 MiB
        // hard limits, distance 30, time 20, and balanced power accuracy.
        assertArrayEquals(new Object[] {60, 300, 1440, TNAT_SDK.getMinimumNumberOfPackets(), TNAT_SDK.getMinimumServerResponseTestPacketSize(),
                TNAT_SDK.getMinimumServerResponseTimeOut(), TNAT_SDK.getMinimumThroughputTestDownloadTimeout(), TNAT_SDK.getMinimumThroughputTestUploadTimeout(),
                TNAT_SDK.TNAT_TestSize.SMALL_TEST, 5 * 1024 * 1024L, 8 * 1024 * 1024L, 30L, 20L,
                TNAT_SDK.TTNATLocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY}, values());
    }

    /**
     * The order here must match the expected boolean arrays above, element for element; values()
     * is matched the same way.
     */
    private static boolean[] switches() {
        return new boolean[] {TNAT_SDK.isPassiveModeEnabled(), TNAT_SDK.isPeriodicServerResponseTestEnabled(), TNAT_SDK.isPeriodicThroughputTestEnabled(),
                TNAT_SDK.isQoSTestOnConnectivityChangeEnabled(), TNAT_SDK.isQoSTestOnLocationChange(), TNAT_SDK.isServerResponseTestOverCellularEnabled(),
                TNAT_SDK.isThroughputTestOverCellularEnabled(), TNAT_SDK.isExportingOnCellular(), TNAT_SDK.isExportingOnWiFi(), TNAT_SDK.isCollectingWifiScans(),
                TNAT_SDK.isCollectingAppDataUsage(), TNAT_SDK.isDynamicConfigurationEnabled(), TNAT_SDK.isPeriodicExportEnabled()};
    }

    private static Object[] values() {
        return new Object[] {TNAT_SDK.getServerResponseTestFrequency(), TNAT_SDK.getPeriodicThroughputTestFrequency(), TNAT_SDK.getPeriodicExportFrequency(),
                TNAT_SDK.getNumberOfServerResponseTestPackets(), TNAT_SDK.getServerResponseTestPacketSize(), TNAT_SDK.getServerResponseTestTimeOut(),
                TNAT_SDK.getThroughputTestDownloadTimeOut(), TNAT_SDK.getThroughputTestUploadTimeOut(), TNAT_SDK.getThroughputTestSize(),
                TNAT_SDK.getSoftFileSizeLimitation(), TNAT_SDK.getHardFileSizeLimitation(), TNAT_SDK.getLocationUpdateDistance(),
                TNAT_SDK.getLocationUpdateTime(), TNAT_SDK.getLocationRequestType()};
    }

    /**
     * A setter that may throw the checked TUException, so lambdas can hand such calls to
     * assertRefused.
     */
    private interface Setting {
        void set() throws TUException;
    }

    /**
     * Passes only when the setter throws TUException; an unchecked exception propagates and fails
     * the test as an error.
     */
    private static void assertRefused(Setting setting) {
        try {
            setting.set();
            fail("an out-of-range value was taken");
        } catch (TUException expected) {
        }
    }

    @Test
    public void eachTableReadsBackTheRowsTheLibraryCollected() throws Exception {
        Context context = library();
        // Both collectors are switched on and then start is called, so collection runs with them
        // on.
        TNAT_SDK.enableCollectingWifiScans(true);
        TNAT_SDK.enableCollectingAppDataUsage(true);
        TNAT_SDK.start();
        // A local location-changed broadcast carrying the double array extra the library reads.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(TUSDKCallbacks.getLocationChangedAction())
                .putExtra(TUSDKCallbacks.getLocationChangedExtra(), new double[] {45.5, -73.6, 30, 5, 3}));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Two scan results on different frequencies; the wait below resends the scan-results
        // broadcast on every poll, since the listener takes scans only at intervals, until two
        // wifi rows exist.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(scan("aa:bb:cc:dd:ee:02", 5180, -70), scan("aa:bb:cc:dd:ee:01", 2412, -60))));
        // The wifi listener takes one scan in 10 s, counted from when the library was loaded.
        waitUntil("wifi rows", () -> {
            context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return TNAT_SDK.getWifiDataCount() >= 2;
        });
        waitUntil("app data usage rows", () -> TNAT_SDK.getApplicationDataUsageCount() > 0);
        // Collection stops before reading, so the counts cannot grow between the count, cursor and
        // array reads compared below.
        TNAT_SDK.enableCollectingWifiScans(false);
        TNAT_SDK.enableCollectingAppDataUsage(false);

        assertReadable(TNAT_SDK.getConnectionDataAsCursor(), TNAT_SDK.getConnectionDataAsStringArray(), TNAT_SDK.getConnectionDataCount(),
                TNAT_SDK.getConnectionColumnHeaders());
        assertReadable(TNAT_SDK.getQoSDataAsCursor(), TNAT_SDK.getQoSDataAsStringArray(), TNAT_SDK.getQoSDataCount(), TNAT_SDK.getQoSColumnHeaders());
        assertReadable(TNAT_SDK.getWifiDataAsCursor(), TNAT_SDK.getWifiVisibilityDataAsStringArray(), TNAT_SDK.getWifiDataCount(),
                TNAT_SDK.getWifiVisibilityColumnHeaders());
        assertReadable(TNAT_SDK.getApplicationDataUsageAsCursor(), TNAT_SDK.getApplicationDataUsageAsStringArray(), TNAT_SDK.getApplicationDataUsageCount(),
                TNAT_SDK.getApplicationDataUsageColumnHeaders());
        // The device table is checked against exactly one row.
        assertReadable(TNAT_SDK.getDeviceDataAsCursor(), TNAT_SDK.getDeviceDataAsStringArray(), 1, TNAT_SDK.getDeviceColumnHeaders());

        // A page: rowLimit rows from offset on.
        assertPage(TNAT_SDK.getConnectionDataAsCursor(1, 1), 2);
        // Offset 1 with limit 1 must give one row, the second, whose _id is 2.
        assertPage(TNAT_SDK.getQoSDataAsCursor(1, 1), 2);
        assertPage(TNAT_SDK.getWifiDataAsCursor(1, 1), 2);
        int usage = TNAT_SDK.getApplicationDataUsageCount();
        // The last page: offset count minus 1 with limit 5 still yields one row, whose _id equals
        // the count.
        assertPage(TNAT_SDK.getApplicationDataUsageAsCursor(usage - 1, 5), usage);
    }

    private static ScanResult scan(String bssid, int frequency, int level) {
        // Every result has SSID "lab" and WPA2 capabilities; the BSSID, level and frequency vary
        // per call.
        return ShadowScanResult.newInstance("lab", bssid, "[WPA2]", level, frequency);
    }

    /**
     * Checks that the four reads agree: the cursor holds count rows with exactly the header
     * columns, and the array holds count rows. The array's first row must have one field per
     * header. The cursor is closed here.
     */
    private static void assertReadable(Cursor all, String[][] strings, int count, String[] headers) {
        assertTrue(count > 0);
        assertEquals(count, all.getCount());
        assertArrayEquals(headers, all.getColumnNames());
        all.close();
        assertEquals(count, strings.length);
        // strings[0] exists because count > 0 was checked first.
        assertEquals(headers.length, strings[0].length);
    }

    /**
     * Expects a one-row page whose _id equals id, and closes the cursor.
     */
    private static void assertPage(Cursor page, int id) {
        assertEquals(1, page.getCount());
        page.moveToFirst();
        assertEquals(id, page.getInt(page.getColumnIndexOrThrow("_id")));
        page.close();
    }

    /** What the read gives while the database holds none of the library's tables, so its query fails. */
    private static String[][] withoutTables(Callable<String[][]> read) throws Exception {
        // The real database is kept so finally can restore it, even when the read throws.
        SQLiteDatabase db = TNAT_INTERNAL_Globals.getDbInstance();
        // SQLiteDatabase.create(null) opens an in-memory database with no tables, so every query
        // on the library's tables fails.
        SQLiteDatabase empty = SQLiteDatabase.create(null);
        TNAT_INTERNAL_Globals.setDbInstance(empty);
        try {
            return read.call();
        } finally {
            // The real database is restored before the empty one is closed, so no later read is
            // left with a closed database.
            TNAT_INTERNAL_Globals.setDbInstance(db);
            empty.close();
        }
    }

    @Test
    public void applicationDataUsageThatCannotBeQueriedReadsAsNoArray() throws Exception {
        library();
        // A missing table must read as null, not as an empty array or a thrown exception.
        assertNull(withoutTables(TNAT_SDK::getApplicationDataUsageAsStringArray));
    }

    @Test
    public void deviceQoSAndWifiDataThatCannotBeQueriedReadAsNoArray() throws Exception {
        library();
        assertNull(withoutTables(TNAT_SDK::getDeviceDataAsStringArray));
        assertNull(withoutTables(TNAT_SDK::getQoSDataAsStringArray));
        assertNull(withoutTables(TNAT_SDK::getWifiVisibilityDataAsStringArray));
    }

    /** Runs the read on a connection that notes the cursors this thread opens; fails if one is left open. */
    private static void assertClosesItsCursors(Runnable read) {
        // Opens a second connection to the same file with a cursor factory that records each
        // cursor created on the calling thread. Cursors from other threads are left out, so only
        // the read under test counts.
        SQLiteDatabase db = TNAT_INTERNAL_Globals.getDbInstance();
        Thread reader = Thread.currentThread();
        List<Cursor> opened = new ArrayList<>();
        SQLiteDatabase noting = SQLiteDatabase.openDatabase(db.getPath(), (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            if (Thread.currentThread() == reader) {
                opened.add(cursor);
            }
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE);
        TNAT_INTERNAL_Globals.setDbInstance(noting);
        try {
            read.run();
        } finally {
            TNAT_INTERNAL_Globals.setDbInstance(db);
            noting.close();
        }
        // More than one cursor must have opened, which shows the read ran through this connection,
        // and each one must be closed afterwards.
        assertTrue(opened.size() > 1);
        for (Cursor cursor : opened) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void readingTheLastConnectionClosesItsCursors() throws Exception {
        library();
        assertClosesItsCursors(TNAT_DBTABLE_Connection::getLastConnectionInformation);
    }

    @Test
    public void readingTheLastConnectionTimesClosesItsCursors() throws Exception {
        library();
        assertClosesItsCursors(TNAT_DBTABLE_Connection::getLastConnectionTimeInformation);
    }

    @Test
    public void readingTheLastQoSTestTriggerClosesItsCursors() throws Exception {
        library();
        // A QoS row has to exist first, so the read under test has a row to query.
        waitUntil("a QoS row", () -> TNAT_SDK.getQoSDataCount() > 0);
        assertClosesItsCursors(TNAT_DBTABLE_QoS::getLastQoSTestTrigger);
    }

    @Test
    public void readingTheStartOfTheLastQoSTestClosesItsCursors() throws Exception {
        library();
        waitUntil("a QoS row", () -> TNAT_SDK.getQoSDataCount() > 0);
        assertClosesItsCursors(TNAT_DBTABLE_QoS::getStartOfLastQoSTestTimestamp);
    }

    @Test
    public void theConnectionGettersReportTheDevicesState() throws Exception {
        Context context = library();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A GSM cell with LAC 42 and CID 4242, which the getters must report.
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(42, 4242);
        shadowOf(telephony).setCellLocation(cell);
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        // WifiInfo here sets no frequency; the scan result with the same BSSID carries 5180, which
        // the frequency getter must report.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("lab".getBytes(StandardCharsets.UTF_8))
                .setBssid("aa:bb:cc:dd:ee:01").setRssi(-55).build());
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(scan("aa:bb:cc:dd:ee:01", 5180, -55))));
        NetworkInfo onWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // The shadow's mobile network info, kept so finally can make it the active network again.
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, onWifi);
        shadowOf(connectivity).setActiveNetworkInfo(onWifi);
        // finally sets wifi to disconnected and mobile to active even if an assertion fails, so
        // the checks after it see the mobile state.
        try {
            assertEquals(TNAT_ConnectionState.Wifi, TNAT_SDK.getCurrentConnectionType());
            assertTrue(TNAT_SDK.isWifiConnected());
            assertEquals("lab", TNAT_SDK.getConnectedSSID());
            assertEquals("aa:bb:cc:dd:ee:01", TNAT_SDK.getConnectedBSSID());
            assertEquals(-55, TNAT_SDK.getCurrentRSSI());
            assertEquals(5180, TNAT_SDK.getCurrentConnectedWifiFrequency());
            assertEquals(4242, TNAT_SDK.getConnectedCID());
            assertEquals(42, TNAT_SDK.getConnectedLAC());
            assertEquals("Carrier", TNAT_SDK.getConnectedServiceProvider());
            // The identifier must equal the second field of the single device row.
            assertEquals(TNAT_SDK.getDeviceDataAsStringArray()[0][1], TNAT_SDK.getIdentifier());
        } finally {
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            shadowOf(connectivity).setActiveNetworkInfo(mobile);
        }
        assertEquals(TNAT_ConnectionState.Mobile, TNAT_SDK.getCurrentConnectionType());
        assertTrue(TNAT_SDK.isCellularConnected());
        assertFalse(TNAT_SDK.isWifiConnected());
        assertEquals(mobile.getSubtype(), TNAT_SDK.getCellularConnectionType());
        // With wifi disconnected, the SSID reads as an empty string, not null.
        assertEquals("", TNAT_SDK.getConnectedSSID());
    }

    @Test
    public void aManualServerResponseTestAgainstTheStandInLandsAsAQoSRow() throws Exception {
        library();
        // Passive mode keeps active results out of the database (stored as not performed), and
        // on cellular the library's own tests are left out; both are read at start.
        TNAT_SDK.enablePassiveMode(false);
        TNAT_SDK.enableServerResponseTestOverCellular(false);
        TNAT_SDK.start();
        // Both switches are turned back on after start, and the manual test below must still land
        // as a measured row.
        TNAT_SDK.enablePassiveMode(true);
        TNAT_SDK.enableServerResponseTestOverCellular(true);
        // The library keeps one QoS test a second: this one starts after the rows of start.
        long started = System.currentTimeMillis() / 1000;
        // started is in whole seconds, and the loop ends once the clock reaches the next one.
        waitUntil("the next second", () -> System.currentTimeMillis() / 1000 > started);

        // Runs the server response test on this thread; true means it completed.
        assertTrue(TNAT_SDK.startServerResponseTestBlocking());
        String[] headers = TNAT_SDK.getQoSColumnHeaders();
        String manual = String.valueOf(TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
        String[][] rows = new String[1][];
        // Each poll scans all QoS rows and keeps the last one whose TQ27 holds the manual trigger;
        // a one-slot array lets the lambda store it.
        waitUntil("the QoS row", () -> {
            for (String[] row : TNAT_SDK.getQoSDataAsStringArray()) {
                rows[0] = manual.equals(row[column(headers, "TQ27")]) ? row : rows[0];
            }
            return rows[0] != null;
        });
        // Q3 holds comma-separated latencies; the third one must match getAverageLatency within
        // 0.001 and must not be negative.
        String[] latency = rows[0][column(headers, "Q3")].split(",");
        assertEquals(TNAT_SDK.getAverageLatency(), Double.parseDouble(latency[2]), 0.001);
        assertTrue(Double.parseDouble(latency[2]) >= 0);
        // The CID column must equal the connection count, tying the row to the latest connection
        // row.
        assertEquals(String.valueOf(TNAT_SDK.getConnectionDataCount()), rows[0][column(headers, "CID")]);
    }

    private static int column(String[] headers, String name) {
        return Arrays.asList(headers).indexOf(name);
    }

    @Test
    public void prepareTutelaObjectHandsTheCallbackOneFilledObject() throws Exception {
        Context context = library();
        List<TTObject> prepared = new CopyOnWriteArrayList<>();
        TNAT_SDK.prepareTutelaObject(context, prepared::add, TTObjectFieldFlags.TTObjectConnection, TTObjectFieldFlags.TTObjectDevice);
        waitUntil("the prepared object", () -> !prepared.isEmpty());
        TTObject object = prepared.get(0);
        // The shadow's active network is mobile here, so the connection field reads cellular.
        assertEquals("cellular", object.getConnection());
        assertEquals(Build.MANUFACTURER, object.getManufacturer());
        assertEquals(Build.MODEL, object.getJsonEncoding().getJSONObject("device").getString("deviceModel"));
        // Idling once more before the size check shows the callback ran exactly once, and later
        // queued work did not call it again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prepared.size());
    }

    @Test
    public void aCompletedConnectionIsRecordedAsAnApplicationPerformanceRow() throws Exception {
        library();
        String table = TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONPERFORMANCE;
        // Rows are counted directly in the database before the connection is made, so the wait
        // below can see the new one.
        long before = DatabaseUtils.queryNumEntries(TNAT_INTERNAL_Globals.getDbInstance(), table);
        // A streaming connection with a URL, a content type and a title, completed right away.
        TNAT_ApplicationPerformanceObject connection = new TNAT_AppPerformanceImpl().connectionStart("http://127.0.0.1/clip", "video/mp4",
                TAPTransferType.Streaming, "trailer");
        assertTrue(connection.connectionCompleted());
        waitUntil("the row", () -> DatabaseUtils.queryNumEntries(TNAT_INTERNAL_Globals.getDbInstance(), table) > before);

        // Ordered by _id, newest first, so moveToFirst lands on the row just written.
        Cursor row = TNAT_INTERNAL_Globals.getDbInstance().rawQuery("SELECT CID, TP4, TP5, TP8, TP9, TP10 FROM " + table + " ORDER BY _id DESC", null);
        row.moveToFirst();
        // The CID must equal the current connection count, and the transfer type and completed
        // status must be stored as their numeric values.
        assertArrayEquals(new String[] {String.valueOf(TNAT_SDK.getConnectionDataCount()), "http://127.0.0.1/clip", "video/mp4",
                String.valueOf(TAPTransferType.Streaming.getValue()), String.valueOf(TAPContentStatus.Completed.getValue()), "trailer"},
                new String[] {row.getString(0), row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5)});
        row.close();
    }
}
