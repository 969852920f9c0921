package com.pritavex.qos.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.connection.TUConnectionInformation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
* <p><code>QosTestRunner</code> handles the throughput portion of the QoS
* Tests. It measures upload and download speeds from the traffic statistics,
* starts tests and broadcasts their results.</p>
* <p>The other QoS tests (latency, etc) are run through
* {@link QosTestEngine}.</p>
*/
@SuppressLint("NewApi")
class QosTestRunner {

    /**
     * These counters are static, so every QosTestRunner instance and every concurrent TestTask
     * shares one set of previous samples, byte marks and stable counts. Each download and upload
     * test resets its previous sample and stable count at its start.
     */
    private static double previousDownloadSample = 0;
    private static double previousUploadSample = 0;
    /**
     * Start marks are moved forward to the latest end mark after each sample, so each sample's
     * byte delta covers only the interval since the previous sample.
     */
    private static long startRxBytes, startTxBytes, endRxBytes, endTxBytes;
    private static int uploadStableCount, downloadStableCount;
    /**
     * TestTask is an inner class and reads this field in doInBackground to pass to the throughput
     * test.
     */
    Context thisContext;

    // Constructor. Allow the class to be properly initialized for potential
    // startTest and startBackgroundTest calls.
    QosTestRunner(Context thisContext) {
        this.thisContext = thisContext;
    }
    
    // Gather the bytes received so far for the given statistics type and
    // uid. Possible types are 1 (per-uid statistics), 2 (device-wide
    // statistics) or 3 (no statistics available).
    private static long getRxBytes(int statsType, int uid) {

        // Init statistics collection variables and result variables.
        long result = TUException.getDefaultErrorCode();

        // Get the received bytes for the given statistics type and uid.
        switch (statsType) {

            // Per-uid statistics
            case 1:

                // Get the usage statistics for the given uid.
                result = TrafficStats.getUidRxBytes(uid);
                // The switch has no default, so any type other than 1 or 2 returns the default
                // error code. Callers compare against that code to detect a failed read.
                break;

            // Device-wide statistics
            case 2:

                // Get the statistics for the whole device.
                result = TrafficStats.getTotalRxBytes();
                break;

        }

        // Return the available received bytes.
        return result;
    }
    
    // Gather the tcp byte count for a given uid from /proc/uid_stat.
    private static Long getUidTcpBytes(int uid) {

        // Init statistics collection references and variables.
        BufferedReader br, br2;
        // An empty tcp_rcv file is counted as 0. A non-numeric first line makes Long.valueOf throw
        // NumberFormatException out of this method.
        Long result;
        File procReceiveFile, procSendFile;
        String data = "0";

        // Only look up uids that have an entry in /proc/uid_stat. Note:
        // caller must supply correct uid.
        if (Arrays.asList(new File("/proc/uid_stat/")
                .list()).contains(String.valueOf(uid))) {

            // Open the files which contain the bytes received and sent for
            // the given uid.
            procReceiveFile = new File("/proc/uid_stat/"
                    + String.valueOf(uid), "tcp_rcv");
            procSendFile = new File("/proc/uid_stat/"
                    + String.valueOf(uid), "tcp_snd");

            try {

                // Create buffered readers for each file.
                br = new BufferedReader(new FileReader(procReceiveFile));
                br2 = new BufferedReader(new FileReader(procSendFile));

                // Read the received bytes; the sent bytes line is read but
                // not used.
                if ((data = br.readLine()) == null) {
                    data = "0";
                }
                // This IOException is swallowed, so a failed read falls back to whatever value
                // data held, starting from "0".
                br2.readLine();

            } catch (IOException e) {}

            // The result is twice the value read from the receive file.
            result = Long.valueOf(data) + Long.valueOf(data);

        } else {
            result = 0L;
        }

        // Return the byte count.
        return result;
    }
    
    /**
     * Notifies the <code>BroadcastReceiver</code> of the results gathered
     * from the throughput tests.
     *
     * @param results the {@link Bundle} containing the results
     */
    protected static void broadcastResults(Bundle results) {

        // Null bundles and bundles flagged as stopped are not broadcast. This is how a null result
        // from doInBackground suppresses the results broadcast.
        if (results != null && !results.getBoolean(
                QosConstants.getQosTestStopped(), false)) {

            // Init broadcast-related variables.
            Intent broadcast = new Intent();
            String broadcastAction = QosConstants.getQosTestAction();

            // Create variables to store the bytes and packets sent/received.
            long totalTxBytes = TrafficStats.getTotalTxBytes();
            // These are device-wide totals taken at broadcast time, not per-uid values, whatever
            // statistics type the test used.
            long totalRxBytes = TrafficStats.getTotalRxBytes();
            long totalTxPackets = TrafficStats.getTotalTxPackets();
            long totalRxPackets = TrafficStats.getTotalRxPackets();

            String qosTestEndTxByteCount = QosConstants.getQosTestEndTxByteCount();
            String qosTestEndRxByteCount = QosConstants.getQosTestEndRxByteCount();
            String qosTestEndTxPacketCount = QosConstants.getQosTestEndTxPacketCount();
            String qosTestEndRxPacketCount = QosConstants.getQosTestEndRxPacketCount();
            String qosConnectionId = QosConstants.getQosConnectionID();

            broadcast.setAction(broadcastAction);
            broadcast.putExtras(results);

            broadcast.putExtra(qosTestEndTxByteCount, totalTxBytes);
            broadcast.putExtra(qosTestEndRxByteCount, totalRxBytes);
            broadcast.putExtra(qosTestEndTxPacketCount, totalTxPackets);
            broadcast.putExtra(qosTestEndRxPacketCount, totalRxPackets);
            // Bundle.getInt returns 0 when the key is absent, so a missing id is broadcast as 0.
            broadcast.putExtra(qosConnectionId, results.getInt(qosConnectionId));

            LocalBroadcastManager.getInstance(QosConstants
                    .getContext()).sendBroadcast(broadcast);
        }
    }

