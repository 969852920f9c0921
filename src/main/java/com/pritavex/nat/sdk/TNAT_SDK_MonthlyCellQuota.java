/*
 * Gates cellular data use for quality tests and exports against a monthly quota. Each method
 * returns true without consulting the quota when the device is not on a mobile connection. On
 * mobile it gathers the data sizes the action will use and returns the TUMobileMonthlyQuota
 * result.
 */
package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.qos.sdk.TestSizeConfig;
import com.pritavex.utilities.TUMobileMonthlyQuota;
import com.pritavex.utilities.connection.TUConnectionInformation;

public class TNAT_SDK_MonthlyCellQuota {

	public static boolean adjustMonthlyQuotaForSRTest(Context context) {

		boolean adjustmentStatus = true;

		if (TUConnectionInformation.isOnMobile(context)) {

			// Packet count and size come from TTQoSSDK here, while the throughput method reads
			// them from TNAT_SDK_QOS_Configuration.
			int numberOfServerResponseTestPackets = TTQoSSDK
					.getNumberOfServerResponseTestPackets();

			int serverResponseTestPacketSize = TTQoSSDK
					.getServerResponseTestPacketSize();

			adjustmentStatus = TUMobileMonthlyQuota
					.adjustMonthlyQuotaForSRTest(context,
							numberOfServerResponseTestPackets,
							serverResponseTestPacketSize);

		}

		return adjustmentStatus;
	}

	public static boolean adjustMonthlyQuotaForThroughputTest(Context context,
			TTQoSTestSize.TestSize testSize) {

		boolean adjustmentStatus = true;

		if (TUConnectionInformation.isOnMobile(context)) {

			// The chosen test size determines both transfer sizes through TestSizeConfig.
			TestSizeConfig testSizeConfig = new TestSizeConfig(testSize);

			long ultpTestSize = testSizeConfig.getUltpTestSize();
			long dltpTestSize = testSizeConfig.getDltpTestSize();

			int numberOfServerResponseTestPackets = TNAT_SDK_QOS_Configuration
					.getNumberOfServerResponseTestPackets();

			int serverResponseTestPacketSize = TNAT_SDK_QOS_Configuration
					.getServerResponseTestPacketSize();

			adjustmentStatus = TUMobileMonthlyQuota
					.adjustMonthlyQuotaForThroughputTest(context,
							numberOfServerResponseTestPackets,
							serverResponseTestPacketSize, dltpTestSize,
							ultpTestSize);

		}

		return adjustmentStatus;
	}

	public static boolean shouldAdjustCellularMonthlyQuotaForExport(
			Context context, long exportSize) {

		boolean adjustmentStatus = true;

		if (TUConnectionInformation.isOnMobile(context)) {

			// The export size passes to the quota check as given, with no server response packets
			// added.
			adjustmentStatus = TUMobileMonthlyQuota
					.adjustMonthlyQuotaForExport(context, exportSize);

		}

		return adjustmentStatus;
	}
}
