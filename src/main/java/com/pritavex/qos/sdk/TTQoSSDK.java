package com.pritavex.qos.sdk;

import android.content.Context;

import com.pritavex.utilities.TUException;

/**
 * Description: Public QOS test SDK
 * 
 */
public class TTQoSSDK {
	/**
	 * Title: initialize
	 * Description: This method should be called to initialize the SDK.
	 * @param context - Context of the application.
	 * @param usesCallback - String passed on to the SDK initialization.
	 */
	public static void initialize(Context context, String usesCallback) {
		// The instance constructor makes the same initialization call.
		QosSdkManager.initialize(context, usesCallback);
	}
	

	public static Context getContext() {
		return QosConstants.getContext();
	}

	/**
	 * Title: getMaximumNumberOfPackets
	 * Description: returns the maximum number of packets that can be sent 
	 * during a server response test.
	 * 
	 * @return the maximum number of packets that can be sent
	 */
	public static int getMaximumNumberOfPackets() {
		return QosConstants.getMaxPacketCount();
	}

	/**
	 * Title: getMinimumNumberOfPackets
	 * Description: returns the minimum number of packets that can be sent 
	 * during a server response test.
	 * @return the minimum number of packets that can be sent
	 */
	public static int getMinimumNumberOfPackets() {
		// The packet-count minimum is getMinPacketCount, the same lower bound the count
		// setters check and the value the reset uses.
		return QosConstants.getMinPacketCount();
	}

	/**
	 * Title: getMinimumServerResponseTestPacketSize
	 * Description: returns the minimum packet size used in the Server 
	 * Response Test
	 * @return the minimum packet size used in the Server Response Test
	 */
	public static int getMinimumServerResponseTestPacketSize() {
		// The packet-size minimum is getMinPacketLength, the lower bound
		// setServerResponseTestPacketSize checks and the value the reset uses.
		return QosConstants.getMinPacketLength();
	}

	/**
	 * Title: getMaximumServerResponseTestPacketSize
	 * Description: returns the maximum packet size used  
	 * in the Server Response Test
	 * @return the maximum packet size used  
	 * in the Server Response Test
	 */
	public static int getMaximumServerResponseTestPacketSize() {
		return QosConstants.getMaxPacketLength();
	}

	/**
	 * Title: getMinimumServerResponseTimeOut
	 * Description: returns the minimum time used as a socket timeout in the 
	 * Server Response Test
	 * @return the minimum time used as a socket timeout in the 
	 * 		Server Response Test
	 */
	public static int getMinimumServerResponseTimeOut() {
		// The constants are in milliseconds and integer division truncates; for example, 2500 ms
		// reports 2 seconds.
		return QosConstants.getMinServerResponseTimeout() / 1000;
	}

	/**
	 * Title: getMinimumThroughputTestDownloadTimeout
	 * Description: returns the minimum time used as a socket timeout in the 
	 * 		download throughput test
	 * @return the minimum time used as a socket timeout in the 
	 * 		download throughput test
	 */
	public static int getMinimumThroughputTestDownloadTimeout() {
		return QosConstants.getMinDownloadTimeout() / 1000;
	}

	/**
	 * Title: getMinimumThroughputTestUploadTimeout
	 * Description: returns the minimum time used as a socket timeout in the 
	 * 		upload throughput test
	 * @return the minimum time used as a socket timeout in the 
	 * 		upload throughput test
	 */
	public static int getMinimumThroughputTestUploadTimeout() {
		return QosConstants.getMinUploadTimeout() / 1000;
	}

	/**
	 * 
	 * Title: isInitialized
	 * Description: 
	 * Used to check if the SDK is initialized or not. 
	 * @return true if initialized. 
	 */
	public static boolean isInitialized() {
		return QosSdkManager.isInitialized();
	}
	
	
	public static void unInitializeSDK(){
		QosSdkManager.unInitializeSDK();
	}
	/**
	 * 
	 * Title: stopThroughputAndServerResponseTests
	 * Description: Used to stop ThroughputAndServerResponseTests before 
	 * 		they complete the tests. 
	 */
	public static void stopThroughputAndServerResponseTests() {
		// Setting the stop flag makes every start method in this class return false without
		// starting a test.
		QosSettings.setTestsStopped(true);
	}