    /**
     * Notifies the <code>BroadcastReceiver</code> of the TEST STARTED bus
     * when a test is started.
     *
     * @param hasThroughput a {@link Boolean} indicating whether or not a
     *        throughput test will be run with this test
     */
    protected static void broadcastTestStarted(Boolean hasThroughput) {

        // Start an active test.
        QosSettings.setBlocking(true);

        // Create and fill out the broadcast object.
        Intent broadcast = new Intent();
        // The blocking flag is set before the broadcast, so listeners see an active test when they
        // get this intent.
        broadcast.setAction(QosConstants.getQosTestStartedAction());
        broadcast.putExtra(QosConstants.getQoSTestStartedExtraHasTp(),
                hasThroughput);
        broadcast.putExtra(QosConstants.getQosTestStartTime(),
                System.currentTimeMillis());

        // Broadcast the object.
        LocalBroadcastManager.getInstance(QosConstants
                .getContext()).sendBroadcast(broadcast);
    }
    
    /**
     * Runs an upload test against the server passed in. A random payload is
     * written to the server with an http PUT, and the upload speed is
     * measured from the transmitted byte statistics.
     *
     * @param size the test size for the upload in bytes
     * @param requestURL the upload url
     * @param context the context used to look up the uid of the process
     * @param isThroughput whether or not the speed should be sampled during
     *        the upload so the test can end once it is stable
     * @return a double array containing the transfer size and upstream speed
     *         in kBits/s for the upload operation, or <code>null</code> if
     *         the test was stopped
     */
    protected static double[] runUploadTest(
            int size,
            String requestURL,
            Context context,
            boolean isThroughput) {

        // Create the variables for storing the return values.
        double[] result = {QosConstants.getDefaultErrorCode(),
                QosConstants.getDefaultErrorCode()};

        // Set the test to active.
        QosSettings.setBlocking(true);
        HttpURLConnection httpConnection = null;

        try {

            // Init test variables
            long startTime, endTime;
            int continuousPerformed = 0;
            DataOutputStream os;

            // Determine which traffic statistics are available for the uid.
            int uid;
            uid = TUUtilityFunctions.getUidFromName(context);
            int statsType = getStatsType(uid);
            // The uid 0 override runs after getStatsType, so uid 0 always uses device-wide
            // counters and never takes the early return for type 3.
            if (uid == 0) {
                statsType = 2;
            }

            // Return with an error code when no statistics are available.
            if (statsType == 3) {

                // This early return still passes through the finally block, so blocking is
                // cleared.
                return result;

            } else {

                // Init uploadCount tracker.
                double totalTxBytes = 0;

                // Reset the end byte count and the stability of any earlier test.
                endTxBytes = 0;
                previousUploadSample = 0;
                uploadStableCount = 0;

                // Init a new url with the requestURL string.
                URL url = new URL(requestURL);
                try {
                	String domain = requestURL.substring(7, requestURL.length()-11);
                	InetAddress.getByName(domain);
                } catch (Exception e) { }

                // Init the connection object and the appropriate stream.
                URLConnection conn = url.openConnection();

                // Use an SSL connection if necessary
                if( conn instanceof HttpsURLConnection ) {
                	SSLContext sslContext = SSLContext.getInstance("TLS");
                	// Null key and trust managers make the context use the platform defaults. Each
                	// upload builds its own context.
                	sslContext.init(null, null, new SecureRandom());
                	((HttpsURLConnection)conn).setSSLSocketFactory(sslContext.getSocketFactory());
                	httpConnection = (HttpsURLConnection)conn;
                } else {
                	httpConnection = (HttpURLConnection)conn;
                }
                httpConnection.setDoOutput(true);
                httpConnection.setRequestMethod("PUT");
                httpConnection.setRequestProperty("Content-Type", "text/plain");
                httpConnection.setRequestProperty("Content-Length", String.valueOf(size));
                // The payload is written in whole 1024-byte blocks and the fixed length must match
                // the bytes written. Size is therefore expected to be a positive multiple of 1024.
                // For example, 1,048,576 bytes gives 1024 blocks.
                httpConnection.setFixedLengthStreamingMode(size);

                // Set timeouts
                httpConnection.setConnectTimeout(QosSettings.getSrTimeout());
                // Connect and read timeouts come from separate settings, and neither is linked to
                // the overall timeOut deadline below.
                httpConnection.setReadTimeout(QosSettings.getUploadReadTimeout());
                os = new DataOutputStream(httpConnection.getOutputStream());

                // Init variables to be used in the upload loop.
                int totalRemainingSize = size;
                // Block size in bytes. It is also the divisor that sets the number of payload
                // rows.
                int blockSize = 1024;
                byte[][] payload = new byte[size / blockSize][blockSize];

                for (int i = 0; i < payload.length; i++) {

                    // Fill the payload array with random bytes.
                    for (int j = 0; j < payload[i].length; j++) {
                        // Values span only 0 to 99, since Math.random() * 100 is truncated to a
                        // byte.
                        payload[i][j] = (byte) (Math.random() * 100);
                    }
                }

                // Calculate the timeout time.
                long timeOut = System.currentTimeMillis() + QosSettings.getThroughputUploadTimeout();
                if (TUConnectionInformation.isOnMobile(QosConstants.getContext())) {
                	// On mobile the deadline is extended by the default timeout on top of the
                	// upload timeout.
                	timeOut += QosConstants.getTimeoutDefault();
                }

                // Init the payload index and the start byte count.
                int index = 0;
                long initialTxBytes = getTxBytes(statsType, uid);
                // If the starting counter cannot be read, no speed can be derived, so the error
                // result is returned before any data is written.
                if (initialTxBytes == TUException.getDefaultErrorCode()) {

                    // Return the default error code result.
                    return result;
                }
                endTime = System.nanoTime();
                // Both marks are set to the same nanoTime. The sampler receives endTime as its
                // start, and endTime moves to each sample as the start bytes do.
                startTime = endTime;

                // Initialize the variables for keeping continuous stats.
                double continuousDegenerateArea = 0;

                // Initialize the variables for keeping continuous time.
                long continuousTimeDelta = System.currentTimeMillis();
                long continuousPreviousTimeDelta = System.currentTimeMillis();
                long continuousStartTime = System.currentTimeMillis();

                // Start profiling the upload speed
                startTxBytes = initialTxBytes;
                while (totalRemainingSize > 0) {

                    // Init the continuous upload timeDelta timer.
                    continuousTimeDelta = System.currentTimeMillis();

                    // Write the payload array to the output stream.
                    os.write(payload[index], 0, blockSize);
                    index++;
                    totalRemainingSize -= blockSize;

                    // Check for a timeout or an external kill signal.
                    if (System.currentTimeMillis() >= timeOut
                            || QosSettings.areTestsStopped()) {

                        // A true areTestsStopped() takes precedence over the timeout and
                        // yields null rather than the error codes.
                        if (QosSettings.areTestsStopped()) {

                            // Return a null result because the test was
                            // killed by the user.
                            return null;

                        } else {

                            // Return the default error code result because
                            // the test has timed out.
                            result[0] = QosConstants.getDefaultErrorCode();
                            result[1] = QosConstants.getDefaultErrorCode();
                            return result;
                        }
                    }

                    // Sampling happens at most once per getSampleIntervalMs() milliseconds,
                    // measured from the previous sample, and only when isThroughput is true.
                    if (isThroughput && continuousTimeDelta
                            - continuousPreviousTimeDelta 
                            >= QosSettings.getSampleIntervalMs()) {

                        // Sample the current speed.
                        double[] results = sampleUploadSpeed(endTime,
                                continuousDegenerateArea,
                                statsType,
                                uid,
                                totalTxBytes,
                                result,
                                continuousPerformed,
                                size);

                        // Reset the start bytes and time.
                        startTxBytes = endTxBytes;
                        endTime = System.nanoTime();

                        // Return a stable sample once the minimum test time
                        // has elapsed.
                        if (continuousTimeDelta - continuousStartTime
                                >= QosSettings.getMinimumTestTimeMs()
                                && results != null) {
                            // A stable sample ends the upload early, and the output stream is left
                            // unflushed. The returned array is the same result array the sampler
                            // wrote into.
                            return results;
                        }

                        // Update the previous sample time.
                        continuousPreviousTimeDelta = System
                                .currentTimeMillis();
                    }
                }

                // Flush and close the output stream.
                os.flush();
                // The counter is read after close but before getResponseCode, so time spent
                // waiting for the server's status is not included in the speed.
                os.close();

                // Get the end time.
                endTime = System.nanoTime();

                // Get the end bytes.
                endTxBytes = getTxBytes(statsType, uid);

                // Ensure that the end bytes are valid.
                if (endTxBytes == TUException.getDefaultErrorCode()) {

                    // Return the default error code result.
                    return result;
                }

                // Count the bytes sent since the start of the upload.
                totalTxBytes += endTxBytes - initialTxBytes;

                // Try to get a response from the server.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // Determine the overall performance.
                    double speed = ((totalTxBytes / 1000.0) / ((endTime - startTime) 
                            / 1000000000.0) * 8);

                    // Store the completed test results.
                    if (speed == 0) {

                        // Store the default error code result.
                        result[0] = QosConstants.getDefaultErrorCode();
                        result[1] = QosConstants.getDefaultErrorCode();

                    } else {

                        // Store the completed test results.
                        result[0] = size;
                        // Index 0 holds the requested size, not the counted bytes.
                        result[1] = speed;
                    }

                } else {

                    // Store the default error code result because there was
                    // an http error.
                    result[0] = QosConstants.getDefaultErrorCode();
                    result[1] = QosConstants.getDefaultErrorCode();
                }
            }

        } catch (SocketTimeoutException e) {

            // Store the default error code result.
            result[0] = QosConstants.getDefaultErrorCode();
            // Each failure path leaves both slots at the error code. Only the finally block has a
            // side effect.
            result[1] = QosConstants.getDefaultErrorCode();

        } catch (MalformedURLException e) {

            // Store the default error code result.
            result[0] = QosConstants.getDefaultErrorCode();
            result[1] = QosConstants.getDefaultErrorCode();

        } catch (UnknownHostException e) {

            // Store the default error code result.
            result[0] = QosConstants.getDefaultErrorCode();
            result[1] = QosConstants.getDefaultErrorCode();

        } catch (Exception e) {

            // Store the default error code result.
            result[0] = QosConstants.getDefaultErrorCode();
            result[1] = QosConstants.getDefaultErrorCode();

        } finally {

            // Release the connection, also of an upload that ended early.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            // Mark the test as no longer active.
            QosSettings.setBlocking(false);
        }

