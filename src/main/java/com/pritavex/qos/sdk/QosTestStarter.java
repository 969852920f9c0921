/*
 * Runs the SDK's QoS tests by driving QosTestEngine and packaging the results. The blocking paths
 * run the engine's latency test, its throughput test or both in turn, and read the stopped and
 * passed flags from each result Bundle. When no run was stopped, they merge the Bundles with start
 * and end times, connection id, trigger and test sizes into one Bundle for
 * QosTestRunner.broadcastResults. The other paths hand the whole run to a single QosTestEngine
 * method and return its result. The shared state lives in QosSettings: its blocking flag is held
 * true during each engine run here, and its server response values feed the latency test.
 */
package com.pritavex.qos.sdk;

import android.content.Context;
import android.os.Bundle;

import com.pritavex.utilities.TUException;

/**
 * The test starts behind the start methods of TTQoSSDK.
 * Every method throws TUException before doing any work if the SDK is not initialized.
 */
class QosTestStarter {

    /**
     * @return boolean
     */
    protected static boolean runServerResponseThenThroughput(TTQoSTestSize.TestSize tpTestSize, int connectionId, int trigger) throws TUException,
            InterruptedException {
        // Set on every branch: false when either run reports it was stopped, otherwise the OR of
        // the two pass flags.
        boolean result;

        if (!QosSdkManager.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }

        Context thisContext = QosConstants.getContext();
        // Sent before any test begins, so the started broadcast goes out even when a run is later
        // stopped and no results broadcast follows.
        QosTestRunner.broadcastTestStarted(true);

        // Get test times
        final long startTime = System.currentTimeMillis();
        // Assigned only on the path that broadcasts; a stopped run leaves it unset and never reads
        // it.
        long endTime;


        // Run the Adjusted Latency test.
        final QosTestEngine engine = new QosTestEngine();

        // Run the test
        QosSettings.setBlocking(true);
        // A static call, so it acts on state shared by all QosTestEngine instances rather than on
        // this engine alone.
        QosTestEngine.resetResults();
        // Packet count, size and timeout are read from QosSettings at this moment, so an earlier
        // setter call shapes this run; the five-argument startServerResponseTest makes such a
        // call.
        Bundle srBundle = engine.runLatencyTest(QosSettings.getServerResponseCount(), QosSettings.getServerResponsePacketSize(), QosSettings.getServerResponseTimeout());
        // A missing key reads as false, so a Bundle without the stopped flag counts as not
        // stopped.
        boolean srInterrupted = srBundle.getBoolean(QosConstants.getQosTestStopped(), false);
        boolean srPassed = srBundle.getBoolean(QosConstants.getQosTestPassed(), false);

        QosSettings.setBlocking(false);

        // Run the throughput test.
        if (srInterrupted) {
            // A stopped latency run skips both the throughput test and the results broadcast.
            result = false;
        } else {
            QosSettings.setBlocking(true);
            Bundle tpBundle = engine.runThroughputTest(thisContext, tpTestSize);
            QosSettings.setBlocking(false);

            // Extract important parameters from the TP test.
            boolean tpInterrupted = tpBundle.getBoolean(QosConstants.getQosTestStopped(), false);
            boolean tpPassed = tpBundle.getBoolean(QosConstants.getQosTestPassed(), false);

            if (tpInterrupted) {
                result = false;
            } else {
                // Get the test end time.
                endTime = System.currentTimeMillis();

                Bundle returnToMain = new Bundle();
                // Either test passing is enough. For example, a passed latency test and a failed
                // throughput test give true; only both failing gives false.
                if ((tpPassed) || (srPassed)) {
                    result = true;
                } else {
                    result = false;
                }

                returnToMain.putLong(QosConstants.getQosTestStartTime(), startTime);
                returnToMain.putLong(QosConstants.getQosTestEndTime(), endTime);
                // Marks that a throughput run happened; the latency-only blocking path writes
                // false under this key.
                returnToMain.putBoolean(QosConstants.getQosTestThroughputOccurred(), true);
                returnToMain.putInt(QosConstants.getQosConnectionID(), connectionId);
                // putAll replaces keys already present, so entries in srBundle, then tpBundle,
                // take precedence over the values put above. The pass flag and the trigger are
                // put last so neither bundle can override them.
                returnToMain.putAll(srBundle);
                returnToMain.putAll(tpBundle);
                returnToMain.putBoolean(QosConstants.getQosTestPassed(), result);
                returnToMain.putInt(QosConstants.getQosTestTrigger(), trigger);

                // The sizes come from the tier of the requested test size, not from the throughput
                // Bundle, and their int values are widened to double for the Bundle.
                TestSizeConfig thisConfig = new TestSizeConfig(tpTestSize);
                returnToMain.putDouble(QosConstants.getQosTestUltpTestSize(), thisConfig.getUltpTestSize());
                returnToMain.putDouble(QosConstants.getQosTestDltpTestSize(), thisConfig.getDltpTestSize());

                QosTestRunner.broadcastResults(returnToMain);
            }
        }

        return result;
    }