	/**
	 * 
	 * Title: startThroughputAndServerResponseTests
	 * Description: Allows ThroughputAndServerResponseTests to run again.
	 */
	public static void startThroughputAndServerResponseTests() {
		// Clearing the flag lets the start methods run tests again.
		QosSettings.setTestsStopped(false);
	}

	/* *****************************
	 * Test Settings & Variables   * 			
	 ******************************/
	
	public int numberOfServerResponseTestPackets;
	/**
	 * These instance fields are a snapshot taken in the constructor, and later static setters do
	 * not update them. The timeout fields hold milliseconds, unlike the seconds-based getters.
	 */
	public int serverResponseTestPacketSize;
	public int serverResponseTestTimeOut;
	public int throughputTestDownloadTimeOut;
	public int throughputTestUploadTimeOut;
	public TTQoSTestSize.TestSize throughputTestSize;

	public int defaultErrorCode;
	
	public String qosTestAction;
	public String qosTestStartedAction;

	public String qosTestExtraStartTime;
	public String qosTestExtraHasThroughput;
	public String qosTestExtraEndTime;
	
	public String qosTestStartTime;
	public String qosTestStartedExtraHasTp;
	
	public String qosTestEndTxByteCount;
	public String qosTestEndRxByteCount;
	public String qosTestEndTxPacketCount;
	public String qosTestEndRxPacketCount;

	/**
	 * 
	 * Title: getQoSTestExtraStartTime
	 * Description: Returns the intent extra key value of the start time key 
	 * 		in the broadcast intent. 
	 * @return
	 */
	public static String getQoSTestExtraStartTime() {
		return QosConstants.getQosTestStartTime();
	}

	/**
	 * 
	 * Title: getQoSTestAction
	 * Description: Returns the QoS test completed action. This is used to 
	 * 		determine the type of intent. 	
	 * @return
	 */
	public static String getQoSTestAction() {
		return QosConstants.getQosTestAction();
	}

	/**
	 * 
	 * Title: getQoSTestExtraPassed
	 * Description: Returns the QoS intent extra key value of the passed 
	 * 		key in the broadcast intent.
	 * @return
	 */
	public static String getQoSTestExtraPassed() {
		return QosConstants.getQosTestPassed();
	}

	/**
	 * 
	 * Title: getQoSTestStartedExtraHasTp
	 * Description: Returns the intent extra key value to determine if 
	 * 		a throughput test occurred in the QoS test.
	 * @return
	 */
	public static String getQoSTestStartedExtraHasTp() {
		return QosConstants.getQoSTestStartedExtraHasTp();
	}
	
	/**
	 * 
	 * Title: getQosTestStartedAction
	 * Description: Returns the intent extra key value of the QoS test 
	 * 		started action 
	 * @return
	 */
	public static String getQosTestStartedAction() {		
		return QosConstants.getQosTestStartedAction();
	}

	/**
	 * 
	 * Title: setThroughputTestSize
	 * Description: Helper method used to set the testSize of the throughput
	 * 		test. 
	 * @param s - The testSize to perform. 
	 */
	public static void setThroughputTestSize(TTQoSTestSize.TestSize s) {
		QosSettings.setThroughputTestSize(s);
	}

	/**
	 * 
	 * Title: getThroughputTestSize
	 * Description: Helper method used to get the testSize of the throughput
	 * 		test. 
	 * @return
	 */
	public static TTQoSTestSize.TestSize getThroughputTestSize() {
		return QosSettings.getThroughputTestSize();
	}

	/*****************************
	 *   Test Result Getters
	 ****************************/

	/**
	 * 
	 * Title: getUploadThroughputMeasurement
	 * Description: Returns the upload throughput test result. 
	 * @return
	 */
	public static double getUploadThroughputMeasurement() {
		return QosTestResults.getUploadThroughput();
	}

	/**
	 * 
	 * Title: getDownloadThroughputMeasurement
	 * Description: Returns the download throughput test result. 
	 * @return
	 */
	public static double getDownloadThroughputMeasurement() {
		return QosTestResults.getDownloadThroughput();
	}

	/**
	 * 
	 * Title: getAverageLatency
	 * Description: returns the average latency measure from the 
	 * 		Server Response Test. 
	 * @return
	 */
	public static double getAverageLatency() {
		return QosTestResults.getAverageLatency();
	}

