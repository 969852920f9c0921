package com.pritavex.utilities;

import android.content.Context;

import com.pritavex.utilities.dsc.TUUpdaterFactory;

public class TUMobileMonthlyQuota {

	final static int TCP_IP_HEADER_SIZE = 40;
	final static int UDP_IP_HEADER_SIZE = 28;
	final static int MAX_TCP_PAYLOAD_SIZE = 1500;
	final static long numberOfDaysForQuota = 30;
	/**
	 * The first factor is long, so the product is computed in long: 30 × 86,400,000 =
	 * 2,592,000,000 ms. That is past the int maximum of 2,147,483,647.
	 */
	static long numberOfMillisecondsQuota = numberOfDaysForQuota
	        * 1000
	        * 60
	        * 60
	        * 24;

	/*
	 * ensure this file size will work within the monthly quota
	 */
	public static boolean adjustMonthlyQuotaForExport (Context pContext,
	        long pFileSize) {

		// The period rolls over before reserving, so usage from an expired period is not counted
		// against this request.
		hasSpecifiedPeriodofDaysElapsed(pContext);
		return canExecuteOperation(pContext,
		        roughNetworkFileSizeInBytesGiven(pFileSize));
	}

	/*
	 * Per response, the response size is adjusted by adding the IP and UDP
	 * headers. The packet could be broken into multiple packets, but odds are
	 * unlikely. If response size for whatever reason are huge you could run
	 * into strange errors with this algorithm.
	 */
	public static boolean adjustMonthlyQuotaForSRTest (Context pContext,
	        int pNumberOfResponses, int pResponseSize) {

		hasSpecifiedPeriodofDaysElapsed(pContext);
		return canExecuteOperation(pContext,
		        roughResponseTestSize(pNumberOfResponses, pResponseSize));
	}

	/*
	 * 
	 * ensure this test will work within the monthly quota for mobile data
	 * 
	 * 1st throughput test -> pResponseSize (response size) + 28 Bytes for IP and
	 * UDP header size.
	 * 
	 * 2nd throughput test ->file size + for each 1500 bytes we add a 40 byte TCP
	 * header. Along with those headers 3 more packets are counted.
	 * 
	 * We could be way off with this, we need to be more accurate on our network
	 * traffic calculations but it is relatively close to what it actually is.
	 */
	public static boolean adjustMonthlyQuotaForThroughputTest (Context pContext,
	        int pNumberOfResponses, int pResponseSize, long pResponseFileSize,
	        long pRequestFileSize) {

		/*
		 * if the number of days has elapsed we need to set a new start time and
		 * set the cell data used
		 */
		hasSpecifiedPeriodofDaysElapsed(pContext);
		// Both file sizes are estimated the same way and summed, so their order does not matter.
		return canExecuteOperation(pContext, getTotalExpectedNetworkTraffic(
		        pNumberOfResponses, pResponseSize, pResponseFileSize,
		        pRequestFileSize));
	}

	/**
	 * This reads the stored total and then writes it back. Only canExecuteOperation calls it,
	 * under the class lock, so two reservations cannot read the same old total.
	 */
	private static void adjustQuota (Context pContext, long pBytes) {

		TUConfiguration.setValueFromPreferenceKey(pContext,
		        TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey,
		        String.valueOf(pBytes + getMonthlyQuotaUsed(pContext)));
	}

	/*
	 * Reserves the amount from the quota if enough of it is left.
	 */
	private synchronized static boolean canExecuteOperation (Context pContext,
	        long pAmount) {
		boolean lReturn = false;
		// All or nothing: on false the stored usage is unchanged. The amount left goes negative
		// when the updater's quota drops below usage, and then every positive amount is refused.
		if (getQuotaLeft(pContext) >= pAmount) {
			adjustQuota(pContext, pAmount);
			lReturn = true;
		}
		return lReturn;
	}

	/*
	 * Number of bytes of cell data the SDK has counted in the current quota
	 * period.
	 */
	private static long getMonthlyQuotaUsed (Context pContext) {

		long lReturn = 0;
		/*
		 * get it from the preferences
		 */
		String lCurrentMonthlyCellUsage = TUConfiguration
		        .getValueFromPreferenceKey(pContext,
		                TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey);
		if (lCurrentMonthlyCellUsage == null) {
			/*
			 * okay this has never been set, initialize it
			 */
			lCurrentMonthlyCellUsage = "0";
			TUConfiguration.setValueFromPreferenceKey(pContext,
			        TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey,
			        lCurrentMonthlyCellUsage);
		}
		lReturn = Long.valueOf(lCurrentMonthlyCellUsage);
		return lReturn;
	}

