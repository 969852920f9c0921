package com.pritavex.nat.sdk;

import android.os.AsyncTask;

public class TNAT_SDK_NetworkFilterAsyncs {
	/**
	 * This one flag is shared by every filter task, so whichever task finishes last decides its
	 * value. It starts true. The filter check reads each task's own result, not this flag.
	 */
	static boolean shouldRun = true;

	/**
	 * Test filter async which tests a set of service provider type parameters and determines if the SDK can run.
	 */
	public static class NetworkProviderFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean currentSPInList = TNAT_SDK_NetworkFilter.isCurrentServiceProviderInList(TNAT_INTERNAL_Globals.getConfiguration().networkProviderTestFilter);
			return currentSPInList;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread after doInBackground returns.
			shouldRun = result;
		}

		@Override
		protected void onPreExecute() {
			// Reset to true before each run so an earlier false does not carry over.
			shouldRun = true;
		}
	}

	/**
	 * Filter async which tests a set of Lat/Lon boundaries and determines if the current location of the device is within these boundaries for the SDK to run.
	 *
	 */
	public static class NetworkLocationFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean currentLocationInRange = TNAT_SDK_NetworkFilter.isCurrentLocationInRange(TNAT_INTERNAL_Globals.getConfiguration().locationRangeFilter);
			return currentLocationInRange;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			shouldRun = result;
		}

		@Override
		protected void onPreExecute() {
			shouldRun = true;
		}
	}

	/**
	 * Filter async which determines if passive test can run based off the Frequency/Delta settings in the configuration.
	 *
	 */
	public static class PassiveTestFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Seconds, matching the units used by shouldRunPassiveTest.
			long currentTime = System.currentTimeMillis() / 1000L;
			boolean shouldRunPassiveTest = TNAT_SDK_NetworkFilter.shouldRunPassiveTest(TNAT_INTERNAL_Globals.getContext(), currentTime);
			return shouldRunPassiveTest;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			shouldRun = result;
		}

		@Override
		protected void onPreExecute() {
			shouldRun = true;
		}
	}

	/**
	 * Filter async which determines if response test can run based off the Frequency/Delta settings in the configuration.
	 *
	 */
	public static class ResponseTestFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			long currentTime = System.currentTimeMillis() / 1000L;
			boolean shouldRunResponseTest = TNAT_SDK_NetworkFilter.shouldRunResponseTest(TNAT_INTERNAL_Globals.getContext(), currentTime);
			return shouldRunResponseTest;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			shouldRun = result;
		}

		@Override
		protected void onPreExecute() {
			shouldRun = true;
		}
	}

	/**
	 * Filter async which determines if throughput test can run based off the Frequency/Delta settings in the configuration.
	 *
	 */
	public static class ThroughputTestFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			long currentTime = System.currentTimeMillis() / 1000L;
			boolean shouldRunThroughputTest = TNAT_SDK_NetworkFilter.shouldRunThroughputTest(TNAT_INTERNAL_Globals.getContext(), currentTime);
			return shouldRunThroughputTest;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			shouldRun = result;
		}

		@Override
		protected void onPreExecute() {
			shouldRun = true;
		}
	}
}
