/*
 * Decides whether the SDK's network tests may run, by two separate paths. fullFilterTests runs
 * filters registered by callers, each an AsyncTask that returns a boolean, and requires every
 * applicable one to pass. passesNetworkTestFilter checks the configuration directly, in this
 * order: the service provider list, then the location boxes, then the minimum number of seconds
 * since the last test of the requested type. The filter list is static and shared by every caller.
 * Last-test times and location counters are kept through TNAT_INTERNAL_Preference, and the limits
 * come from TNAT_INTERNAL_Globals.getConfiguration().
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class TNAT_SDK_NetworkFilter {

	/**
	 * Shared by all callers and returned as is by getFilter, so changes made through that
	 * reference affect later runs; filters are evaluated in the order they were added.
	 */
	private static ArrayList<NetworkFilterObject> filterList = new ArrayList<NetworkFilterObject>();
	private static String TAG = TNAT_SDK_NetworkFilter.class.getSimpleName();

	public static void addFilter(NetworkFilterObject filter) {
		// contains uses equals, which NetworkFilterObject does not override, so only the very same
		// instance is rejected; two objects wrapping the same task are both kept.
		if (!filterList.contains(filter)) {
			filterList.add(filter);
		}
	}
	
	public static void clearFilterList(){
		filterList.clear();
	}

	/**
	 * Blocks until the task finishes and returns the value from get(): the task's onPostExecute
	 * runs later, on the main thread. A task executes only once, so a filter checked again runs a
	 * new task of the same class. Synchronized so two conditions cannot interleave.
	 */
	@SuppressWarnings({"unchecked", "deprecation"})
	private static synchronized boolean executeCondition(AsyncTask<Void, Void, Boolean> conditionBlock) {
		boolean shouldRun = false;
		try {
			if (conditionBlock.getStatus() != AsyncTask.Status.PENDING) {
				// A task that has run or is running cannot be executed again, so a fresh one of
				// the same class is built by reflection; this needs an accessible no-argument
				// constructor, and a reflection failure falls into the catch below.
				conditionBlock = conditionBlock.getClass().newInstance();
			}
			shouldRun = conditionBlock.execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
		// Interruption, a failed task or a reflection failure all leave false, so a broken
		// condition stops the test rather than letting it run.
		return shouldRun;
	}

	/**
	 * ANDs the conditions in list order and stops at the first false. A filter tagged PassiveTAG,
	 * ResponseTAG or ThroughputTAG runs only when it matches the requested tag, while LocationTag
	 * and NetworkTag filters fall to default and run for every tag. Skipped filters leave
	 * shouldRun unchanged, so an empty list, or one with no applicable filter, returns true.
	 * Example: filters [NetworkTag giving true, ThroughputTAG giving false] return true for
	 * PassiveTAG and false for ThroughputTAG.
	 */
	public static boolean fullFilterTests(Context context, NetworkFilterTag tag) {
		boolean shouldRun = true;
		for (int i = 0; i < getFilter().size(); i++) {
			switch (getFilter().get(i).function) {
			case PassiveTAG:
				if (tag.equals(NetworkFilterTag.PassiveTAG)) {
					shouldRun = executeCondition(getFilter().get(i).conditionBlock);
				}
				break;
			case ResponseTAG:
				if (tag.equals(NetworkFilterTag.ResponseTAG)) {
					shouldRun = executeCondition(getFilter().get(i).conditionBlock);
				}
				break;
			case ThroughputTAG:
				if (tag.equals(NetworkFilterTag.ThroughputTAG)) {
					shouldRun = executeCondition(getFilter().get(i).conditionBlock);
				}
				break;
			default:
				shouldRun = executeCondition(getFilter().get(i).conditionBlock);				
			}
			if (!shouldRun) {
				break;
			}
		}
		return shouldRun;
	}

	public static ArrayList<NetworkFilterObject> getFilter() {
		return filterList;
	}

	/**
	 * Despite the name, this stores the already incremented value it is given; the caller adds the
	 * one.
	 */
	private static void incrementLocationCount(Context context, int currentValue, boolean isThroughput) {
		if (isThroughput) {
			TNAT_INTERNAL_Preference.setLastLocationThroughputTestCounter(context, currentValue);
		} else {
			TNAT_INTERNAL_Preference.setLastLocationServerResponseTestCounter(context, currentValue);
		}
	}

	/**
	 * Null gives false and an empty list gives true. No connection to location services, an
	 * invalid last-known fix or any exception also gives false. Otherwise each entry must hold
	 * four values, read as two latitude/longitude corners.
	 */
	@SuppressWarnings("deprecation")
	protected static boolean isCurrentLocationInRange(ArrayList<Double[]> rangeList) {
		boolean result = false;
		try {
			if (rangeList != null) {
				if (rangeList.isEmpty()) {
					result = true;
				} else if (!TUGooglePlayLocationServices.isConnected()) {
					result = false;
				} else {
					Location currentLocation = new Location("current");
					currentLocation.setLatitude(TUGooglePlayLocationServices.getLastKnownLatitude());
					currentLocation.setLongitude(TUGooglePlayLocationServices.getLastKnownLongitude());
					boolean currentLocationValid = TUGooglePlayLocationServices.validLocation(currentLocation);
					if(!currentLocationValid) {
						result = false;
					} else {
						// Entries are tried in order: the first box containing the device gives
						// true, and the first malformed or invalid entry stops with false. So
						// [[box containing the device], [three values]] gives true, but the
						// reverse order gives false.
						for (Double[] locationData : rangeList) {
							if (locationData.length != 4) {
								result = false;
								break;
							}
							double lat1 = locationData[0];
							double lon1 = locationData[1];
							double lat2 = locationData[2];
							double lon2 = locationData[3];
							boolean lat1Lon1Valid = TUGooglePlayLocationServices.validLatitudeAndLongitude(lat1, lon1);
							boolean lat2Lon2Valid = TUGooglePlayLocationServices.validLatitudeAndLongitude(lat2, lon2);
							if(!lat1Lon1Valid || !lat2Lon2Valid) {
								result = false;
								break;
							} else {
								boolean inRange = TUGooglePlayLocationServices.locationInRange(currentLocation, lat1, lon1, lat2, lon2);
								if (inRange) {
									result = true;
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "isCurrentLocationInRange error", e);
		}
		return result;
	}

	/**
	 * Null gives false and an empty list gives true. Otherwise the Wi-Fi SSID is used, or the
	 * mobile operator name when not on Wi-Fi. The name is lowercased before the lookup, so list
	 * entries must already be lowercase to match. A null name or any exception gives false.
	 */
	@SuppressWarnings("deprecation")
	protected static boolean isCurrentServiceProviderInList(ArrayList<String> serviceProviders) {
		boolean result = false;
		try {
			if (serviceProviders != null) {
				if (serviceProviders.isEmpty()) {
					result = true;
				} else {
					String spOrSSID = "";
					// check wifi, then mobile
					if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext())) {
						spOrSSID = TUConnectionInformation.getDeviceSsid(TNAT_INTERNAL_Globals.getContext());
					} else if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
						spOrSSID = TUConnectionInformation.getDeviceServiceProvider(TNAT_INTERNAL_Globals.getContext());
					}					
					if (spOrSSID != null) {
						result = serviceProviders.contains(spOrSSID.toLowerCase());
					}
				}
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, " Check if current SP is in list error.", e);
		}

		return result;
	}

	/**
	 * Rate-limits location-based tests with a stored call counter: each call adds one, and once
	 * the count reaches the configured delta it returns true and resets the counter to 0. Example
	 * with delta 3 and a stored 0: the first two calls store 1, then 2, and the third returns true
	 * and stores 0. A delta of 1 or less passes every call.
	 */
	protected static boolean passesNetworkLocationTestFilter(Context context, boolean throughput) {
		boolean result = false;
		int value;
		int filter;
		if (throughput) {
			value = TNAT_INTERNAL_Preference.getLastLocationThroughputTestCounter(context) + 1;
			filter = TNAT_INTERNAL_Globals.getConfiguration().locationThroughputTestDelta;
		} else {
			value = TNAT_INTERNAL_Preference.getLastLocationServerResponseTestCounter(context) + 1;
			filter = TNAT_INTERNAL_Globals.getConfiguration().locationServerResponseTestDelta;
		}
		if (value >= filter) {
			result = true;
			resetCount(context, throughput);
		} else {
			incrementLocationCount(context, value, throughput);
		}
		return result;
	}

	/**
	 * Checks stop at the first failure, so the location is not read when the provider check fails.
	 * currentTime is in whole seconds, the unit the shouldRun*Test methods compare. This method
	 * writes no last-test time; setLastTestTime stores it.
	 */
	public static boolean passesNetworkTestFilter(Context context, NetworkTestTypeTag tag) {
		boolean result = false;
		boolean currentSPInList = isCurrentServiceProviderInList(TNAT_INTERNAL_Globals.getConfiguration().networkProviderTestFilter);
		if (currentSPInList) {
			boolean currentLocationInRange = isCurrentLocationInRange(TNAT_INTERNAL_Globals.getConfiguration().locationRangeFilter);
			if (currentLocationInRange) {
				long currentTime = System.currentTimeMillis() / 1000L;
				switch (tag) {
				case PassiveTAG:
					result = shouldRunPassiveTest(context, currentTime);
					break;
				case ResponseTAG:
					result = shouldRunResponseTest(context, currentTime);
					break;
				case ThroughputTAG:
					result = shouldRunThroughputTest(context, currentTime);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Removal uses equals, so only the same instance is removed.
	 */
	public static void removeFilter(NetworkFilterObject filter) {
		filterList.remove(filter);
	}

	private static void resetCount(Context context, boolean throughput) {
		if (throughput) {
			TNAT_INTERNAL_Preference.setLastLocationThroughputTestCounter(context, 0);
		} else {
			TNAT_INTERNAL_Preference.setLastLocationServerResponseTestCounter(context, 0);
		}
	}

	public static long returnLastTestTime(Context context, NetworkTestTypeTag tag) {
		long lastTime = 0;
		switch (tag) {
		case PassiveTAG:
			lastTime = TNAT_INTERNAL_Preference.getLastPassiveTestCounter(context);
			break;
		case ResponseTAG:
			lastTime = TNAT_INTERNAL_Preference.getLastResponseTestCounter(context);
			break;
		case ThroughputTAG:
			lastTime = TNAT_INTERNAL_Preference.getLastThroughputTestCounter(context);
			break;
		}
		return lastTime;
	}

	/**
	 * Returns the preference setter's result for the tag; pass seconds, since the frequency checks
	 * compute currentTime that way.
	 */
	public static boolean setLastTestTime(Context context, long currentTime, NetworkTestTypeTag tag) {
		boolean result = false;
		switch (tag) {
		case PassiveTAG:
			result = TNAT_INTERNAL_Preference.setLastPassiveTestTime(context, currentTime);
			break;
		case ResponseTAG:
			result = TNAT_INTERNAL_Preference.setLastResponseTestTime(context, currentTime);
			break;
		case ThroughputTAG:
			result = TNAT_INTERNAL_Preference.setLastThroughputTestTime(context, currentTime);
			break;
		}
		return result;
	}

	protected static boolean shouldRunPassiveTest(Context context, long currentTime) {
		long minPassiveTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minPassiveTestDelta;
		long lastPassiveTime = returnLastTestTime(context, NetworkTestTypeTag.PassiveTAG);
		// Passes once at least minPassiveTestDelta seconds have elapsed. Example: last 1000, now
		// 1600, delta 600 gives 600 >= 600, so true. A delta of 0 or less always passes.
		boolean result = ((currentTime - lastPassiveTime) >= minPassiveTestDelta);
		return result;
	}

	protected static boolean shouldRunResponseTest(Context context, long currentTime) {
		long minResponseTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minResponseTestDelta;
		long lastResponseTime = returnLastTestTime(context, NetworkTestTypeTag.ResponseTAG);
		// Same rule as the passive check, using the response delta and the last response time.
		boolean result = ((currentTime - lastResponseTime) >= minResponseTestDelta);
		return result;
	}

	/**
	 * Gets a data object which represents a set of boolean flags which indicate the tests which should run or not.
	 * @param context
	 * 	The current context
	 * @return {@link TNAT_SDK_NetworkTestObject}
	 */
	public static TNAT_SDK_NetworkTestObject shouldRunTestsBasedOfFrequency(Context context) {
		// One timestamp is shared by all three checks so they judge the same instant; unlike
		// passesNetworkTestFilter, no provider or location filter applies here.
		long currentTime = System.currentTimeMillis() / 1000L;
		boolean shouldRunPassiveTest = shouldRunPassiveTest(context, currentTime);
		boolean shouldRunResponseTest = shouldRunResponseTest(context, currentTime);
		boolean shouldRunThroughputTest = shouldRunThroughputTest(context, currentTime);
		return new TNAT_SDK_NetworkTestObject(shouldRunPassiveTest, shouldRunResponseTest, shouldRunThroughputTest);
	}

	protected static boolean shouldRunThroughputTest(Context context, long currentTime) {
		long minThroughputTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minThroughputTestDelta;
		long lastThroughputTime = returnLastTestTime(context, NetworkTestTypeTag.ThroughputTAG);
		// Same rule as the passive check, using the throughput delta and the last throughput time.
		boolean result = ((currentTime - lastThroughputTime) >= minThroughputTestDelta);
		return result;
	}

	public enum NetworkFilterTag {
		LocationTag, NetworkTag, PassiveTAG, ResponseTAG, ThroughputTAG
	};

	public enum NetworkTestTypeTag {
		PassiveTAG, ResponseTAG, ThroughputTAG
	};

	/**
	 * This is a non-static inner class, so an instance needs an enclosing TNAT_SDK_NetworkFilter
	 * object. The package-private constructor throws TUException when either argument is null, so
	 * both fields are set once construction succeeds.
	 */
	public class NetworkFilterObject {
		NetworkFilterTag function = null;
		AsyncTask<Void, Void, Boolean> conditionBlock = null;

		NetworkFilterObject(NetworkFilterTag function, AsyncTask<Void, Void, Boolean> conditionBlock) throws TUException {
			if (conditionBlock == null || function == null) {
				throw new TUException();
			} else {
				this.function = function;
				this.conditionBlock = conditionBlock;
			}
		}
	}
}