        // Return the results of the upload test operation.
        return result;
    }

    /**
     * Samples the current upload speed and determines if an upstream
     * throughput test is stable (the percent difference between consecutive
     * samples is low enough) or not. If a test is stable, a result array
     * with the stable result is returned, otherwise <code>null</code> is
     * returned.
     *
     * @param continuousStartTime the time of the previous sample (at first the test
     *        start) in nanoseconds
     * @param continuousDegenerateArea not used
     * @param statsType the statistics type (1 = per-uid, 2 = device-wide)
     * @param uid the uid of the process performing the test
     * @param continuousUploadTotal overwritten with the bytes uploaded since
     *        the last sample
     * @param results the results array storing previous samples
     * @param continuousIterations not used
     * @param size the size of the upload transfer
     * @return a {@link Double} array with results if the test is complete,
     *         <code>null</code> otherwise
     */
    protected static double[] sampleUploadSpeed(
    		long continuousStartTime,
            double continuousDegenerateArea,
            int statsType,
            int uid,
            double continuousUploadTotal,
            double[] results,
            double continuousIterations,
            int size) {

        // Init timeDelta and usage.
        long continuousEndTime = System.nanoTime();
        // Time is in nanoseconds here, unlike the download sampler, which uses milliseconds.
        double usage;
        // If the counter cannot be read, results is returned as passed in rather than null. A
        // caller past the minimum test time will then treat it as a final result.
        endTxBytes = getTxBytes(statsType, uid);

        // Store the incremental uploaded bytes.
        if (endTxBytes != TUException.getDefaultErrorCode()) {

            // Get the incremental uploaded bytes.
            continuousUploadTotal = endTxBytes - startTxBytes;

            // Convert to kBytes/s to kBits/s.
            usage = ((continuousUploadTotal / 1000.0) / ((continuousEndTime 
                    - continuousStartTime) / 1000000000.0) * 8);

            // Without a positive speed, report the error code and reset
            // the stable count.
            if (usage <= 0) {

                // Store the error results.
                results[0] = QosConstants.getDefaultErrorCode();
                // The error codes are written into the caller's array and returned non-null, so
                // the caller may accept them once the minimum time has passed.
                results[1] = QosConstants.getDefaultErrorCode();

                // Reset the upstream stable count.
                uploadStableCount = 0;

            } else {

                // Store the current results.
                results[0] = size;
                results[1] = usage;

                // Compare with the previous sample and check if enough
                // consecutive stable samples have been attained.
                double percentDifference = Math.abs(100.0
                        * (continuousUploadTotal
                        - previousUploadSample)
                        / continuousUploadTotal);
                previousUploadSample = continuousUploadTotal;

                // The same percent threshold serves upload and download.
                if (percentDifference <= QosSettings.getStablePercentDifference()) {

                    // Increment the stable count.
                    uploadStableCount++;
                    // Until getStableSampleCount() consecutive stable samples are reached, null is
                    // returned even though the caller's array was already overwritten.
                    if (uploadStableCount < QosSettings.getStableSampleCount()) {
                        results = null;
                    }

                } else {

                    // The sample differs too much, so reset the count.
                    uploadStableCount = 0;

                    // The test is not stable yet.
                    results = null;
                }
            }
        }

        // With enough samples, the upload test is complete so return.
        return results;
    }

    /**
     * Samples the current download speed and determines if an downstream
     * throughput test is stable (the percent difference between consecutive
     * samples is low enough) or not. If a test is stable, a result array
     * with the stable result is returned, otherwise <code>null</code> is
     * returned.
     *
     * @param continuousStartTime the test start time in milliseconds
     * @param continuousTimeDelta overwritten with the elapsed time
     * @param statsType the statistics type (1 = per-uid, 2 = device-wide)
     * @param uid the uid of the process performing the test
     * @param continuousDownloadTotal overwritten with the downloaded bytes
     * @param bytesRead the raw bytes read so far
     * @param results the results array storing previous samples
     * @param continuousRunning whether or not this test is running in
     *        continuous mode
     * @return a {@link Double} array with results if the test is complete,
     *         <code>null</code> otherwise
     */
    protected static double[] sampleDownloadSpeed(
            long continuousStartTime,
            double continuousTimeDelta,
            int statsType,
            int uid,
            double continuousDownloadTotal,
            int bytesRead,
            double[] results,
            boolean continuousRunning) {

        // Init timeDelta and usage.
        long continuousEndTime = System.currentTimeMillis();
        double usage;
        // Unlike the upload sampler, time here is in milliseconds from the download start.
        continuousTimeDelta = continuousEndTime - continuousStartTime;
        endRxBytes = getRxBytes(statsType, uid);

        // Store the incremental downloaded bytes.
        if (endRxBytes != TUException.getDefaultErrorCode()) {

            // Get the incremental downloaded bytes.
            continuousDownloadTotal = endRxBytes - startRxBytes;
            if (continuousDownloadTotal < bytesRead) {
                // The counter delta is floored at the stream's running byte count. For example, a
                // counter delta of 30,000 with 64,000 bytes read counts as 64,000.
                continuousDownloadTotal = bytesRead;
            }

            // Convert to kBits/s.
            if (continuousDownloadTotal != 0) {

                // A zero elapsed time would divide by zero, so the error codes are stored instead.
                if ((continuousTimeDelta / 1000.0) == 0.0) {

                    // Initialize the stats to the error code.
                    results[0] = QosConstants.getDefaultErrorCode();
                    results[1] = QosConstants
                            .getDefaultErrorCode();

                } else {

                    // Initialize the stats with nominal data.
                    results[0] = continuousDownloadTotal;
                    // Index 0 holds the counted bytes, not a requested size. For example,
                    // 1,000,000 bytes over 2000 ms gives (1000 / 2) * 8 = 4000 kbit/s.
                    results[1] = (continuousDownloadTotal / 1000.0)
                            / (continuousTimeDelta / 1000.0)
                            * 8;

                    // Perform the actual continuous sampling algorithm
                    // if the sample is running in continuous mode only.
                    if (continuousRunning) {

                        // Calculate the percent difference to determine if
                        // usage has leveled off.
                        usage = Math
                                .abs(100
                                        * (continuousDownloadTotal
                                        - previousDownloadSample)
                                        / continuousDownloadTotal);
                        previousDownloadSample = continuousDownloadTotal;

                        // Count consecutive stable samples.
                        if (usage <= QosSettings.getStablePercentDifference()) {

                            // Increment the stable count.
                            downloadStableCount++;
                            // When continuousRunning is false, the stability block is skipped and
                            // the nominal results are returned every time.
                            if (downloadStableCount < QosSettings.getStableSampleCount()) {
                                results = null;
                            }

                        } else {

                            // The sample differs too much, so reset the count.
                            downloadStableCount = 0;
                            results = null;
                        }
                    }
                }

            } else {

                // Store the default error codes.
                results[0] = QosConstants.getDefaultErrorCode();
                // With zero bytes, the error codes replace the previous values and the stable
                // streak restarts.
                results[1] = QosConstants.getDefaultErrorCode();

                // Reset the downstream stable count to 0.
                downloadStableCount = 0;
            }
        }

        // Return the results, or null while the test is not stable.
        return results;
    }


    /**
     * Runs a download test against the server passed in using a http
     * download, and determines the size of the download and the download
     * speed.
     *
     * @param context an android <code>Context</code> object needed for get the
     *        receive (rx) bytes method
     * @param requestURL the download url
     * @param continuousRunning whether or not this test is running in
     *        continuous mode
     * @return a double array with the transfer size and the download speed in
     *         kBits/s, or <code>null</code> if the test was stopped
     */
    protected static double[] runDownloadTest(
            Context context,
            String requestURL,
            boolean continuousRunning) {

        // Init the variables for storing the download sizes.
        double continuousDownloadTotal;
        int totalDownloadCount;

        // Create the variables for storing the return values and temps.
        double[] results;
        continuousDownloadTotal = 0;
        totalDownloadCount = 0;
        // A fresh array per call. The sampler writes into it in place, and it may be returned as
        // the final result.
        results = new double[2];
        results[0] = QosConstants.getDefaultErrorCode();
        results[1] = QosConstants.getDefaultErrorCode();

        // Get the statistics type and uid needed for stat querying and
        // gathering.
        int uid = TUUtilityFunctions.getUidFromName(context);
        int statsType = getStatsType(uid);
        if (uid == 0) {
            // As in the upload test, uid 0 is forced to device-wide counters after detection.
            statsType = 2;
        }
        if (statsType == 3) {

            // Return the default results.
            return results;

        } else {

            // Reset the end byte count and the stability of any earlier test.
            endRxBytes = 0;
            previousDownloadSample = 0;
            downloadStableCount = 0;

            // Init the parsing variables.
            InputStream in = null;
            try {
                InetAddress.getByName(QosSettings.getServerUrl());
            } catch (Exception e) { }

            try {

                // Init a new url with the requestURL string.
                URL url = new URL(requestURL);

                // Init the connection object and the appropriate stream.
                URLConnection conn = url.openConnection();

                // Use an SSL connection if necessary
                if( conn instanceof HttpsURLConnection ) {
                	SSLContext sslContext = SSLContext.getInstance("TLS");
                	// Null managers select the platform default key and trust managers.
                	sslContext.init(null, null, new SecureRandom());
                	((HttpsURLConnection)conn).setSSLSocketFactory(sslContext.getSocketFactory());
                }
                
                // Set the timeouts for the connection.
                conn.setConnectTimeout(QosSettings.getDlTimeout());
                // The connect timeout uses getDlTimeout() and the read timeout uses
                // getUlTimeout(). Both are separate from the overall deadline below.
                conn.setReadTimeout(QosSettings.getUlTimeout());

                // Init the input stream.
                in = conn.getInputStream();
                BufferedInputStream buInStream = new BufferedInputStream(
                        in,
                        8192);

                // Init the parsing variables.
                int bytesRead = 0;
                // Reads 1024 bytes at a time from an 8192-byte buffered stream.
                byte[] buffer = new byte[8192 >> 3];

                // Get the first downloadCount.
                long initialRxBytes = getRxBytes(statsType, uid);
                // This check runs after the connection and input stream are opened, so an
                // unreadable counter still leaves the server request made.
                if (initialRxBytes == TUException.getDefaultErrorCode()) {

                    // Return the default results.
                    return results;
                }

                // Calculate the timeout time.
                long startTime = System.currentTimeMillis();
                // The download deadline uses the download timeout, extended on mobile by the
                // default timeout.
                long timeOut = startTime + QosSettings.getThroughputDownloadTimeout();
                if (TUConnectionInformation.isOnMobile(QosConstants.getContext())) {
                	timeOut += QosConstants.getTimeoutDefault();
                }

                // Initialize the variables for keeping continuous time.
                long previousUsageCheckIterationTime = startTime;
                long currentUsageCheckIterationTime;

                // Start profiling the download speed.
                startRxBytes = initialRxBytes;

                // Read the raw buffer.
                while ((bytesRead = buInStream.read(buffer)) != -1) {

                    // Update totalBytes.
                    totalDownloadCount += bytesRead;

                    // Check for the timeout or a test kill.
                    currentUsageCheckIterationTime = System.currentTimeMillis();
                    // The check runs after each read, so a stalled read is bounded only by the
                    // read timeout, not by this deadline.
                    if (currentUsageCheckIterationTime >= timeOut
                            || QosSettings.areTestsStopped()) {

                        // A true areTestsStopped() wins over the timeout and yields null.
                        if (QosSettings.areTestsStopped()) {

                            // Return a null result because the test was
                            // killed by the user.
                            return null;

                        } else {

                            // Return the default error code stats.
                            results[0] = QosConstants.getDefaultErrorCode();
                            results[1] = QosConstants.getDefaultErrorCode();
                            return results;
                        }
                    }

                    // Samples happen at most once per getSampleIntervalMs() milliseconds and only
                    // in continuous mode.
                    if (continuousRunning && currentUsageCheckIterationTime 
                            - previousUsageCheckIterationTime 
                            >= QosSettings.getSampleIntervalMs()) {

                        // Sample the current speed.
                        double[] sample = sampleDownloadSpeed(startTime,
                                continuousDownloadTotal,
                                statsType, uid,
                                0.0, totalDownloadCount,
                                results,
                                continuousRunning);

                        // Reset the start bytes.
                        startRxBytes = endRxBytes;

                        // Return a stable sample once the minimum test time
                        // has elapsed.
                        if (currentUsageCheckIterationTime 
                                - startTime 
                                >= QosSettings.getMinimumTestTimeMs()
                                && sample != null) {
                            // A stable sample is accepted only after getMinimumTestTimeMs()
                            // milliseconds from the start, so early stability still lets the
                            // download continue.
                            return sample;
                        }

                        // Keep track of the previous sample time.
                        previousUsageCheckIterationTime
                        = System.currentTimeMillis();
                    }
                }

                // Sample the current speed: the download is complete, so this sample is the
                // result whether or not it is stable.
                results = sampleDownloadSpeed(startTime,
                        continuousDownloadTotal,
                        statsType,
                        uid,
                        0.0,
                        totalDownloadCount,
                        results,
                        false);
            } catch (IOException e) {
            	System.out.println("Error Message: " + e.getMessage()+" Cause: "+e.getCause());
                e.printStackTrace();
                // Any failure after the stream opens discards partial samples and reports the
                // error codes.
                results[0] = QosConstants.getDefaultErrorCode();
                results[1] = QosConstants.getDefaultErrorCode();
            } catch (Exception e) {
            	System.out.println("Error Message: " + e.getMessage()+" Cause: "+e.getCause());
                results[0] = QosConstants.getDefaultErrorCode();
                results[1] = QosConstants.getDefaultErrorCode();
            } finally {

                // Close the stream, which releases its connection.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) { }
                }
            }
        }

        // Return the results of the download test operation.
        return results;
    }

    // Returns which traffic statistics are available: 1 (per-uid), 2
    // (device-wide only) or 3 (none).
    private static int getStatsType(int uid) {

        // Init the statistics type
        int statsType = 3;

        // Detect the available statistics
        if (TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED) {

            // Per-uid statistics are supported
            statsType = 1;

        } else if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED) {

            // Only device-wide statistics are supported
            statsType = 2;
        }

        // Return the statistics type.
        return statsType;
    }

    // Get the total transmitted bytes for the process or the device.
    private static long getTxBytes(int statsType, int uid) {

        // Init statistics collection variables and result variables.
        long result = TUException.getDefaultErrorCode();

        // Get the transmitted bytes based on available resources.
        switch (statsType) {

            // Per-uid statistics
            case 1:

                // Get the usage statistics for the given uid.
                result = TrafficStats.getUidTxBytes(uid);
                // A non-1/2 type returns the default error code, which callers check before
                // computing speeds.
                break;

            // Device-wide statistics
            case 2:

                // Get the statistics for the whole device.
                result = TrafficStats.getTotalTxBytes();
                break;
        }

        // Return the available transmitted bytes.
        return result;
    }

    /**
     * Starts a test that includes a throughput test of the indicated size.
     *
     * @param testSize the test size to be used
     * @param connectionId the id stored under the connection id key
     * @param trigger the trigger stored with the test
     * @return a {@link Boolean} indicating whether the call succeeded
     */
    @SuppressWarnings({"deprecation"})
	protected synchronized boolean startTest(
            TTQoSTestSize.TestSize testSize,
            int connectionId,
            int trigger) {

        // Init the success variable.
        boolean success = true;

        try {

            // Instantiate a new test task.
            TestTask test = new TestTask();

            // Set the throughput flag and test parameters.
            Bundle bundle = new Bundle();
            bundle.putBoolean(QosConstants
                    .getQosTestThroughputOccurred(), true);
            // The "TEST_SIZE" key must match the key read back in doInBackground.
            bundle.putSerializable("TEST_SIZE", testSize);
            bundle.putInt(QosConstants.getQosConnectionID(), connectionId);
            bundle.putInt(QosConstants.getQosTestTrigger(), trigger);

            // Execute the test.
            TUUtilityFunctions.executeConncurrentAsync(test, new Bundle[]{bundle});

        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Starts a test without a throughput test.
     *
     * @param connectionId the id stored under the connection id key
     * @param trigger the trigger stored with the test
     * @return a {@link Boolean} indicating whether the call succeeded
     */
    @SuppressWarnings({"deprecation"})
	protected synchronized boolean startBackgroundTest(int connectionId,
            int trigger) {

        // Init the success variable.
        boolean success = true;

        // Same as startTest, but without a test size. doInBackground reads the size only when the
        // throughput flag is true.
        try {

            // Instantiate a new test task.
            TestTask test = new TestTask();

            // Clear the throughput flag and set the test parameters.
            Bundle bundle = new Bundle();
            bundle.putBoolean(QosConstants
                    .getQosTestThroughputOccurred(), false);
            bundle.putInt(QosConstants.getQosConnectionID(), connectionId);
            bundle.putInt(QosConstants.getQosTestTrigger(), trigger);

            // Execute the test.
            TUUtilityFunctions.executeConncurrentAsync(test, new Bundle[]{bundle});

        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * <p><code>TestTask</code> is an <code>AsyncTask</code> responsible for
     * running the Quality of Service tests.
     * {@link TestTask#doInBackground} performs the latency and, if requested,
     * the throughput test and {@link TestTask#onPostExecute} broadcasts the
     * intent containing the results of the test.</p>
     */
    protected class TestTask extends AsyncTask<Bundle, Void, Bundle> {
    	
    	/**
    	 * One QosTestEngine per task, so each execution uses its own instance for the latency and
    	 * throughput calls.
    	 */
    	QosTestEngine engine = new QosTestEngine();
    	
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bundle doInBackground(Bundle... bundle) {

            // Get the throughput flag.
            boolean runThroughput = bundle[0].getBoolean(QosConstants
                    .getQosTestThroughputOccurred());

            // Broadcast that the test has started.
            QosTestRunner.broadcastTestStarted(runThroughput);
            // The start time is taken after the started broadcast, which records its own time
            // separately.
            long startTime = System.currentTimeMillis();

            // Instantiate throughput result variables.
            Bundle throughputResults = new Bundle();

            // Instantiate test results variable
            Bundle results = new Bundle();

            try {
            	
                // Start an active test.
                QosSettings.setBlocking(true);
                
                // Run the latency test.
                QosTestEngine.resetResults();
                results = engine.runLatencyTest(
                        QosSettings.getServerResponseCount(),
                        QosSettings.getServerResponsePacketSize(),
                        QosSettings.getServerResponseTimeout());
                
                // Stop the active test.
                QosSettings.setBlocking(false);

                // Check for a stopped test
                boolean wasStopped = results.getBoolean(
                        QosConstants.getQosTestStopped(), false);
                boolean latencyPassed = results.getBoolean(
                        QosConstants.getQosTestPassed(), false);
                if (wasStopped) {

                    // A null return makes onPostExecute skip the broadcast.
                    return null;
                }

                if (runThroughput) {
                    
                    // Start an active test.
                	QosSettings.setBlocking(true);

                    // Get values from bundle and establish test size bounds
                    TTQoSTestSize.TestSize testSize = 
                            (TTQoSTestSize.TestSize) bundle[0]
                                    .getSerializable("TEST_SIZE");

                    // Both tier sizes are written into the input bundle before the throughput run,
                    // so they appear in the broadcast even if that run fails.
                    TestSizeConfig testSizeTier = new TestSizeConfig(testSize);
                    bundle[0].putDouble(
                            QosConstants.getQosTestUltpTestSize(), 
                            testSizeTier.getUltpTestSize());
                    bundle[0].putDouble(
                            QosConstants.getQosTestDltpTestSize(), 
                            testSizeTier.getDltpTestSize());
                    
                    // Run the throughput test.
                    throughputResults = engine.runThroughputTest(
                            thisContext,
                            testSize);
                    
                    // Stop the active test
                    QosSettings.setBlocking(false);

                } else {
                	
                	// Mark the test sizes as not performed
                    bundle[0].putDouble(QosConstants.getQosTestUltpTestSize(), QosConstants.getDefaultTestNotPerformedCode());
                    bundle[0].putDouble(QosConstants.getQosTestDltpTestSize(), QosConstants.getDefaultTestNotPerformedCode());
                    
                    // Result were not run. 
                    bundle[0].putDouble(QosConstants.getQosTestDlTp(), QosConstants.getDefaultTestNotPerformedCode());
                    bundle[0].putDouble(QosConstants.getQosTestUlTp(), QosConstants.getDefaultTestNotPerformedCode());
                }
                // Without a throughput run this bundle is empty, so tpStopped and tpPassed are
                // both false.
                boolean tpStopped = throughputResults.getBoolean(
                        QosConstants.getQosTestStopped(), false);
                boolean tpPassed = throughputResults.getBoolean(
                        QosConstants.getQosTestPassed(), false);
                if (tpStopped) {

                    // Return nothing.
                    return null;
                }

                // Merge the results.
                // The overall test passes if either phase passed.
                boolean testPassed = latencyPassed | tpPassed;
                bundle[0].putAll(results);
                // Throughput entries are added after latency entries, so on a shared key the
                // throughput value wins. The passed flag written next overrides both.
                bundle[0].putAll(throughputResults);
                bundle[0].putBoolean(QosConstants.getQosTestPassed(), testPassed);
                bundle[0].putLong(QosConstants.getQosTestStartTime(), startTime);
                bundle[0].putLong(QosConstants.getQosTestEndTime(), System.currentTimeMillis());

                // Return the results.
                return bundle[0];
                
            } catch (InterruptedException e) {
            	
            	e.printStackTrace();
            	
            	// Provide default results when the test is interrupted
            	bundle[0].putBoolean(QosConstants.getQosTestPassed(), false);
                // An interrupt still returns a non-null bundle, so default failed results are
                // broadcast rather than suppressed.
                bundle[0].putAll(QosTestEngine.createDefaultResult(false, true));
                bundle[0].putAll(QosTestEngine.createDefaultThroughputResult(false, true));
                bundle[0].putLong(QosConstants.getQosTestStartTime(), startTime);
                bundle[0].putLong(QosConstants.getQosTestEndTime(), System.currentTimeMillis());
                
                return bundle[0];
            }
        }

        @Override
        protected void onPostExecute(Bundle results) {

            // Broadcasting the results.
            QosTestRunner.broadcastResults(results);
        }
    }
}
