package com.pritavex.qos.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pritavex.qos.sdk.TTQoSTestSize.TestSize;
import com.pritavex.utilities.TUConfiguration;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The QosTestEngine class runs the latency and throughput tests and parses
 * their results.
 */
class QosTestEngine {
    private Handler handler;
    private volatile Thread testThread;
    DatagramSocket socket = null;
    volatile Bundle resultBundle;
    volatile boolean hasResults = false;

    /**
     * Collects the packets.
     * 
     * @param mSocket
     *            The socket to listen on.
     * @param numPackets
     *            The Number of Packets to expect.
     * @return The Bundle of stored packet information.
     */
    private Bundle collectPackets(DatagramSocket mSocket, int numPackets) {
        // Up to twice the expected count is read, so duplicate replies do not end collection
        // before every distinct packet has arrived.
        int maxReads = numPackets * 2;
        Bundle packetReturnData = new Bundle();
        int mPacketsReturned = 0;
        byte[] mDataAvailable = new byte[1];
        DatagramPacket mPacketAvailable = new DatagramPacket(mDataAvailable, mDataAvailable.length);
        ArrayList<Long> mTimes = new ArrayList<Long>();
        ArrayList<Byte> mPackets = new ArrayList<Byte>();
        int i = 0; // Loop count
        // Calculate the maximum amount of time to spend on this task
        long maxRetryTime = System.currentTimeMillis() + QosSettings.getServerResponseTimeout();
        while (i < maxReads && System.currentTimeMillis() < maxRetryTime) {
            try {
                mSocket.receive(mPacketAvailable);
                mTimes.add(i, System.nanoTime());
                // Only the first byte of each reply is kept, and it is used as the packet number,
                // matching byte 0 written by sendProbes, read unsigned by byteListToInts. The
                // one-byte buffer truncates any longer reply.
                mPackets.add(i, mDataAvailable[0]);
                mPacketsReturned++;
                i++;
            } catch (IOException e) {
                // A receive timeout is an IOException and ends collection normally, keeping
                // whatever arrived before it. A null socket ends collection the same way through
                // the NullPointerException branch.
                break;
            } catch (NullPointerException n) {
                break;
            }
        }
        // Convert these stored lists into primitive an retrievable format to be
        // copied over and sent forth
        long[] receivedTimes = toLongArray(mTimes);
        // When nothing arrived, both arrays come back as a single 0 rather than empty. TIME[0] ==
        // 0 is the "no packets" signal read by testRunnable and runLatencyTest.
        int[] receivedPackets = byteListToInts(mPackets);
        // Send the information back as a parsed-Bundle
        packetReturnData.putInt("PACKETS RETURNED", mPacketsReturned);
        packetReturnData.putLongArray("TIME", receivedTimes);
        packetReturnData.putIntArray("PACKET NUMBERS", receivedPackets);
        return packetReturnData;
    }

    /**
     * Implement the logic that parses the datagram return.
     */
    protected final Runnable testRunnable = new Runnable() {
        @Override
        public void run() {
            // Looper.prepare must run before a Handler can be created on this thread. The handler
            // gives stopTestThread a way to quit this thread's looper.
            Looper.prepare();
            handler = new Handler();
            resultBundle = collectPackets(socket, QosSettings.getServerResponseCount());
            // A zero first receive time means collectPackets got nothing, so runLatencyTest falls
            // back to the default result.
            if (resultBundle.getLongArray("TIME")[0] != 0) {
                hasResults = true;
            } else {
                hasResults = false;
            }
            // loop() keeps this thread alive after collection until stopTestThread quits the
            // looper.
            Looper.loop();
        }
    };