	/**
	 * 
	 * Title: getMinimumLatency
	 * Description: returns the minimum latency measure from the 
	 * 		Server Response Test. 
	 * @return
	 */
	public static double getMinimumLatency() {
		return QosTestResults.getMinimumLatency();
	}

	/**
	 * 
	 * Title: getMaximumLatency
	 * Description: returns the maximum latency measure from the 
	 * 		Server Response Test. 
	 * @return
	 */
	public static double getMaximumLatency() {
		return QosTestResults.getMaximumLatency();
	}

	/**
	 * 
	 * Title: getAverageJitterResults
	 * Description: returns the average jitter measure from the 
	 * 		Server Response Test. 
	 * @return
	 */
	public static double getAverageJitterResults() {
		return QosTestResults.getAverageJitter();
	}

	/**
	 * 
	 * Title: getMinimumJitterResults
	 * Description: returns the minimum jitter measure from the 
	 * 		Server Response Test. 
	 * @return
	 */
	public static double getMinimumJitterResults() {
		return QosTestResults.getMinimumJitter();
	}

	/**
	 * 
	 * Title: getMaximumJitterResults
	 * Description: returns the maximum jitter measure from the 
	 * 		Server Response Test. 
	 * @return
	 */
	public static double getMaximumJitterResults() {
		return QosTestResults.getMaximumJitter();
	}

	/**
	 * 
	 * Title: getNumberofPacketsLost
	 * Description: returns the number of packets lost from the 
	 * 		Server Response Test. 
	 * @return
	 */
	public static int getNumberofPacketsLost() {
	    return QosTestResults.getPacketsLost();
	}

	/**
	 * 
	 * Title: getPacketLossPercentage
	 * Description: returns the packet loss percentage from the 
	 * 		Server Response Test. 
	 * @return
	 */
	public static double getPacketLossPercentage() {
		return QosTestResults.getPacketLossPercentage();
	}

	public static int getNumPacketsSent() {
		return QosTestResults.getPacketsSent();
	}

	public static int getPacketsDiscarded() {
		return QosTestResults.getPacketsDiscarded();
	}

	public static double getPacketDiscardPercentage() {
		return QosTestResults.getPacketDiscardPercentage();
	}

	public static int getPacketsOutOfSequence() {
		return QosTestResults.getPacketsOutOfSequence();
	}

	/*******************************
	 * Interval Test Setters
	 *******************************/
	
	/**
	 * 
	 * Title: setNumberOfServerResponseTestPackets
	 * Description: sets the number of packets used in the Server
	 * 		Response Test. 
	 * @param count
	 * @throws TUException
	 */
	public static void setNumberOfServerResponseTestPackets(int count) 
			throws TUException {
		// Both bounds are inclusive.
		if (count >= QosConstants.getMinPacketCount() 
				&& count <= QosConstants.getMaxPacketCount()) {
			QosSettings.setServerResponseCount(count);
		} else {
			throw new TUException("Specified value is below minimum or above"
					+ " maximum threshold. See the Documentation for help.");
		}
	}

	/**
	 * Title: setServerResponseTestTimeOut
	 * Description: sets the time used as a timeout for the socket
	 * 		opened used during the server response test. The time is
	 * 		in seconds
	 * @param timeout
	 * @throws TUException
	 */
	public static void setServerResponseTestTimeOut(int timeout) 
			throws TUException {
		// Seconds become milliseconds, and an input above 2147483 seconds overflows int and wraps.
		// Only a lower bound is checked.
		int converted = timeout * 1000;
		if(converted >= QosConstants.getMinServerResponseTimeout()){
			// The millisecond timeout is stored through setServerResponseTimeout and read back by
			// getServerResponseTestTimeOut.
			QosSettings.setServerResponseTimeout(converted);
		}else{
			throw new TUException("Specified value is below minimum or above"
					+ " maximum threshold. See the Documentation for help.");
		}
	}

