/*
 * Drives each QoS entry point of TTQoSSDK against the local server from Stubs and checks both the
 * broadcasts and the getters that report a run. A test starts a run, then awaitResult idles until
 * the finished broadcast arrives, checks that exactly one started and one finished intent came,
 * each with a has-throughput flag matching the kind of run, and clears both lists so the same test
 * can start a second run. The assert helpers check ranges and agreement between extras and
 * getters, while single tests compare measurements a run skipped to NOT_PERFORMED and failed ones
 * to ERROR. The sampled-upload test changes static QosSettings values and puts them back in a
 * finally block.
 */
package com.pritavex.qos.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.qos.sdk.TTQoSTestSize.TestSize;
import com.pritavex.testsupport.HostTrafficStats;
import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The QoS tests through TTQoSSDK against the stand-in server (UDP echo, HTTP download and
 * upload). The throughput code measures with the device's byte counters: HostTrafficStats
 * answers them with the host's own counts of the bytes that crossed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTrafficStats.class)
public class TTQoSSDKTest {

    /**
     * Sentinels the library writes into result extras: ERROR for a measurement that failed,
     * NOT_PERFORMED for one the run did not include; extra() reads them as doubles, so they are
     * compared with a delta of 0.
     */
    private static final int ERROR = -32768;
    private static final int NOT_PERFORMED = -16384;

    private Application app;
    /**
     * Filled by receiver as broadcasts are delivered; awaitResult expects at most one entry in
     * each list per run.
     */
    private final List<Intent> started = new ArrayList<>();
    private final List<Intent> finished = new ArrayList<>();
    /**
     * Sorts by action: the QoS test action goes to finished, and anything else the filter lets
     * through, which can only be the started action, goes to started.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            (TTQoSSDK.getQoSTestAction().equals(intent.getAction()) ? finished : started).add(intent);
        }
    };

    /**
     * Each test starts initialized, because the setters throw TUException after unInitializeSDK,
     * as the settings test shows. Settings are reset to their defaults, so the bounds test's
     * changes don't reach other tests.
     */
    @Before
    public void pointAtStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Stubs.pointLibraryAt(app, Stubs.servers());
        TTQoSSDK.initialize(app, "token");
        TTQoSSDK.resetQosSettingsToDefaultValues();
        IntentFilter filter = new IntentFilter(TTQoSSDK.getQoSTestAction());
        filter.addAction(TTQoSSDK.getQosTestStartedAction());
        // The receiver has to be registered before a test starts a run, or the started broadcast
        // could go unseen and the count of one would fail.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void stopListening() {
        // Unregistering leaves the manager holding no receiver from a test instance that has
        // finished.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /** The started broadcast, then the one finished broadcast; both must come within 20 s. */
    private Intent awaitResult(boolean hasThroughput) throws InterruptedException {
        Stubs.idleUntil(() -> !finished.isEmpty());
        assertEquals("started broadcasts", 1, started.size());
        // The default is the opposite of the expected flag, so a missing extra fails instead of
        // passing: with hasThroughput true a missing extra reads false.
        assertEquals(hasThroughput, started.get(0).getBooleanExtra(TTQoSSDK.getQoSTestStartedExtraHasTp(), !hasThroughput));
        assertEquals("finished broadcasts", 1, finished.size());
        Intent result = finished.get(0);
        assertEquals(hasThroughput, result.getBooleanExtra(TTQoSSDK.getQosTestExtraHasThroughput(), !hasThroughput));
        // Clearing lets a second run in the same test be checked against the same counts of one.
        started.clear();
        finished.clear();
        return result;
    }

    private static double extra(Intent result, String key) {
        // A missing key fails here with its name as the message, rather than as a comparison
        // against NaN.
        assertTrue(key, result.hasExtra(key));
        return result.getDoubleExtra(key, Double.NaN);
    }