    /**
     * function that creates the default result bundle to be returned to the
     * client from that latency method
     * 
     * @param errorType
     *            if the error was because it was stopped (if true) else the
     *            error code
     * @param loss
     *            if the test failed (if true) else it was not performed
     * @return a Bundle filled with default values
     */
    protected static Bundle createDefaultResult(boolean errorType, boolean loss) {
        Bundle errorResult = new Bundle();
        double defaultVal;
        if (loss) {
            // loss selects the error code, otherwise the not-performed code is used. Every numeric
            // field gets the same value, and the packets-sent count gets it cast to int.
            defaultVal = QosConfig.getDefaultErrorCode();
        } else {
            defaultVal = QosConfig.getDefaultTestNotPerformedCode();
        }

        // errorType is stored as the stopped flag, and completed is always false in a default
        // result.
        errorResult.putBoolean(QosConfig.getQosTestStopped(), errorType);
        errorResult.putBoolean(QosConfig.getQosTestCompleted(), false);
        errorResult.putDouble(QosConfig.getQosTestAvgJitt(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestMaxJitt(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestMinJitt(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestAvgLat(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestMaxLat(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestMinLat(), defaultVal);
        errorResult.putInt(QosConfig.getQosTestPacketsSent(), (int) defaultVal);
        errorResult.putDouble(QosConfig.getQosTestPacketsLost(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestPacketLostPercent(), defaultVal);

        errorResult.putDouble(QosConfig.getQosTestPacketsOutOfSeq(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestPacketsDiscarded(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestPacketsDiscardPercent(), defaultVal);
        return errorResult;
    }

    /**
     * removes duplicate packet numbers
     * 
     * @param receivedTimes
     *            time when received
     * @param receivedPackets
     *            Packet number
     * @return Bundle with cleaned up information
     */
    private Bundle filterDuplicates(long[] receivedTimes, int[] receivedPackets) {
        ArrayList<Integer> checkDups = new ArrayList<Integer>();
        ArrayList<Integer> receivedPacketsClean = new ArrayList<Integer>();
        ArrayList<Long> receivedTimesClean = new ArrayList<Long>();
        int dupCount = 0;
        int i = 0; // Loop count
        // Keeps the first copy of each packet number with its own receive time and only counts
        // later copies. The order of first arrival is preserved, and the sequence check in
        // computeQualityStats relies on it. Both arrays must have the same length with matching
        // positions.
        for (int packetNumber : receivedPackets) {
            if (checkDups.contains(packetNumber)) {
                dupCount++;
            } else {
                checkDups.add(packetNumber);
                receivedPacketsClean.add(packetNumber);
                receivedTimesClean.add(receivedTimes[i]);
            }
            i++;
        }
        Bundle cleanedData = new Bundle();
        cleanedData.putLongArray("ReceivedTimes", toLongArray(receivedTimesClean));
        cleanedData.putIntArray("ReceivedPackets", integerListToInts(receivedPacketsClean));
        cleanedData.putInt("NumberOfDuplicates", dupCount);
        return cleanedData;
    }

    /**
     * Analyzes the results of a test and performs the following quality
     * calculations: average, maximum, and minimum jitter and lantency, packets
     * out of sequence, discarded packets (lost, or out of sequence), and
     * the percentage of discarded packets
     * 
     * @param receivedTimes
     *            System.nanoTime() values at which the packets were received
     * @param sentTimes
     *            System.nanoTime() values at which the packets were sent
     * @param receivedPackets
     *            packet numbers (according to distance from 0th packet) of
     *            packets received
     * @param packetsReturned
     *            Number of packets returned to the client
     * @return A Bundle containing the jitter, latency and packet statistics,
     *         or null if they could not be computed
     */
    private Bundle computeQualityStats(long[] receivedTimes, long[] sentTimes, int[] receivedPackets, int packetsReturned) {
        int packetsOutOfSequence = 0;
        long maximumLatency = 0;
        long minimumLatency = 0;
        long maximumJitter = 0;
        long minimumJitter = 0;
        long currentIterationsJitter;
        long previousIterationsLatency = 0;
        long jitterCounter = 0;
        int jitterSamples = 0;
        long currentIterationsLatency;
        long latencyCounter = 0;
        int latencySamples = 0;
        long nanosAverageJitter;
        long nanosAverageLatency;
        Bundle outputBundle = null;
        int currentCheckedPacket = 0;
        boolean hasNotDoneJitter = true;
        boolean hasNotDoneAnyLatency = true;
        int packetsLossTotal;
        double packetLossPercentage;
        int packetsDiscardedTotal;
        double packetDiscardPercentage;
        double millisMaximumLatency;
        double millisMinimumLatency;
        double millisAverageLatency;
        double millisMaximumJitter;
        double millisMinimumJitter;
        double millisAverageJitter;
        int qosTestPacketsSent;

        try {
            // Filter out the Duplicates
            Bundle cleanedData = filterDuplicates(receivedTimes, receivedPackets);
            receivedTimes = cleanedData.getLongArray("ReceivedTimes");
            receivedPackets = cleanedData.getIntArray("ReceivedPackets");
            for (int packetIndex = 0; packetIndex < receivedTimes.length; packetIndex++) {
                // If this is the first packet
                if (hasNotDoneAnyLatency) {
                    hasNotDoneAnyLatency = false;
                    currentCheckedPacket = receivedPackets[packetIndex];
                    // Latency is half the round trip from send to receive, in nanoseconds. For
                    // example, a probe sent at 1,000,000 and received at 41,000,000 gives
                    // 40,000,000 / 2 = 20,000,000 ns, which is reported later as 20.0 ms. The
                    // packet number read from the reply indexes sentTimes, so it must lie between
                    // 0 and the number of probes sent minus one.
                    currentIterationsLatency = (receivedTimes[packetIndex] - sentTimes[currentCheckedPacket]) / 2;
                    previousIterationsLatency = currentIterationsLatency;
                    latencyCounter = latencyCounter + currentIterationsLatency;
                    latencySamples++;
                    minimumLatency = currentIterationsLatency;
                    maximumLatency = currentIterationsLatency;
                } else {
                    // A packet counts as in sequence only when its number is exactly one above the
                    // last checked packet, and only such a packet adds a jitter sample. The first
                    // packet and any out-of-sequence packet add latency only.
                    if ((currentCheckedPacket + 1) == receivedPackets[packetIndex]) {
                        currentCheckedPacket++;
                        long sentTime = sentTimes[receivedPackets[packetIndex]];
                        currentIterationsLatency = (receivedTimes[packetIndex] - sentTime) / 2;
                        // Jitter is the absolute change in latency between two consecutive
                        // in-sequence packets. Latencies of 20 ms then 23 ms give 3 ms, and 23 ms
                        // then 20 ms also give 3 ms.
                        currentIterationsJitter = Math.abs(currentIterationsLatency - previousIterationsLatency);

                        previousIterationsLatency = currentIterationsLatency;

                        if (hasNotDoneJitter) {
                            hasNotDoneJitter = false;
                            maximumJitter = currentIterationsJitter;
                            minimumJitter = currentIterationsJitter;
                        }
                        jitterCounter = jitterCounter + currentIterationsJitter;
                        jitterSamples++;

                        latencyCounter = latencyCounter + currentIterationsLatency;
                        latencySamples++;

                        if (currentIterationsLatency < minimumLatency) {
                            minimumLatency = currentIterationsLatency;
                        }
                        if (currentIterationsLatency > maximumLatency) {
                            maximumLatency = currentIterationsLatency;
                        }
                        // A jitter of zero never lowers the minimum, except as the first jitter
                        // sample, which seeds both extremes above.
                        if (currentIterationsJitter < minimumJitter && currentIterationsJitter != 0) {
                            minimumJitter = currentIterationsJitter;
                        }
                        if (currentIterationsJitter > maximumJitter) {
                            maximumJitter = currentIterationsJitter;
                        }
                    } else {
                        // If packet is out of sequence

                        // Capture its latency
                        currentCheckedPacket = receivedPackets[packetIndex];
                        // An out-of-sequence packet restarts the chain. Its number becomes the one
                        // the next packet is compared against, and its latency becomes the base
                        // for the next jitter value.
                        currentIterationsLatency = (receivedTimes[packetIndex] - sentTimes[currentCheckedPacket]) / 2;
                        previousIterationsLatency = currentIterationsLatency;
                        latencyCounter += currentIterationsLatency;
                        // Check the latency as usual
                        if (currentIterationsLatency < minimumLatency) {
                            minimumLatency = currentIterationsLatency;
                        }
                        if (currentIterationsLatency > maximumLatency) {
                            maximumLatency = currentIterationsLatency;
                        }

                        latencySamples++;
                        packetsOutOfSequence++;
                    }
                }
            }
            // Calculations

            // Long
            // Without two replies in sequence there is no jitter sample, and no jitter.
            nanosAverageJitter = jitterSamples == 0 ? 0 : jitterCounter / jitterSamples;
            nanosAverageLatency = latencyCounter / latencySamples;

            // Loss compares unique replies with the expected total, so duplicates removed by
            // filterDuplicates do not hide lost packets. Out-of-sequence replies still count as
            // received here.
            packetsLossTotal = (QosSettings.getServerResponseCount() - latencySamples);
            // The product and the division are done in int before widening to double, so the
            // percentage is truncated: 3 lost of 8 gives 300 / 8 = 37, stored as 37.0 rather than
            // 37.5.
            packetLossPercentage = (packetsLossTotal * 100) / QosSettings.getServerResponseCount();

            // Discarded adds out-of-sequence packets to the lost ones. With 3 lost and 2 out of
            // sequence out of 8, that is 5, and 500 / 8 = 62 percent.
            packetsDiscardedTotal = packetsLossTotal + packetsOutOfSequence;
            packetDiscardPercentage = (packetsDiscardedTotal * 100) / QosSettings.getServerResponseCount();

            // Double
            millisAverageLatency = (double) nanosAverageLatency / 1000000;

            // Dividing by 1,000,000 converts nanoseconds to milliseconds as a double and keeps the
            // fraction, so 1,500,000 ns becomes 1.5 ms.
            millisMaximumLatency = (double) maximumLatency / 1000000;
            millisMinimumLatency = (double) minimumLatency / 1000000;
            millisAverageJitter = (double) nanosAverageJitter / 1000000;
            millisMaximumJitter = (double) maximumJitter / 1000000;
            millisMinimumJitter = (double) minimumJitter / 1000000;

            // Integer
            qosTestPacketsSent = QosSettings.getServerResponseCount();
            QosTestResults.setAverageJitter(millisAverageJitter);
            QosTestResults.setMaximumJitter(millisMaximumJitter);
            QosTestResults.setMinimumJitter(millisMinimumJitter);
            QosTestResults.setAverageLatency(millisAverageLatency);
            QosTestResults.setMaximumLatency(millisMaximumLatency);
            QosTestResults.setMinimumLatency(millisMinimumLatency);

            QosTestResults.setPacketsSent(qosTestPacketsSent);
            QosTestResults.setNumberOfPacketsLost(packetsLossTotal);
            QosTestResults.setPacketLossPercentage(packetLossPercentage);
            QosTestResults.setPacketsOutOfSequence(packetsOutOfSequence);
            QosTestResults.setPacketsDiscarded(packetsDiscardedTotal);
            QosTestResults.setPacketDiscardPercentage(packetDiscardPercentage);

            outputBundle = new Bundle();
            outputBundle.putDouble(QosConfig.getQosTestAvgJitt(), millisAverageJitter);
            outputBundle.putDouble(QosConfig.getQosTestMaxJitt(), millisMaximumJitter);
            outputBundle.putDouble(QosConfig.getQosTestMinJitt(), millisMinimumJitter);
            outputBundle.putDouble(QosConfig.getQosTestAvgLat(), millisAverageLatency);
            outputBundle.putDouble(QosConfig.getQosTestMaxLat(), millisMaximumLatency);
            outputBundle.putDouble(QosConfig.getQosTestMinLat(), millisMinimumLatency);
            outputBundle.putInt(QosConfig.getQosTestPacketsSent(), qosTestPacketsSent);
            outputBundle.putDouble(QosConfig.getQosTestPacketsLost(), packetsLossTotal);
            outputBundle.putDouble(QosConfig.getQosTestPacketLostPercent(), packetLossPercentage);
            outputBundle.putDouble(QosConfig.getQosTestPacketsOutOfSeq(), packetsOutOfSequence);
            outputBundle.putDouble(QosConfig.getQosTestPacketsDiscarded(), packetsDiscardedTotal);
            outputBundle.putDouble(QosConfig.getQosTestPacketsDiscardPercent(), packetDiscardPercentage);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            outputBundle = null;
        }

        return outputBundle;
    }

    /**
     * Takes ArrayList and returns an array.
     * 
     * @param inputGivenByte
     *            Input given by byte
     * @return the primitive int array
     */
    protected static int[] byteListToInts(ArrayList<Byte> inputGivenByte) {
        int[] returnPrimitives = new int[inputGivenByte.size()];
        if (inputGivenByte.size() > 0) {
            Iterator<Byte> mIterator = inputGivenByte.iterator();
            for (int i = 0; i < returnPrimitives.length; i++) {
                // Unsigned, so the packet numbers of probes 128 to 255 stay positive.
                returnPrimitives[i] = mIterator.next() & 0xFF;
            }
        } else {
            // An empty list yields {0} rather than an empty array, so callers can read index 0
            // without a length check.
            returnPrimitives = new int[] { 0 };
        }
        return returnPrimitives;
    }

    /**
     * Sends the test packets for the latency test.
     * 
     * @param mSocket
     *            The socket to connect to.
     * @param ip
     *            The IP to connect to through Sockets.
     * @param packetAmount
     *            The amount to send.
     * @param packetSize
     *            The size.
     * @return The send times of the packets.
     * @throws InterruptedException
     *             The interruption exception.
     */
    private long[] sendProbes(DatagramSocket mSocket, String ip, int packetAmount, int packetSize) throws InterruptedException {
        // The sequence number is a byte. It is incremented per probe and written into byte 0 of
        // each packet.
        byte i = 0; // Data to pass
        long[] sentTimes = new long[packetAmount]; // List of all times as they
                                                  // are sent
        try {
            InetAddress address = InetAddress.getByName(ip); // First Address
            byte[] nextPacket = new byte[packetSize]; // Prep for packet
            int counter = 0; // Loop count
            while (counter < packetAmount) {
                nextPacket[0] = i;
                // Only one byte of the buffer is sent to port 10050, so packetSize affects only
                // the allocation and must be at least 1.
                DatagramPacket nextData = new DatagramPacket(nextPacket, 1, address, 10050);
                // The time is taken just before send, so the measured latency includes the send
                // call itself.
                long currentTime = System.nanoTime();
                mSocket.send(nextData);
                sentTimes[counter] = currentTime;
                i++;
                counter++;
            }
        } catch (IOException e) {
            // set the time of the 0th packet to 0, then we know it didn't send
            sentTimes[0] = 0;
        }
        // sentTimes[0] == 0 is the failure signal runLatencyTest checks. An error after the first
        // packet still zeroes index 0, so a partly sent run is treated as not sent.
        return sentTimes;
    }

    /**
     * method that creates the default result bundle to be returned to the
     * client from the throughput method.
     * 
     * @param errorType
     *            Error type is the error
     * @param loss
     *            if the test failed (if true) else it was not performed
     * @return Bundle with results from a test
     */
    protected static Bundle createDefaultThroughputResult(boolean errorType, boolean loss) {
        Bundle errorResult = new Bundle();
        double defaultVal;
        if (loss) {
            defaultVal = QosConfig.getDefaultErrorCode();
        } else {
            defaultVal = QosConfig.getDefaultTestNotPerformedCode();
        }
        errorResult.putBoolean(QosConfig.getQosTestStopped(), errorType);
        errorResult.putBoolean(QosConfig.getQosTestCompleted(), false);
        errorResult.putDouble(QosConfig.getQosTestDlTp(), defaultVal);
        errorResult.putDouble(QosConfig.getQosTestUlTp(), defaultVal);
        return errorResult;
    }

    /**
     * method that takes a arraylist and returns a fixed array of the arraylist.
     * 
     * @param longs
     *            the list of longs
     * @return the primitive long array
     */
    protected static long[] toLongArray(ArrayList<Long> longs) {
        long[] returnPrimitives = new long[longs.size()];
        if (longs.size() > 0) {
            Iterator<Long> iterator = longs.iterator();
            for (int i = 0; i < returnPrimitives.length; i++) {
                returnPrimitives[i] = iterator.next();
            }
        } else {
            // As in byteListToInts, an empty list yields {0}, which makes TIME[0] == 0 mean no
            // packets.
            returnPrimitives = new long[] { 0 };
        }
        return returnPrimitives;
    }

    /**
     * method that takes a arraylist and returns a fixed array of the arraylist.
     * 
     * @param integers
     *            the list of integers
     * @return the primitive int array
     */
    protected static int[] integerListToInts(ArrayList<Integer> integers) {
        int[] returnPrimitives = new int[integers.size()];
        if (integers.size() > 0) {
            Iterator<Integer> iterator = integers.iterator();
            for (int i = 0; i < returnPrimitives.length; i++) {
                returnPrimitives[i] = iterator.next();
            }
        } else {
            returnPrimitives = new int[] { 0 };
        }
        return returnPrimitives;
    }

    /**
     * Cleans and resets all the results for the next QoS test.
     */
    protected static void resetResults() {
        // Only the latency results return to the error code here. The throughput values are left
        // as they are.
        QosTestResults.setAverageJitter(QosConfig.getDefaultErrorCode());
        QosTestResults.setMaximumJitter(QosConfig.getDefaultErrorCode());
        QosTestResults.setMinimumJitter(QosConfig.getDefaultErrorCode());
        QosTestResults.setAverageLatency(QosConfig.getDefaultErrorCode());
        QosTestResults.setMaximumLatency(QosConfig.getDefaultErrorCode());
        QosTestResults.setMinimumLatency(QosConfig.getDefaultErrorCode());
        QosTestResults.setPacketsSent(QosConfig.getDefaultErrorCode());
        QosTestResults.setNumberOfPacketsLost(QosConfig.getDefaultErrorCode());
        QosTestResults.setPacketLossPercentage(QosConfig.getDefaultErrorCode());
        QosTestResults.setPacketsOutOfSequence(QosConfig.getDefaultErrorCode());
        QosTestResults.setPacketsDiscarded(QosConfig.getDefaultErrorCode());
        QosTestResults.setPacketDiscardPercentage(QosConfig.getDefaultErrorCode());
    }

    /**
     * A function that begins the UDP Test process.
     * 
     * @param packetAmount
     *            Number of packets
     * @param packetSize
     *            Size of packet
     * @param localTimeToTimeout
     *            Time to time out
     * @return Bundle with UDP information
     * @throws InterruptedException
     *             Generated if there is an interruption
     */
    protected synchronized Bundle runLatencyTest(int packetAmount, int packetSize, int localTimeToTimeout) throws InterruptedException {
        Bundle outputBundle = new Bundle();
        // Handle the action @ host address
        String ip = TUConfiguration.getValueFromPreferenceKey(QosConfig.getContext(), QosConstants.sharedPreferenceSRKey);
        if (null != ip) {
            QosSettings.setServerUrl(ip);
        } else {
            ip = QosSettings.getServerUrl();
        }
        try {
            socket = new DatagramSocket();
            // The 2000 ms receive timeout is what stops collectPackets once replies cease. Without
            // it, receive could block the listener thread indefinitely.
            socket.setSoTimeout(2000);
            // spin the thread up and have it listening
            startTestThread();
            // send the packets and collect the send times
            long sentTimes[] = sendProbes(socket, ip, packetAmount, packetSize);
            // if the first packet didn't send don't let the test continue,
            // return the default result
            if (sentTimes[0] != 0) {
                // try and get the test done
                // checks for a return within a collected time period
                long maximumRetryTime = System.currentTimeMillis() + localTimeToTimeout;

                /*
                 * we only loop if we dont have results, we havent timed out,
                 * and we are not stopped
                 */
                while (!hasResults && (System.currentTimeMillis() < maximumRetryTime) && !QosSettings.areTestsStopped()) {
                    Thread.sleep(20);
                }

                long receivedTimes[];
                // if we timed out or the test was stopped without results,
                // stop the thread
                if (!hasResults) {
                    // we have no results, the test errored
                    sentTimes[0] = 0;
                    stopTestThread();
                    resetResults();
                    outputBundle = createDefaultResult(QosSettings.areTestsStopped(), true);
                    return outputBundle;
                }

                // we have results so force kill on thread and cleanup
                stopTestThread();
                // hasResults is cleared so the next run waits for its own result. resultBundle is
                // replaced after its arrays are read for the same reason.
                hasResults = false;
                receivedTimes = resultBundle.getLongArray("TIME");
                if (0 != receivedTimes[0]) {
                    int[] receivedPackets = resultBundle.getIntArray("PACKET NUMBERS");
                    int packetsReturned = resultBundle.getInt("PACKETS RETURNED");
                    resultBundle = new Bundle();
                    outputBundle = computeQualityStats(receivedTimes, sentTimes, receivedPackets, packetsReturned);
                    outputBundle.putBoolean(QosConfig.getQosTestStopped(), false);
                    outputBundle.putBoolean(QosConfig.getQosTestCompleted(), true);
                } else {
                    // Zero index, exception was caught
                    resetResults();
                    outputBundle = createDefaultResult(false, true);
                }
            } else {
                // kick out and close the thread we didn't get the packets out
                stopTestThread();
                outputBundle = createDefaultResult(false, true);
            }
        } catch (SocketException e) {
            // If the socket cannot be created or configured, the method returns the empty Bundle
            // created above, with no stopped or completed flags.
            e.printStackTrace(); // Otherwise we return the empty bundle
        } finally {
            // Closing the socket also ends a listener still waiting for replies.
            if (null != socket) {
                socket.close();
            }
        }
        return outputBundle;
    }

    /**
     * Runs the download and upload throughput tests.
     * 
     * @param mContext
     *            Context to pull the shared preferences file out of
     * @param testSize
     *            Test size to run
     * 
     * @return Bundle with results stored inside.
     */
    protected synchronized Bundle runThroughputTest(Context mContext, TestSize testSize) {
        Bundle outputBundle = new Bundle();
        // getUploadURL
        String ip = TUConfiguration.getValueFromPreferenceKey(mContext, QosConstants.sharedPreferenceULKey);
        if (null != ip) {
            QosSettings.setUploadUrl(ip);
        } else {
            ip = QosSettings.getUploadUrl();
        }
        // getDownloadURL
        String stringDownloadUrl = TUConfiguration.getValueFromPreferenceKey(mContext, QosConstants.sharedPreferenceDLKey);

        if (null != stringDownloadUrl) {
            QosSettings.setDownloadUrl(stringDownloadUrl);
        } else {
            stringDownloadUrl = QosSettings.getDownloadUrl();
        }

        double[] speeds;
        speeds = new double[4];
        double[] downloadSpeeds;
        double[] uploadSpeeds;

        TestSizeConfig testSizeConfig = new TestSizeConfig(testSize);
        // Bandwidth acquisition is requested only for CONTINUOUS_TEST.
        boolean acquireBandwidth = testSize == TestSize.CONTINUOUS_TEST;

        // The download test uses the URL from TestSizeConfig, and the DownloadURL preference only
        // updates QosSettings. The upload test reads QosSettings.getUploadUrl(), which the lines
        // above have just updated.
        downloadSpeeds = QosTestRunner.runDownloadTest(mContext, testSizeConfig.getUrl(), acquireBandwidth);
        if (null == downloadSpeeds) {
            // A null result from either test is reported with stopped set to true and the error
            // code.
            outputBundle = createDefaultThroughputResult(true, true);
        } else {
            uploadSpeeds = QosTestRunner.runUploadTest(testSizeConfig.getUltpTestSize(), QosSettings.getUploadUrl(), mContext, acquireBandwidth);

            if (null == uploadSpeeds) {
                outputBundle = createDefaultThroughputResult(true, true);
            } else {
                // Only index 1 of each speed array is stored in QosTestResults and reported.
                speeds[0] = downloadSpeeds[0];
                speeds[1] = downloadSpeeds[1];
                speeds[2] = uploadSpeeds[0];
                speeds[3] = uploadSpeeds[1];

                QosTestResults.setDownloadThroughput(speeds[1]);
                QosTestResults.setUploadThroughput(speeds[3]);

                outputBundle.putBoolean(QosConfig.getQosTestStopped(), false);
                outputBundle.putBoolean(QosConfig.getQosTestCompleted(), true);
                outputBundle.putDouble(QosConfig.getQosTestDlTp(), speeds[1]);
                outputBundle.putDouble(QosConfig.getQosTestUlTp(), speeds[3]);
            }
        }
        return outputBundle;
    }

    /**
     * A function that starts a background latency test.
     * 
     * @param connectionId
     *            the connection the results belong to
     * @param trigger
     *            what started the test
     * @param mContext
     *            the context to run the test in
     * @return the success boolean
     */
    protected boolean runLatencyProbe(Context mContext, int connectionId, int trigger) {
        boolean test = true;
        try {
            // true only means the test started without throwing. It says nothing about the test's
            // outcome.
            new QosTestRunner(mContext).startBackgroundTest(connectionId, trigger);
        } catch (Exception e) {
            test = false;
        }
        return test;
    }

    /**
     * A function that starts a test of the given size.
     * 
     * @param testSize
     *            Test size to run
     * @param connectionId
     *            the connection the results belong to
     * @param trigger
     *            what started the test
     * @param mContext
     *            the context to run the test in
     * @return the success boolean
     */
    protected boolean runThroughputAndServerResponseTest(Context mContext, TestSize testSize, int connectionId, int trigger) {
        boolean test = true;

        try {
            new QosTestRunner(mContext).startTest(testSize, connectionId, trigger);
        } catch (Exception e) {
            test = false;
        }
        return test;
    }

    /**
     * A function that begins the UDP test process on a thread.
     */
    protected synchronized void startTestThread() {
        // While a test thread exists, another call does not start a second one.
        if (null == testThread) {
            testThread = new Thread(testRunnable);
            testThread.start();
        }
    }

    /**
     * A function that force stops the UDP test.
     */
    protected synchronized void stopTestThread() {
        if (null != testThread) {
            // The field is cleared before interrupting so a later startTestThread creates a fresh
            // thread. Quitting the looper is what makes Looper.loop() in testRunnable return.
            Thread previousThread = testThread;
            testThread = null;
            previousThread.interrupt();
            if (null != handler) {
                handler.getLooper().quit();
            }
        }
    }
}
