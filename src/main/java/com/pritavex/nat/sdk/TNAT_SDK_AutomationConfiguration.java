/*
 * Each setting here is a boolean, int, long, string list or list of Double arrays, read and
 * written through TNAT_INTERNAL_Preference with the context held by TNAT_INTERNAL_Globals. Most
 * settings have a getter and a setter that share one key literal. Each getter passes a field of
 * TNAT_SDK_StaticDefaultValues as its fallback. The three minimum-frequency getters read no
 * preference and only return constants. Setters store their value as given, with no range check in
 * this class. The network filter is the only value changed before it is stored.
 */
package com.pritavex.nat.sdk;

import java.util.ArrayList;

/**
 * The settings that decide what the library runs on its own: passive mode, periodic and triggered
 * tests, exports, collectors, their frequencies and filters. Stored like the QoS and system
 * configuration: one NAT preference per value, keyed by its getter, with the static defaults when
 * nothing is stored.
 */
class TNAT_SDK_AutomationConfiguration {

    /**
     * Setter names differ from getter names, but every key literal ends in the getter's name, and
     * each pair must spell it identically. Changing a literal leaves values already stored under
     * the old key unread.
     */
    protected static boolean isPassiveModeEnabled() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()", TNAT_SDK_StaticDefaultValues.enablePassiveMode);
    }

    /**
     * Only writes the preference; nothing in this class tells other code, so the new value is seen
     * the next time something calls the getter.
     */
    protected static void setPassiveModeEnabled(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()", value);
    }

    /**
     * The default, enablePeriodicServerResponseTest, applies only while no value is stored under
     * this key.
     */
    protected static boolean isPeriodicServerResponseTestEnabled() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()", TNAT_SDK_StaticDefaultValues.enablePeriodicServerResponseTest);
    }

    /**
     * Despite the name, it takes a flag, so passing false turns the periodic server response test
     * off.
     */
    protected static void enablePeriodicServerResponseTest(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()", value);
    }

    /**
     * Separate from the server response switch above, so the two periodic tests can be turned on
     * independently.
     */
    protected static boolean isPeriodicThroughputTestEnabled() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()", TNAT_SDK_StaticDefaultValues.enablePeriodicThroughputTest);
    }

    protected static void enablePeriodicThroughputTest(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()", value);
    }

    /**
     * Stored under a different key from the location-change trigger below, so both triggers can be
     * on together.
     */
    protected static boolean isQoSTestOnConnectivityChangeEnabled() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()", TNAT_SDK_StaticDefaultValues.enableQoSTestOnConnectivityChange);
    }

    protected static void enableQoSTestOnConnectivityChange(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()", value);
    }

    protected static boolean isQoSTestOnLocationChange() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()", TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange);
    }

    protected static void setQoSTestOnLocationChange(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()", value);
    }

    /**
     * Kept apart from the test's periodic switch; this key holds only the cellular setting.
     */
    protected static boolean isServerResponseTestOverCellularEnabled() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()", TNAT_SDK_StaticDefaultValues.enableServerResponseTestOverCellular);
    }

    protected static void enableServerResponseTestOverCellular(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()", value);
    }

    /**
     * The key uses isThroughputOverCellularEnabled, while the setter and default are named
     * ...TestOverCellular; the key literal decides where the value lives.
     */
    protected static boolean isThroughputOverCellularEnabled() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()", TNAT_SDK_StaticDefaultValues.enableThroughputTestOverCellular);
    }

    protected static void enableThroughputTestOverCellular(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()", value);
    }

    /**
     * The default field is named exportTimerEnabled, not after the key; only the key literal has
     * to match the setter's.
     */
    protected static boolean isPeriodicExportEnabled() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()", TNAT_SDK_StaticDefaultValues.exportTimerEnabled);
    }

    protected static void enablePeriodicExport(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()", value);
    }

    /**
     * Cellular and Wi-Fi export are two independent flags; setting one never changes the other.
     */
    protected static boolean isExportingOnCellular() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnCellular()", TNAT_SDK_StaticDefaultValues.exportOnCellular);
    }

    protected static void exportOnCellular(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnCellular()", value);
    }

    protected static boolean isExportingOnWifi() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnWifi()", TNAT_SDK_StaticDefaultValues.exportOnWifi);
    }

    protected static void exportOnWifi(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnWifi()", value);
    }

    /**
     * Falls back to enableCollectingWifiScans until a value is stored.
     */
    protected static boolean isCollectingWifiScans() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()", TNAT_SDK_StaticDefaultValues.enableCollectingWifiScans);
    }

    protected static void enableCollectingWifiScans(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()", value);
    }

    protected static boolean isCollectingAppDataUsage() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage()", TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage);
    }

    protected static void enableCollectingAppDataUsage(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage()", value);
    }

    /**
     * Falls back to dynamicConfigurationEnabled until setDynamicConfigurationEnabled stores a
     * value.
     */
    protected static boolean isDynamicConfigurationEnabled() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()", TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled);
    }

    protected static void setDynamicConfigurationEnabled(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()", value);
    }

    /**
     * Falls back to exportLogsWithData until enableExportingLogsWithData stores a value.
     */
    protected static boolean isExportingLogsWithData() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()", TNAT_SDK_StaticDefaultValues.exportLogsWithData);
    }

    protected static void enableExportingLogsWithData(boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()", value);
    }

    /** In minutes. */
    protected static int getPeriodicExportTimerFrequency() {
        // Minutes, while the other two frequencies are in seconds, so comparing them needs a
        // factor of 60: a stored 15 here equals 900 there.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()", TNAT_SDK_StaticDefaultValues.exportFrequency);
    }

    /**
     * Stored as given; this setter does not compare it with getMinPeriodicExportFrequency.
     */
    protected static void setPeriodicExportTimerFrequency(int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()", value);
    }

    /** In seconds. */
    protected static int getPeriodicThroughputFrequency() {
        // Seconds: a stored 3600 is one hour.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency()", TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency);
    }

    protected static void setPeriodicThroughputFrequency(int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency()", value);
    }

    /** In seconds. */
    protected static int getServerResponseTestFrequency() {
        // Seconds, like the throughput frequency, with its own key and default.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()", TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency);
    }

    protected static void setServerResponseTestFrequency(int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()", value);
    }

    /**
     * Returns the static constant directly, never a stored value, so no setter in this class
     * changes it.
     */
    protected static int getMinPeriodicExportFrequency() {
        return TNAT_SDK_StaticDefaultValues.minimumPeriodicExportTimerFrequency;
    }

    /**
     * A constant like the export minimum; the stored frequency is read separately through
     * getPeriodicThroughputFrequency.
     */
    protected static int getMinimumPeriodicTPFrequency() {
        return TNAT_SDK_StaticDefaultValues.minimumPeriodicThroughputFrequency;
    }

    /**
     * A constant; the stored value is read through getServerResponseTestFrequency.
     */
    protected static int getMinimumServerResponseFrequency() {
        return TNAT_SDK_StaticDefaultValues.minimumServerResponseTestFrequency;
    }

    /** In seconds. */
    protected static long getMinPassiveTestDelta() {
        // One of the only three long-valued settings here; all are read with getNATLongPreference
        // and written with setNATLongPreference under the same key.
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()", TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds);
    }

    protected static void setMinPassiveTestDelta(long value) {
        TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()", value);
    }

    /** In seconds. */
    protected static long getMinResponseTestDelta() {
        // Seconds, falling back to minResponseTestDeltaInSeconds.
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()", TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds);
    }

    protected static void setMinResponseTestDelta(long value) {
        TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()", value);
    }

    /** In seconds. */
    protected static long getMinThroughputTestDelta() {
        // Seconds, falling back to minThroughputTestDeltaInSeconds.
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinThroughputTestDelta()", TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds);
    }

    protected static void setMinThroughputTestDelta(long value) {
        TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinThroughputTestDelta()", value);
    }

    /**
     * The service providers and SSIDs tests may run on, lower-cased as the filter compares them;
     * empty allows all.
     */
    protected static ArrayList<String> getNetworkTestFilter() {
        // Returns the stored list, or the networkTestFilter default; entries are lower-cased only
        // if they were stored through the setter.
        return TNAT_INTERNAL_Preference.getNATArrayListStringPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getNetworkTestFilter()", TNAT_SDK_StaticDefaultValues.networkTestFilter);
    }

    protected static void setNetworkTestFilter(ArrayList<String> filter) {
        // Builds a new list, so the caller's list is not changed. filter and every entry must be
        // non-null, or the loop throws NullPointerException. Example: ["Home-Net", "Carrier"] is
        // stored as ["home-net", "carrier"].
        ArrayList<String> lowerCased = new ArrayList<>();
        for (String entry : filter) {
            lowerCased.add(entry.toLowerCase());
        }
        TNAT_INTERNAL_Preference.setNATArrayListStringPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getNetworkTestFilter()", lowerCased);
    }

    /**
     * Boxes [latitude1, longitude1, latitude2, longitude2] that tests may run in; empty allows all.
     */
    protected static ArrayList<Double[]> getLocationFilter() {
        // Each Double[] is read as one box, in the order the Javadoc gives; nothing here checks
        // that it holds four values.
        return TNAT_INTERNAL_Preference.getNATArrayListDoubleArrayPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getLocationFilter()", TNAT_SDK_StaticDefaultValues.locationFilter);
    }

    protected static void setLocationFilter(ArrayList<Double[]> filter) {
        // Stored as given: no lower-casing and no check on the box's length or corner order.
        TNAT_INTERNAL_Preference.setNATArrayListDoubleArrayPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getLocationFilter()", filter);
    }
}