    /** Latency, jitter and loss of 20 echoed probes, as broadcast and as the getters hold them. */
    private static void assertServerResponseMeasured(Intent result) {
        assertTrue(result.getBooleanExtra(TTQoSSDK.getQoSTestExtraPassed(), false));
        double min = extra(result, TTQoSSDK.getQosTestMinLat());
        double avg = extra(result, TTQoSSDK.getQosTestAvgLat());
        // Latency must be above zero and ordered min ≤ avg ≤ max.
        assertTrue("latency " + min + " <= " + avg, min > 0 && min <= avg && avg <= extra(result, TTQoSSDK.getQosTestMaxLat()));
        double jitter = extra(result, TTQoSSDK.getQosTestAvgJitt());
        assertTrue("jitter " + jitter, jitter >= 0 && jitter <= extra(result, TTQoSSDK.getQosTestMaxJitt()));
        // Loss is checked both as a count and as a percentage, and 20 probes is the default packet
        // count restored in the @Before method.
        assertEquals(0, extra(result, TTQoSSDK.getQosTestPacketsLost()), 0);
        assertEquals(0, extra(result, TTQoSSDK.getQosTestPacketLostPercent()), 0);
        assertEquals(20, result.getIntExtra(TTQoSSDK.getQosTestPacketsSent(), 0));
        // The getters must hold the same values as the last broadcast.
        assertEquals(avg, TTQoSSDK.getAverageLatency(), 0);
        assertEquals(jitter, TTQoSSDK.getAverageJitterResults(), 0);
        assertEquals(0, TTQoSSDK.getNumberofPacketsLost());
    }

    /**
     * Download and upload in kbit/s of the LARGE test size. Smaller bodies sit whole in the
     * loopback socket buffers before the download clock starts, are read within the same
     * millisecond, and the library reports a 0 ms download as an error.
     */
    private static void assertThroughputMeasured(Intent result) {
        assertTrue(result.getBooleanExtra(TTQoSSDK.getQoSTestExtraPassed(), false));
        double download = extra(result, TTQoSSDK.getQosTestDlTp());
        double upload = extra(result, TTQoSSDK.getQosTestUlTp());
        assertTrue("download " + download, download > 0);
        assertTrue("upload " + upload, upload > 0);
        assertEquals(download, TTQoSSDK.getDownloadThroughputMeasurement(), 0);
        assertEquals(upload, TTQoSSDK.getMeasurementResults().getUploadThroughputMeasurement(), 0);
        // The sizes the library reports for a LARGE_TEST run are compared exactly.
        assertEquals(5242880, extra(result, TTQoSSDK.getQosTestDltpTestSize()), 0);
        assertEquals(1048576, extra(result, TTQoSSDK.getQosTestUltpTestSize()), 0);
    }

    @Test
    public void serverResponseTestBlockingMeasuresLatencyJitterAndLoss() throws Exception {
        // The two ints end up in the connection ID and trigger extras, as the background test
        // checks with 7 and 3.
        assertTrue(TTQoSSDK.startServerResponseTestBlocking(-1, 0));

        Intent result = awaitResult(false);
        assertServerResponseMeasured(result);
        // A latency-only run reports its throughput fields as NOT_PERFORMED.
        assertEquals(NOT_PERFORMED, extra(result, TTQoSSDK.getQosTestDlTp()), 0);
        assertEquals(NOT_PERFORMED, extra(result, TTQoSSDK.getQosTestDltpTestSize()), 0);
    }

    @Test
    public void serverResponseTestInBackgroundBroadcastsItsMeasurement() throws Exception {
        assertTrue(TTQoSSDK.startServerResponseTest(7, 3));

        Intent result = awaitResult(false);
        assertServerResponseMeasured(result);
        assertEquals(7, result.getIntExtra(TTQoSSDK.getQosConnectionID(), 0));
        assertEquals(3, result.getIntExtra(TTQoSSDK.getQosTestTrigger(), 0));
        assertEquals(NOT_PERFORMED, extra(result, TTQoSSDK.getQosTestUlTp()), 0);
    }

    @Test
    public void throughputTestMeasuresDownloadAndUpload() throws Exception {
        assertTrue(TTQoSSDK.startActiveThroughputTest(TestSize.LARGE_TEST, -1, 0));

        Intent result = awaitResult(true);
        assertThroughputMeasured(result);
        // A throughput-only run reports latency as NOT_PERFORMED.
        assertEquals(NOT_PERFORMED, extra(result, TTQoSSDK.getQosTestAvgLat()), 0);
    }

    @Test
    public void continuousThroughputTestReportsADownloadThatEndsBeforeItSettles() throws Exception {
        // The 1 GB download crosses the loopback in seconds, before ten stable samples.
        assertTrue(TTQoSSDK.startActiveThroughputTest(TestSize.CONTINUOUS_TEST, -1, 0));

        Intent result = awaitResult(true);
        // Only the sign is checked, since neither the speed nor the point where the run ends is
        // fixed.
        assertTrue(extra(result, TTQoSSDK.getQosTestDlTp()) > 0);
        assertTrue(extra(result, TTQoSSDK.getQosTestUlTp()) > 0);
    }