	/**
	 * Title: setServerResponseTestPacketSize
	 * Description: sets the packet size used in the Server Response Test
	 * @param size
	 * @throws TUException
	 */
	public static void setServerResponseTestPacketSize(int size) 
			throws TUException {
		if (size >= QosConstants.getMinPacketLength()
				&& size <= QosConstants.getMaxPacketLength()) {
			QosSettings.setServerResponsePacketSize(size);
		} else {
			throw new TUException("Specified value is below minimum or above"
					+ " maximum threshold. See the Documentation for help.");
		}
	}

	/**
	 * Title: getNumberOfServerResponseTestPackets
	 * Description: retrieves the number of packets used in
	 * 		the Server Response Test
	 * @return the number of packets used in the server
	 * 		response test
	 */
	public static int getNumberOfServerResponseTestPackets() {
		return QosSettings.getServerResponseCount();
	}

	/**
	 * Title: getServerResponseTestPacketSize
	 * Description: retrieves the packet size used in
	 * 		the Server Response Test
	 * @return the packet size used in the server
	 * 		response test
	 */
	public static int getServerResponseTestPacketSize() {
		return QosSettings.getServerResponsePacketSize();
	}

	/**
	 * Title: getServerResponseTestTimeOut
	 * Description: retrieves the time used as a socket
	 * 		timeout during the Server Response Test
	 * 		The time returned is in seconds.
	 * @return the time used as a socket timeout
	 * 		during the server response test
	 */
	public static int getServerResponseTestTimeOut() {
		// Milliseconds go back to seconds, truncating.
		return QosSettings.getServerResponseTimeout() / 1000;
	}

	/**
	 * Title: setServerResponseParameters
	 * Description: sets the number of packets, the packet size and the
	 * 		socket timeout (in seconds) used during the Server Response Test.
	 * @return the result of applying the parameters
	 * @throws TUException
	 */
	public static boolean setServerResponseParameters(
			int numPackets,
			int packetSize,
			int serverResponseTestTimeOut) throws TUException {
		// The timeout is converted before the checks, with the same int overflow as the single
		// setter.
		int converted = serverResponseTestTimeOut * 1000;
		// The checks run in this order: initialization, count, size, timeout, and the first
		// failure throws. Only lower bounds are checked here, unlike the single-value setters.
		if(QosSdkManager.isInitialized()){
			if(numPackets >= QosConstants.getMinPacketCount()){
				if(packetSize >= QosConstants.getMinPacketLength()){
					if(converted >= QosConstants.getMinServerResponseTimeout()){
						return QosSettings.setServerResponseParameters(
								numPackets, 
								packetSize,
								converted);
					}else{
						throw new TUException("Specified value is below "
								+ "minimum or above maximum threshold. See the "
								+ "Documentation for help.");
					}
				}else{
					throw new TUException("Specified value is below "
							+ "minimum or above maximum threshold. See the "
							+ "Documentation for help.");
				}
			}else{
				throw new TUException("Specified value is below "
						+ "minimum or above maximum threshold. See the "
						+ "Documentation for help.");
			}
		}else{
			throw new TUException("Initialization exception");
		}
	}

	/**
	 * Title: setThroughputTestDownloadTimeOut
	 * Description: sets the socket timeout time used during the
	 * 		Throughput Download Test. The time is in seconds.
	 * @param timeout
	 * @throws TUException
	 */
	public static void setThroughputTestDownloadTimeOut(int timeout) 
			throws TUException {
		// Seconds become milliseconds. The minimum is the constant that
		// getMinimumThroughputTestDownloadTimeout reports, and there is no upper bound.
		int converted = timeout * 1000;
		if(converted >= QosConstants.getMinDownloadTimeout()){
			QosSettings.setThroughputDownloadTimeout(converted);
		}else{
			throw new TUException("Specified value is below minimum or above"
					+ " maximum threshold. See the Documentation for help.");
		}
	}

	/**
	 * Title: getThroughputTestDownloadTimeOut
	 * Description: retrieves the time used as a socket
	 * 		timeout during the Throughput Download Test.
	 * 		The time returned is in seconds.
	 * @return the time used as a socket timeout
	 * 		during the Throughput Download Test
	 */
	public static int getThroughputTestDownloadTimeOut() {
		return QosSettings.getThroughputDownloadTimeout() / 1000;
	}

