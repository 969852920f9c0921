/*
 * Location settings are read and written through TNAT_INTERNAL_Preference with the context from
 * TNAT_INTERNAL_Globals. Each getter passes a field of TNAT_SDK_StaticDefaultValues as its
 * fallback. The request type is the only value converted: it is stored as its priority int and
 * mapped back by searching the enum. The two minimum getters return constants, and no setter here
 * compares its value with them.
 */
package com.pritavex.nat.sdk;

/**
 * Location settings: how far and how often updates come, their priority, and after how many
 * location changes a test runs. Stored as one NAT preference per value, keyed by its getter.
 */
class TNAT_SDK_LocationConfiguration {

    /** In meters. */
    protected static int getLocationUpdateDistance() {
        // Meters, falling back to locationUpdateDistance; stored as given, with no floor applied.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", TNAT_SDK_StaticDefaultValues.locationUpdateDistance);
    }

    protected static void setLocationUpdateDistance(int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", value);
    }

    /** In seconds. */
    protected static int getLocationUpdateTime() {
        // Seconds, falling back to locationUpdateTime.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", TNAT_SDK_StaticDefaultValues.locationUpdateTime);
    }

    protected static void setLocationUpdateTime(int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", value);
    }

    /** Location changes per server response test. */
    protected static int getLocationServerResponseTestDelta() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", TNAT_SDK_StaticDefaultValues.locationServerResponseTestDelta);
    }

    protected static void setLocationServerResponseTestDelta(int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", value);
    }

    /** Location changes per throughput test. */
    protected static int getLocationThroughputTestDelta() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", TNAT_SDK_StaticDefaultValues.locationThroughputTestDelta);
    }

    /**
     * Writes the same key that getLocationThroughputTestDelta reads, so the pair stays in step
     * despite the different method names.
     */
    protected static void setLocationThroughputeTestDelta(int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", value);
    }

    /**
     * Stored as its priority (1 to 3), which is also its position in the enum plus one.
     */
    protected static TNAT_SDK.TTNATLocationRequestType getLocationType() {
        // The fallback is the default type's own priority, so an empty store maps back to that
        // same type.
        int priority = TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationType()",
                TNAT_SDK_StaticDefaultValues.locationType.getPriority());
        // Linear search by priority: a stored 2 returns the constant whose getPriority() is 2. A
        // value that no constant has falls back to the default type instead of throwing.
        for (TNAT_SDK.TTNATLocationRequestType type : TNAT_SDK.TTNATLocationRequestType.values()) {
            if (type.getPriority() == priority) {
                return type;
            }
        }
        return TNAT_SDK_StaticDefaultValues.locationType;
    }

    protected static void setLocationType(TNAT_SDK.TTNATLocationRequestType type) {
        // type must be non-null, since getPriority() is called on it.
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_LocationConfiguration.getLocationType()", type.getPriority());
    }

    protected static long getMinimumLocationUpdateDistance() {
        // Returns the constant, never a stored value, so it cannot be changed at run time.
        return TNAT_SDK_StaticDefaultValues.minimumLocationDistance;
    }

    protected static long getMinimumLocationUpdateTime() {
        return TNAT_SDK_StaticDefaultValues.minimumLocationTime;
    }
}