    @Test
    public void sampledUploadSpeedIsTheSpeedOfItsInterval() throws Exception {
        // Sample every 20 ms and end on the first sample after 200 ms, whatever its difference.
        QosSettings.setSampleIntervalMs(20);
        QosSettings.setMinimumTestTimeMs(200);
        QosSettings.setStableSampleCount(1);
        // With Integer.MAX_VALUE any difference between samples counts as stable, so a single
        // stable sample ends the test.
        QosSettings.setStablePercentDifference(Integer.MAX_VALUE);
        try {
            String url = Stubs.servers().url("/uploadfile");
            // Index 1 of the array returned by runUploadTest is the speed compared here. The last
            // argument switches sampling on, so one body size is measured both ways.
            double whole = QosTestRunner.runUploadTest(64 * 1024 * 1024, url, app, false)[1];
            double sampled = QosTestRunner.runUploadTest(64 * 1024 * 1024, url, app, true)[1];
            // For example, a whole upload of 30000 kbit/s needs a sampled speed above 10000
            // kbit/s.
            assertTrue("sampled " + sampled + " kbit/s, whole upload " + whole, sampled > whole / 3);
        } finally {
            // Back to the defaults.
            QosSettings.setSampleIntervalMs(500);
            QosSettings.setMinimumTestTimeMs(1000);
            QosSettings.setStableSampleCount(10);
            QosSettings.setStablePercentDifference(10);
        }
    }

    @Test
    public void combinedTestsMeasureBothBlockingAndInBackground() throws Exception {
        assertTrue(TTQoSSDK.startActiveThroughputandServerResponseTest(TestSize.LARGE_TEST, -1, 0));
        // The blocking combined run must report latency and throughput in one broadcast. The
        // cleared lists then let the background run be awaited the same way.
        Intent blocking = awaitResult(true);
        assertServerResponseMeasured(blocking);
        assertThroughputMeasured(blocking);

        assertTrue(TTQoSSDK.startThroughputAndServerResponseTest(TestSize.LARGE_TEST, 5, 2));
        Intent background = awaitResult(true);
        assertServerResponseMeasured(background);
        assertThroughputMeasured(background);
        assertEquals(5, background.getIntExtra(TTQoSSDK.getQosConnectionID(), 0));
        assertEquals(2, background.getIntExtra(TTQoSSDK.getQosTestTrigger(), 0));
    }

    @Test
    public void serverResponseTestOfOneProbeMeasuresItsLatencyWithoutJitter() throws Exception {
        // One probe, packet size 1, ttl, 10 s timeout, not parallel: one reply, no pair for a jitter.
        assertTrue(TTQoSSDK.startServerResponseTest(1, 1, 64, 10, 0));

        Intent result = awaitResult(false);
        assertTrue(result.getBooleanExtra(TTQoSSDK.getQoSTestExtraPassed(), false));
        assertTrue(extra(result, TTQoSSDK.getQosTestAvgLat()) > 0);
        // With one reply there is no pair of arrival times, so the jitter is reported as 0, not
        // ERROR.
        assertEquals(0, extra(result, TTQoSSDK.getQosTestAvgJitt()), 0);
        assertEquals(0, extra(result, TTQoSSDK.getQosTestPacketsLost()), 0);
    }

    @Test
    public void serverResponseTestOfMoreThan128ProbesCountsEveryReply() throws Exception {
        // 150 is above the upper bound of 100 that setNumberOfServerResponseTestPackets enforces,
        // but setServerResponseParameters accepts it, because the bounds test checks only its
        // lower limit.
        assertTrue(TTQoSSDK.setServerResponseParameters(150, 1, 10));
        assertTrue(TTQoSSDK.startServerResponseTestBlocking(-1, 0));

        Intent result = awaitResult(false);
        assertTrue(result.getBooleanExtra(TTQoSSDK.getQoSTestExtraPassed(), false));
        assertEquals(150, result.getIntExtra(TTQoSSDK.getQosTestPacketsSent(), 0));
        assertEquals(0, extra(result, TTQoSSDK.getQosTestPacketsLost()), 0);
    }