	/**
	 * Title: setThroughputTestUploadTimeOut
	 * Description: sets the socket timeout time used during the
	 * 		Throughput Upload Test. The time is in seconds.
	 * @param timeout
	 * @throws TUException
	 */
	public static void setThroughputTestUploadTimeOut(int timeout) 
			throws TUException {
		int converted = timeout * 1000;
		// Only the lower bound reported by getMinimumThroughputTestUploadTimeout is enforced.
		if(converted >= QosConstants.getMinUploadTimeout()){
			QosSettings.setThroughputUploadTimeout(converted);
		}else{
			throw new TUException("Specified value is below minimum or above"
					+ " maximum threshold. See the Documentation for help.");
		}
	}

	/**
	 * Title: getThroughputTestUploadTimeOut
	 * Description: retrieves the time used as a socket
	 * 		timeout during the Throughput Upload Test.
	 * 		The time returned is in seconds.
	 * @return the time used as a socket timeout
	 * 		during the Throughput Upload Test
	 */
	public static int getThroughputTestUploadTimeOut() {
		return QosSettings.getThroughputUploadTimeout() / 1000;
	}

	/**
	 * Title: resetResultContainer
	 * Description: sets all result fields to 0 so they are not corrupted with
	 * 		old data
	 */
	public static void resetResultContainer() {
		// Zero is also a possible measured value, so a reset result looks the same as a measured
		// zero.
		QosTestResults.setDownloadThroughput(0.0);
		QosTestResults.setUploadThroughput(0.0);
		QosTestResults.setAverageJitter(0.0);
		QosTestResults.setAverageLatency(0.0);
		QosTestResults.setMaximumJitter(0.0);
		QosTestResults.setMaximumLatency(0.0);
		QosTestResults.setMinimumJitter(0.0);
		QosTestResults.setMinimumLatency(0.0);
		QosTestResults.setNumberOfPacketsLost(0);
		QosTestResults.setPacketLossPercentage(0.0);
		QosTestResults.setPacketsDiscarded(0);
		QosTestResults.setPacketDiscardPercentage(0.0);
		QosTestResults.setPacketsOutOfSequence(0);
		QosTestResults.setPacketsSent(0);
	}

	/**
	 * Title: resetQosSettingsToDefaultValues
	 * Description: sets all the user blocking options to the default values.
	 */
	public static void resetQosSettingsToDefaultValues() {
		// Except for the test size, each value here is also the lower bound its setter enforces,
		// so after a reset every setting sits at its minimum.
		QosSettings.setThroughputTestSize(QosConstants.getDefaultTestSize());
		QosSettings.setServerResponseCount(QosConstants
				.getMinPacketCount());
		QosSettings.setServerResponsePacketSize(QosConstants.getMinPacketLength());
		QosSettings.setServerResponseTimeout(QosConstants.getMinServerResponseTimeout());
		QosSettings.setThroughputDownloadTimeout(QosConstants.getMinDownloadTimeout());
		QosSettings.setThroughputUploadTimeout(QosConstants.getMinUploadTimeout());
	}