    protected static boolean startActiveThroughputTest(TTQoSTestSize.TestSize tpTestSize, int connectionId, int trigger) throws TUException,
            InterruptedException {
        boolean result;

        if (!QosSdkManager.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }

        Context thisContext = QosConstants.getContext();
        QosTestRunner.broadcastTestStarted(true);

        // Get test times
        final long startTime = System.currentTimeMillis();
        long endTime;


        final QosTestEngine engine = new QosTestEngine();

        // Run the test
        QosSettings.setBlocking(true);

        // Run the throughput test.
        Bundle tpBundle = engine.runThroughputTest(thisContext, tpTestSize);

        QosSettings.setBlocking(false);

        // Extract important parameters from the TP test.
        boolean tpInterrupted = tpBundle.getBoolean(QosConstants.getQosTestStopped(), false);
        boolean tpPassed = tpBundle.getBoolean(QosConstants.getQosTestPassed(), false);

        // A stopped throughput run returns false with no results broadcast, although the started
        // broadcast above has already gone out.
        if (tpInterrupted) {
            result = false;
        } else {
            // Get the test end time.
            endTime = System.currentTimeMillis();

            Bundle returnToMain = new Bundle();

            // Only the throughput pass flag counts here, since no latency test runs on this path.
            result = tpPassed;

            returnToMain.putLong(QosConstants.getQosTestStartTime(), startTime);
            returnToMain.putLong(QosConstants.getQosTestEndTime(), endTime);
            returnToMain.putBoolean(QosConstants.getQosTestThroughputOccurred(), true);
            returnToMain.putInt(QosConstants.getQosConnectionID(), connectionId);
            returnToMain.putAll(tpBundle);
            // Added after tpBundle, so any key the two share takes the default value; the pass
            // flag is put after both.
            returnToMain.putAll(QosTestEngine.createDefaultResult(false, false));
            // Put after both putAll calls, so the merged Bundle's pass flag always matches the
            // value this method returns.
            returnToMain.putBoolean(QosConstants.getQosTestPassed(), result);
            returnToMain.putInt(QosConstants.getQosTestTrigger(), trigger);

            TestSizeConfig thisConfig = new TestSizeConfig(tpTestSize);
            returnToMain.putDouble(QosConstants.getQosTestUltpTestSize(), thisConfig.getUltpTestSize());
            returnToMain.putDouble(QosConstants.getQosTestDltpTestSize(), thisConfig.getDltpTestSize());

            QosTestRunner.broadcastResults(returnToMain);
        }
        return result;
    }

    /**
     * The outcome comes wholly from runLatencyProbe, which also receives the connection id and
     * trigger; this method neither broadcasts nor changes the blocking flag.
     */
    protected static boolean startServerResponseTest(int connectionId, int trigger) throws TUException, InterruptedException {

        final boolean result;

        if (!QosSdkManager.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }

        Context thisContext = QosConstants.getContext();
        // Run the Adjusted Latency test.
        final QosTestEngine engine = new QosTestEngine();
        result = engine.runLatencyProbe(thisContext, connectionId, trigger);

        return result;
    }