    @Test
    public void serverResponseTestWithNothingAnsweringReportsErrorCodes() throws Exception {
        // Loopback, but nothing listens on 10050 there: the stand-in's echo is bound to 127.0.0.1.
        TUConfiguration.setValueFromPreferenceKey(app, "ServerResponseURL", "127.0.0.2");

        // 25 probes, packet size 1, ttl, 1 s timeout, not parallel.
        assertTrue(TTQoSSDK.startServerResponseTest(25, 1, 64, 1, 0));

        Intent result = awaitResult(false);
        assertFalse(result.getBooleanExtra(TTQoSSDK.getQoSTestExtraPassed(), true));
        // Each measurement that failed carries ERROR, and the latency getter agrees.
        assertEquals(ERROR, extra(result, TTQoSSDK.getQosTestAvgLat()), 0);
        assertEquals(ERROR, extra(result, TTQoSSDK.getQosTestAvgJitt()), 0);
        assertEquals(ERROR, extra(result, TTQoSSDK.getQosTestPacketsLost()), 0);
        assertEquals(ERROR, TTQoSSDK.getAverageLatency(), 0);
        // The count and timeout passed to startServerResponseTest stay readable through the
        // getters after the run.
        assertEquals(25, TTQoSSDK.getNumberOfServerResponseTestPackets());
        assertEquals(1, TTQoSSDK.getServerResponseTestTimeOut());
    }

    /**
     * Lets the bounds check take setters that throw the checked TUException, which IntConsumer
     * cannot.
     */
    private interface Setting {
        void set(int value) throws TUException;
    }

    /**
     * The min must be accepted and min − 1 rejected, and a negative max means no upper limit is
     * checked. Otherwise max + 1 must be rejected and max accepted, so the setting ends at max, or
     * at min when no max is given. Example: packet size 1..1472 accepts 1, rejects 0 and 1473, and
     * keeps 1472.
     */
    private static void assertBounds(Setting setting, int min, int max) throws TUException {
        setting.set(min);
        for (int outside : max < 0 ? new int[] {min - 1} : new int[] {min - 1, max + 1}) {
            try {
                setting.set(outside);
                fail("accepted " + outside);
            } catch (TUException expected) {
            }
        }
        if (max >= 0) {
            setting.set(max);
        }
    }

    @Test
    public void settingsKeepTheirBoundsAndReset() throws Exception {
        assertBounds(count -> TTQoSSDK.setServerResponseParameters(count, 1, 10), 20, -1);
        assertBounds(TTQoSSDK::setNumberOfServerResponseTestPackets, 20, 100);
        assertBounds(TTQoSSDK::setServerResponseTestPacketSize, 1, 1472);
        assertBounds(TTQoSSDK::setServerResponseTestTimeOut, 10, -1);
        assertBounds(TTQoSSDK::setThroughputTestDownloadTimeOut, 25, -1);
        assertBounds(TTQoSSDK::setThroughputTestUploadTimeOut, 15, -1);
        TTQoSSDK.setServerResponseTestTimeOut(60);
        TTQoSSDK.setThroughputTestDownloadTimeOut(90);
        TTQoSSDK.setThroughputTestUploadTimeOut(45);
        TTQoSSDK.setThroughputTestSize(TestSize.LARGE_TEST);
        // 100 and 1472 are left over from assertBounds ending on each max, and 90 from the
        // explicit call above.
        assertEquals(100, TTQoSSDK.getNumberOfServerResponseTestPackets());
        assertEquals(1472, TTQoSSDK.getServerResponseTestPacketSize());
        assertEquals(90, TTQoSSDK.getThroughputTestDownloadTimeOut());

        // The reset must bring every value back to the defaults, including values that are set
        // without being checked above.
        TTQoSSDK.resetQosSettingsToDefaultValues();
        assertEquals(20, TTQoSSDK.getNumberOfServerResponseTestPackets());
        assertEquals(1, TTQoSSDK.getServerResponseTestPacketSize());
        assertEquals(10, TTQoSSDK.getServerResponseTestTimeOut());
        assertEquals(25, TTQoSSDK.getThroughputTestDownloadTimeOut());
        assertEquals(15, TTQoSSDK.getThroughputTestUploadTimeOut());
        assertEquals(TestSize.SMALL_TEST, TTQoSSDK.getThroughputTestSize());

        // After unInitializeSDK the setters refuse with TUException. The next test's @Before
        // initializes again.
        TTQoSSDK.unInitializeSDK();
        try {
            TTQoSSDK.setServerResponseParameters(20, 1, 10);
            fail("set parameters before initialize");
        } catch (TUException expected) {
        }
    }
}