	/**
	 * 
	 * Title: startServerResponseTestBlocking
	 * Description: Starts a ServerResponseTest in blocking mode. Returns 
	 * 		false if a test is already running.
	 * @param connectionId
	 * @param trigger
	 * @return
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startServerResponseTestBlocking(
			int connectionId, 
			int trigger) 
			throws TUException, InterruptedException {
		// Returns false without starting when the stop flag is set, including after
		// stopThroughputAndServerResponseTests.
		if (!QosSettings.areTestsStopped()) {
			return QosTestStarter.startServerResponseTestBlocking(
					connectionId, 
					trigger);
		}
		return false;
	}

	/**
	 * 
	 * Title: startServerResponseTest
	 * Description: Method used to start a ServerResponseTest. 
	 * @param numberOfPackets - Number of packets to send or receive from client.
	 * @param packetSize - The size of the packets.
	 * @param timeToLive - TTL of each packet.  
	 * @param serverResponseTestTimeOut - Time out to get a server response 
	 *  packet back.
	 * @param isParallelized - Specifies whether we should run the tests in 
	 * 		parallel. 
	 * The probes go out one after another with the socket's own TTL, so timeToLive and
	 * isParallelized are not used; the timeout is in seconds. The results carry connection
	 * id and trigger -1.
	 * @return
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startServerResponseTest(
			int numberOfPackets, 
			int packetSize, 
			int timeToLive, 
			int serverResponseTestTimeOut, 
			int isParallelized) 
			throws TUException, InterruptedException {
		if (!QosSettings.areTestsStopped()) {
			return QosTestStarter.startServerResponseTest(
					-1,
					-1,
					numberOfPackets, 
					packetSize, 
					serverResponseTestTimeOut * 1000);
		}
		return false;
	}

	/**
	 * 
	 * Title: startServerResponseTest
	 * Description: Method used to start a ServerResponseTest. 
	 * @param connectionId - The id of the connection the results are stored with (-1 for none).
	 * @param trigger - What started the test, stored with the results.
	 * @return
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startServerResponseTest(
			int connectionId, 
			int trigger) 
			throws TUException, InterruptedException { 
		// Same guard as the other start methods; false means no test was started.
		if (!QosSettings.areTestsStopped()) 
			return QosTestStarter.startServerResponseTest(
					connectionId, 
					trigger);
		return false;
	}

	/**
	 * 
	 * Title: startActiveThroughputTest
	 * Description: Method used to start a throughput test. 
	 * @param s - The testSize of the Throughput Test (Micro, Small, Medium, 
	 * 		Large, Huge).
	 * @param connectionId - The id of the connection the results are stored with (-1 for none).
	 * @param trigger - What started the test, stored with the results.
	 * @return
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startActiveThroughputTest(
			TTQoSTestSize.TestSize s, 
			int connectionId, 
			int trigger) 
			throws TUException, InterruptedException {
		if (!QosSettings.areTestsStopped()) {
			return QosTestStarter.startActiveThroughputTest(
					s, 
					connectionId, 
					trigger);
		} else {
			return false; 
		}
	}

	/**
	 * 
	 * Title: startThroughputAndServerResponseTest
	 * Description: Method used to start both a ServerResponseTest and
	 * 	ThroughputTest. 
	 * @param testSize - The testSize of the Throughput test.
	 * @param connectionId - The id of the connection the results are stored with (-1 for none).
	 * @param trigger - What started the test, stored with the results.
	 * @return
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startThroughputAndServerResponseTest(
			TTQoSTestSize.TestSize testSize, 
			int connectionId, 
			int trigger) 
			throws TUException, InterruptedException {
		if (!QosSettings.areTestsStopped()) {
			return QosTestStarter.startThroughputAndServerResponseTest(
					testSize, 
					connectionId, 
					trigger);
		} else {
			return false;
		}
	}
	
	
	/**
	 * 
	 * Title: startActiveThroughputandServerResponseTest
	 * Description: Method used to start both a ServerResponseTest and
	 * 	ThroughputTest. 
	 * @param testSize - The testSize of the Throughput test.
	 * @param connectionId - The id of the connection the results are stored with (-1 for none).
	 * @param trigger - What started the test, stored with the results.
	 * @return
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startActiveThroughputandServerResponseTest(
			TTQoSTestSize.TestSize testSize, 
			int connectionId, 
			int trigger) 
			throws TUException, InterruptedException {
		if (!QosSettings.areTestsStopped()) {
			// Delegates to runServerResponseThenThroughput, not to the runner used by
			// startThroughputAndServerResponseTest.
			return QosTestStarter.runServerResponseThenThroughput(
					testSize, 
					connectionId, 
					trigger);
		} else {
			return false;
		}
	}

	public static boolean isTestCurrentlyRunning() {
		// Reads the blocking flag, not the stop flag the start methods check, so stop and
		// start do not change this result.
		return QosSettings.isBlocking();
	}

	/**
	 * Initializes the SDK, then copies the current settings and intent keys into the public
	 * fields.
	 */
	public TTQoSSDK(Context context, String usesCallback) {
		QosSdkManager.initialize(context, usesCallback);
		numberOfServerResponseTestPackets = 
				QosSettings.getServerResponseCount();
		serverResponseTestPacketSize = 
				QosSettings.getServerResponsePacketSize();
		// Raw millisecond value, not divided as getServerResponseTestTimeOut does.
		serverResponseTestTimeOut = QosSettings.getServerResponseTimeout();
		throughputTestDownloadTimeOut = QosSettings.getThroughputDownloadTimeout();
		throughputTestUploadTimeOut = QosSettings.getThroughputUploadTimeout();
		throughputTestSize = QosSettings.getThroughputTestSize();
		defaultErrorCode = QosConstants.getDefaultErrorCode();
		qosTestAction = QosConstants.getQosTestAction();
		qosTestExtraHasThroughput = QosConstants.getQosTestThroughputOccurred();
		// qosTestExtraStartTime and qosTestStartTime come from the same constant.
		qosTestExtraStartTime = QosConstants.getQosTestStartTime();
		qosTestStartedAction = QosConstants.getQosTestStartedAction();
		qosTestStartedExtraHasTp = QosConstants.getQoSTestStartedExtraHasTp();
		qosTestStartTime = QosConstants.getQosTestStartTime();

		qosTestExtraEndTime = QosConstants.getQosTestEndTime();
		qosTestEndTxByteCount = QosConstants.getQosTestEndTxByteCount();
		qosTestEndRxByteCount = QosConstants.getQosTestEndRxByteCount();
		qosTestEndTxPacketCount = QosConstants.getQosTestEndTxPacketCount();
		qosTestEndRxPacketCount = QosConstants.getQosTestEndRxPacketCount();
	}