	/*
	 * the total monthly quota minus the amount we've used this month
	 */
	private static long getQuotaLeft (Context pContext) {

		return getTotalMonthlyQuota(pContext) - getMonthlyQuotaUsed(pContext);
	}

	private static long getTotalExpectedNetworkTraffic (int pNumberOfResponses,
	        int pResponseSize, long pResponseFileSize, long pRequestFileSize) {

		return roughResponseTestSize(pNumberOfResponses, pResponseSize)
		        + totalThroughputTestSize(pResponseFileSize, pRequestFileSize);
	}

	private static long getTotalMonthlyQuota (Context pContext) {
		return TUUpdaterFactory.getATuUpdater(pContext).getMobileMonthlyQuota();
	}

	/**
	 * The first call ever stamps now as the start.
	 */
	private static long getTotalMonthlyQuotaStartTime (Context pContext) {

		String lReturn = TUConfiguration.getValueFromPreferenceKey(pContext,
		        TUConfiguration.sharedPreferenceMonthlyCellQuotaStartTimeKey);
		long lReturnTime = System.currentTimeMillis();
		if (lReturn != null) {
			lReturnTime = Long.valueOf(lReturn);
		} else {
			TUConfiguration.setValueFromPreferenceKey(pContext,
			        TUConfiguration.sharedPreferenceMonthlyCellQuotaStartTimeKey,
			        String.valueOf(lReturnTime));
		}
		return lReturnTime;
	}

	/*
	 * Determines whether the start date to determine what date we should count
	 * towards is valid
	 */
	private synchronized static boolean hasSpecifiedPeriodofDaysElapsed (Context pContext) {
		boolean lReturn = false;
		/*
		 * get the quota start time
		 */
		long lStartTime = getTotalMonthlyQuotaStartTime(pContext);
		long lEndTime = System.currentTimeMillis();
		/*
		 * if the difference is greater than the number of days specified, reset
		 * this.
		 */
		if (lEndTime - lStartTime >= numberOfMillisecondsQuota) {
			/*
			 * new time
			 */
			setTotalMonthlyQuotaStartTime(pContext);
			/*
			 * also reset the quota
			 */
			resetQuota(pContext);
			// The new period starts now, not at start + 30 days. Exactly 30 days already rolls
			// over.
			lReturn = true;
		}
		return lReturn;
	}

	private static void resetQuota (Context pContext) {

		TUConfiguration.setValueFromPreferenceKey(pContext,
		        TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey, "0");
	}

	/*
	 * This is a really rough estimate per packet... by no means completely
	 * accurate
	 * 
	 * Number of packets = File Size / payload size (at most 1500 bytes), plus
	 * one partial packet and 3 extra packets; each packet is counted with a
	 * 40 byte IP and TCP header.
	 */
	private static long roughNetworkFileSizeInBytesGiven (long pFileSize) {
		long lReturn = 0;
		// A zero size costs nothing, and this check also keeps the division from dividing by zero.
		// The estimate is (1 + size / payload + 3) × (payload + 40). For 4000 bytes that is (1 + 2
		// + 3) × 1540 = 9240. For 500 bytes it is (1 + 1 + 3) × 540 = 2700. An exact 3000 still
		// gets the partial packet, giving 9240.
		if (pFileSize != 0) {
			/*
			 * add header size to each packet up to 1500
			 */
			long lNumberOfFullPayloads = (pFileSize > MAX_TCP_PAYLOAD_SIZE) ? MAX_TCP_PAYLOAD_SIZE
			        : pFileSize;
			/*
			 * add the header size to full packet
			 */
			lReturn = (1 + //
			(pFileSize / lNumberOfFullPayloads) + //
			3) * //
			(TCP_IP_HEADER_SIZE + lNumberOfFullPayloads);
		}
		return lReturn;
	}

	/*
	 * IP and UDP header size plus the response
	 */
	private static long roughResponseTestSize (int pNumberOfResponses,
	        int pResponseSize) {
		// The product is computed in int before widening to long, so it wraps past 2,147,483,647.
		// For example, 10 responses of 100 bytes give 10 × 128 = 1280.
		return pNumberOfResponses * (UDP_IP_HEADER_SIZE + pResponseSize);
	}

	/*
	 * starts a new quota period at the current time
	 */
	private static void setTotalMonthlyQuotaStartTime (Context pContext) {
		long lTime = System.currentTimeMillis();
		TUConfiguration.setValueFromPreferenceKey(pContext,
		        TUConfiguration.sharedPreferenceMonthlyCellQuotaStartTimeKey,
		        String.valueOf(lTime));
	}

	private static long totalThroughputTestSize (long pRequestFileSize,
	        long pResponseFileSize) {

		return roughNetworkFileSizeInBytesGiven(pRequestFileSize)
		        + roughNetworkFileSizeInBytesGiven(pResponseFileSize);
	}
}
