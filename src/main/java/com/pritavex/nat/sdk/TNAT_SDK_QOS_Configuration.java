/*
 * Stores and reads the QoS test settings as integer preferences through TNAT_INTERNAL_Preference,
 * using the context from TNAT_INTERNAL_Globals. Each getter and its setter share one key string. A
 * getter falls back to the matching TNAT_SDK_StaticDefaultValues entry when nothing is stored.
 * Nothing is cached, so every call goes to the preference store.
 */
package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSTestSize;

public class TNAT_SDK_QOS_Configuration {

	protected static int getNumberOfServerResponseTestPackets() {
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
				"TTQoSSDK.getNumberOfServerResponseTestPackets()", TNAT_SDK_StaticDefaultValues.qosNumberOfServerResponseTestPackets.intValue());
	}

	protected static int getServerResponseTestPacketSize() {
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()",
				TNAT_SDK_StaticDefaultValues.qosServerResponseTestPacketSize.intValue());
	}

	/**
	 * The key spells TimeOut while the method name says Timeout; the setter uses the identical
	 * key, so the pair stays matched.
	 */
	protected static int getServerResponseTestTimeout() {
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()",
				TNAT_SDK_StaticDefaultValues.qosServerResponseTestTimeout.intValue());
	}

	/**
	 * The test size is kept as an enum ordinal and read back by indexing TestSize.values(). A
	 * stored number outside 0 to values().length - 1 makes this throw
	 * ArrayIndexOutOfBoundsException. The default is the ordinal of qosTestSize.
	 */
	protected static TTQoSTestSize.TestSize getTestSize() {
		int testSize = TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getThroughputTestSize()",
				TNAT_SDK_StaticDefaultValues.qosTestSize.ordinal());
		return TTQoSTestSize.TestSize.values()[testSize];
	}

	protected static int getThroughputTestDownloadTimeout() {
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()",
				TNAT_SDK_StaticDefaultValues.qosThroughputTestDownloadTimeout.intValue());
	}

	protected static int getThroughputTestUploadTimeout() {
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()",
				TNAT_SDK_StaticDefaultValues.qosThroughputTestUploadTimeout.intValue());
	}

	/**
	 * The key must equal the getter's string exactly, or the getter keeps returning its default.
	 */
	protected static void setNumberOfServerResponseTestPackets(int numberOfServerResponseTestPackets) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", numberOfServerResponseTestPackets);
	}

	protected static void setServerResponseTestPacketSize(int serverResponseTestPacketSize) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", serverResponseTestPacketSize);
	}

	protected static void setServerResponseTestTimeout(int serverResponseTestTimeout) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", serverResponseTestTimeout);
	}
	
	/**
	 * Writes the raw int without a range check, so only a valid TestSize ordinal keeps getTestSize
	 * working.
	 */
	protected static void setTestSize(int ordinal) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getThroughputTestSize()", ordinal);
	}

	/**
	 * Stores the ordinal, so reordering the TestSize constants changes what earlier saved values
	 * mean.
	 */
	protected static void setTestSize(TTQoSTestSize.TestSize testSize) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getThroughputTestSize()", testSize.ordinal());
	}

	protected static void setThroughputTestDownloadTimeout(int throughputTestDownloadTimeout) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", throughputTestDownloadTimeout);
	}

	protected static void setThroughputTestUploadTimeout(int throughputTestUploadTimeout) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", throughputTestUploadTimeout);
	}
	
}
