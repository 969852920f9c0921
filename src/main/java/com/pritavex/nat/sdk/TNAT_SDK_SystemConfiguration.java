/*
 * Supplies SDK-wide configuration: the version, the database version, the required permission
 * names and three limits. The hard and soft file-size limits are persisted through
 * TNAT_INTERNAL_Preference under fixed string keys, reading the context from TNAT_INTERNAL_Globals
 * on every call and falling back to TNAT_SDK_StaticDefaultValues. The mobile quota lives only in a
 * static field, so it returns to the default whenever the class is loaded again.
 */
package com.pritavex.nat.sdk;

class TNAT_SDK_SystemConfiguration {

    // SDK Version
    private final static String SDK_Version = "3.15.28";
    // Change only if required
    private static final int database_version = 6;
    // Required Permissions
    private static String[]
            REQUIRED_PERMISSIONS =
            new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET"};

    /**
     * Copied once from the static default; setMobileMonthlyQuota replaces it in memory only.
     */
    private static long MobileMonthlyQuota = TNAT_SDK_StaticDefaultValues.mobileMonthlyQuota;

    /**
     * Returns the same array instance each time, so a caller writing into it changes what every
     * later caller sees.
     */
    protected static String[] getAllRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    protected static int getDatabaseVersion() {
        return database_version;
    }

    /**
     * The key string must match the one in setHardFileSizeLimitation exactly, or stored values
     * will not be found and the default is returned.
     */
    protected static long getHardFileSizeLimitation() {
        return TNAT_INTERNAL_Preference
                .getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()",
                        TNAT_SDK_StaticDefaultValues.hardFileLimit);
    }

    /**
     * Gets the mobile monthly quota.
     *
     * @return the mobile monthly quota
     */
    public static long getMobileMonthlyQuota() {
        return MobileMonthlyQuota;
    }

    protected static String getSDKVersion() {
        return SDK_Version;
    }

    // Counts/Limitation Items

    protected static long getSoftFileSizeLimitation() {
        return TNAT_INTERNAL_Preference
                .getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()",
                        TNAT_SDK_StaticDefaultValues.softFileLimit);
    }

    /**
     * Reuses the getter's name as the preference key; renaming either key breaks the round trip
     * with getHardFileSizeLimitation.
     */
    protected static void setHardFileSizeLimitation(long inHardFileSize) {
        TNAT_INTERNAL_Preference
                .setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()",
                        inHardFileSize);
    }

    /**
     * Sets the mobile monthly quota.
     *
     * @param inMobileMonthlyQuota the new mobile monthly quota
     */
    public static void setMobileMonthlyQuota(long inMobileMonthlyQuota) {
        MobileMonthlyQuota = inMobileMonthlyQuota;
    }

    /**
     * Writes under the same key that getSoftFileSizeLimitation reads.
     */
    protected static void setSoftFileSizeLimitation(long inSoftFileSize) {
        TNAT_INTERNAL_Preference
                .setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()",
                        inSoftFileSize);
    }
}