	public static int getDefaultErrorCode() {
		return QosConstants.getDefaultErrorCode();
	}

	public static int getDefaultTestNotPerformedCode() {
		return QosConstants.getDefaultTestNotPerformedCode();
	}

	public static MeasurementResults getMeasurementResults() {
		// Each call returns a new instance.
		return new MeasurementResults();
	}

	public static String getQosTestExtraEndTime() {
		return QosConstants.getQosTestEndTime();
	}

	public static String getQosTestExtraHasThroughput() {
		return QosConstants.getQosTestThroughputOccurred();
	}

	public static String getQosTestEndRxByteCount() {
		return QosConstants.getQosTestEndRxByteCount();
	}

	public static String getQosTestEndRxPacketCount() {
		return QosConstants.getQosTestEndRxPacketCount();
	}

	/**
	 * @return the qosTestEndTxByteCount
	 */
	public static String getQosTestEndTxByteCount() {
		return QosConstants.getQosTestEndTxByteCount();
	}

	public static String getQosTestEndTxPacketCount() {
		return QosConstants.getQosTestEndTxPacketCount();
	}

	public static String getQosTestDltpTestSize(){
		return QosConstants.getQosTestDltpTestSize();
	}

	public static String getQosTestUltpTestSize(){
		return QosConstants.getQosTestUltpTestSize();
	}

	public static String getQosTestDlTp(){
		return QosConstants.getQosTestDlTp();
	}

	public static String getQosTestUlTp(){
		return QosConstants.getQosTestUlTp();
	}

	public static String getQosTestTrigger() {
		return QosConstants.getQosTestTrigger();
	}

	public static String getQosTestAvgLat() {
		return QosConstants.getQosTestAvgLat();
	}

	public static String getQosTestMinLat() {
		return QosConstants.getQosTestMinLat();
	}

	public static String getQosTestMaxLat() {
		return QosConstants.getQosTestMaxLat();
	}

	public static String getQosTestAvgJitt() {
		return QosConstants.getQosTestAvgJitt();
	}

	public static String getQosTestMinJitt() {
		return QosConstants.getQosTestMinJitt();
	}

	public static String getQosTestMaxJitt() {
		return QosConstants.getQosTestMaxJitt();
	}

	public static String getQosTestPacketsLost() {
		return QosConstants.getQosTestPacketsLost();
	}

	public static String getQosTestPacketLostPercent() {
		return QosConstants.getQosTestPacketLostPercent();
	}

	public static String getQosTestPacketsDiscarded() {
		return QosConstants.getQosTestPacketsDiscarded();
	}

	public static String getQosTestPacketsDiscardPercent() {
		return QosConstants.getQosTestPacketsDiscardPercent();
	}

	public static String getQosTestPacketsOutOfSeq() {
		return QosConstants.getQosTestPacketsOutOfSeq();
	}

	public static String getQosTestPacketsSent() {
		return QosConstants.getQosTestPacketsSent();
	}

	public static String getQosConnectionID(){
		return QosConstants.getQosConnectionID();
	}
}