    /**
     * Behaves like the two-argument overload, but first writes the three server response values
     * into QosSettings.
     */
    protected static boolean startServerResponseTest(int connectionId, int trigger, int serverResponseCount, int serverResponsePacketSize, int serverResponseTimeout)
            throws TUException, InterruptedException {

        final boolean result;

        if (!QosSdkManager.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }

        Context thisContext = QosConstants.getContext();
        // These writes persist after the call, so later latency runs anywhere in the SDK use these
        // values until they are changed again.
        QosSettings.setServerResponseCount(serverResponseCount);
        QosSettings.setServerResponsePacketSize(serverResponsePacketSize);
        QosSettings.setServerResponseTimeout(serverResponseTimeout);
        // Run the Adjusted Latency test.
        final QosTestEngine engine = new QosTestEngine();
        result = engine.runLatencyProbe(thisContext, connectionId, trigger);


        return result;
    }

    protected static boolean startServerResponseTestBlocking(int connectionId, int trigger) throws TUException, InterruptedException {
        boolean result;

        if (!QosSdkManager.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }

        Context thisContext = QosConstants.getContext();
        // Passes false here, where the other blocking paths pass true; no throughput test runs on
        // this path.
        QosTestRunner.broadcastTestStarted(false);

        // Get test times
        final long startTime = System.currentTimeMillis();
        long endTime;


        // Run the Adjusted Latency test.
        final QosTestEngine engine = new QosTestEngine();

        // Run the test
        QosSettings.setBlocking(true);
        QosTestEngine.resetResults();
        Bundle srBundle = engine.runLatencyTest(QosSettings.getServerResponseCount(), QosSettings.getServerResponsePacketSize(), QosSettings.getServerResponseTimeout());
        boolean srInterrupted = srBundle.getBoolean(QosConstants.getQosTestStopped(), false);
        boolean srPassed = srBundle.getBoolean(QosConstants.getQosTestPassed(), false);

        QosSettings.setBlocking(false);

        if (srInterrupted) {
            result = false;
        } else {

            // Get the test end time.
            endTime = System.currentTimeMillis();

            Bundle returnToMain = new Bundle();

            // Only the latency test runs here, so its pass flag alone decides the result.
            result = srPassed;

            returnToMain.putLong(QosConstants.getQosTestStartTime(), startTime);
            returnToMain.putLong(QosConstants.getQosTestEndTime(), endTime);
            returnToMain.putBoolean(QosConstants.getQosTestThroughputOccurred(), false);
            returnToMain.putInt(QosConstants.getQosConnectionID(), connectionId);
            returnToMain.putAll(srBundle);
            // Added after srBundle, so it wins for any key the two share; the pass flag is put
            // after both.
            returnToMain.putAll(QosTestEngine.createDefaultThroughputResult(false, false));
            returnToMain.putBoolean(QosConstants.getQosTestPassed(), result);
            returnToMain.putInt(QosConstants.getQosTestTrigger(), trigger);

            // The Throughput Test was not performed, so the test sizes get the not-performed code
            returnToMain.putDouble(QosConstants.getQosTestUltpTestSize(), QosConstants.getDefaultTestNotPerformedCode());
            returnToMain.putDouble(QosConstants.getQosTestDltpTestSize(), QosConstants.getDefaultTestNotPerformedCode());

            QosTestRunner.broadcastResults(returnToMain);

        }

        return result;

    }

    /**
     * Unlike runServerResponseThenThroughput, which runs the two tests in turn itself, this hands
     * the combined run, with connection id and trigger, to one engine call and returns its result
     * unchanged.
     */
    protected static boolean startThroughputAndServerResponseTest(TTQoSTestSize.TestSize tpTestSize, int connectionId, int trigger)
            throws TUException, InterruptedException {

        boolean result;
        if (!QosSdkManager.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }

        Context context = QosConstants.getContext();
        QosTestEngine engine = new QosTestEngine();

        result = engine.runThroughputAndServerResponseTest(context, tpTestSize, connectionId, trigger);

        return result;
    }

}
