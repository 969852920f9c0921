/*
 * Reads and writes the SDK's persisted values in one private SharedPreferences file named by
 * getNATSDKPreferenceFile. The values include error-count and kill-switch state, last test and
 * export times, the pending-export flag and the stored SDK version. Typed generic getters and
 * setters do the file access, and the named helpers pass fixed key constants into them. Every
 * getter returns its default, or the caller's value, when the context is null or reading throws,
 * and logs the exception instead of rethrowing it. Setters write with commit and report whether
 * the write ran without an exception. Lists are stored as JSON array strings.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * All members are static, and the constants below are the key names under which values sit in the
 * preference file.
 */
public class TNAT_INTERNAL_Preference {

    /**
     * These key strings are what stored data on a device is looked up by. Renaming one makes
     * existing values unreadable, so getters fall back to their defaults.
     */
    private static final String errorPeriodStartTime = "tut_Error_Period_StartTime";
    private static final String errorCount = "tut_Error_Count_In_Period";
    private static final String killSwitchFlag = "tut_Kill_Switch_Activated";
    private static final String locationServerResponseTestCounter = "locationServerResponseTestCounter";
    private static final String locationThroughputTestCounter = "locationThroughputTestCounter";
    private static final String FIRST_CONNECTION_INIT = "connectivity_Receiver_First_Run";
    private static final String LAST_EXPORT_TIME_PREFERENCE = "Last_Export_Time";
    private static final String PENDING_EXPORT = "Pending_Export";
    private static final String SDK_VERSION_PREFERENCE = "sdk_vrs";
    /**
     * Every getter and setter opens this file name, so changing it leaves all previously stored
     * values behind in the old file.
     */
    private static final String PREFERENCE_FILE = "com.Tutela.NAT.SDK";

    /**
     * These three keys are exposed through public getters so other classes can pass them to the
     * generic read and write methods.
     */
    private static final String passiveTestCounter = "passiveTestCounter";
    private static final String responseTestCounter = "responseTestCounter";
    private static final String throughputTestCounter = "throughputTestCounter";

    /**
     * Tag passed to TNAT_SDK_Logger with every error logged in this class.
     */
    static String TAG = "TNAT_INTERNAL_Preference";

    /**
     * Returns 0 both when no count has been stored and when the context is null.
     */
    protected static int getErrorCount(Context context) {
        return getNATIntPreference(context, errorCount);
    }

    /**
     * Returns the key name itself, not a stored value; callers use it as a key for the generic
     * methods.
     */
    public static String getFirstConnectionInit() {
        return FIRST_CONNECTION_INIT;
    }

    protected static boolean getKillFlag(Context context) {
        return getNATBooleanPreference(context, killSwitchFlag);
    }

    /**
     * Returns 0 when no period start has been stored yet.
     */
    protected static long getLastErrorCountTimer(Context context) {
        return getNATLongPreference(context, errorPeriodStartTime);
    }

    /**
     * Returns 0 until setLastExportPreference has stored a time.
     */
    protected static long getLastExportTimePreference(Context context) { return getNATLongPreference(context, getLastExportTimePreferenceString());}

    protected static String getLastExportTimePreferenceString() {return LAST_EXPORT_TIME_PREFERENCE;}

    protected static int getLastLocationServerResponseTestCounter(Context context) {
        return getNATIntPreference(context, locationServerResponseTestCounter);
    }

    protected static int getLastLocationThroughputTestCounter(Context context) {
        return getNATIntPreference(context, locationThroughputTestCounter);
    }

    /**
     * Reads the same key that setLastPassiveTestTime writes, so it returns the last time stored
     * there, or 0 if none.
     */
    protected static long getLastPassiveTestCounter(Context context) {
        return getNATLongPreference(context, getPassiveTestCounterPreference());
    }

    protected static long getLastResponseTestCounter(Context context) {
        return getNATLongPreference(context, getResponseTestCounterPreference());
    }

    protected static long getLastThroughputTestCounter(Context context) {
        return getNATLongPreference(context, getThroughputTestCounterPreference());
    }

    /**
     * The caller's list is the fallback. It is serialized to JSON first and used as the getString
     * default, so an unset key returns that list after a round trip through
     * getLocationArrayFromJSONString. If anything throws, the original list object is returned
     * untouched.
     */
    protected static ArrayList<Double[]> getNATArrayListDoubleArrayPreference(Context context, String preferenceString, ArrayList<Double[]> array) {
        if (context != null) {
            try {
                // Each Double[] element is turned into a nested JSON array, which is the shape the
                // stored value is expected to have.
                JSONArray orig = new JSONArray(array);
                String defaultValue = orig.toString();

                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);

                //if the prefs are not set, the default value is used
                JSONArray jsonArray = new JSONArray(prefs.getString(preferenceString, defaultValue));

                //finally converting the JSON Array to our array
                array = TNAT_SDK_ConfigurationContainer.getLocationArrayFromJSONString(jsonArray);
            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference", problem);
            }
        }
        return array;
    }

    /**
     * Works like the Double[] version, but converts each element to a String through
     * getArrayFromJSONString; with a null context the passed list is returned as is.
     */
    protected static ArrayList<String> getNATArrayListStringPreference(Context context, String preferenceString, ArrayList<String> array) {
        if (context != null) {
            try {
                JSONArray orig = new JSONArray(array);
                String defaultValue = orig.toString();

                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);

                //if the prefs are not set, the default value is used
                JSONArray jsonArray = new JSONArray(prefs.getString(preferenceString, defaultValue));

                //finally converting the JSON Array to our array
                array = TNAT_SDK_ConfigurationContainer.getArrayFromJSONString(jsonArray);
            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference", problem);
            }
        }
        return array;
    }

    /**
     * Defaults to false, so a stored false and a missing key look the same. Use the three-argument
     * overload when they must differ.
     */
    protected static boolean getNATBooleanPreference(Context context, String preferenceString) {
        boolean rtrnValue = false;
        if (context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
                rtrnValue = prefs.getBoolean(preferenceString, false);

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference", problem);
            }

        }
        return rtrnValue;
    }

    /**
     * The caller's default is returned when the key is unset, the context is null or the read
     * throws. For example, with no stored value and defaultFlag true, the result is true.
     */
    protected static boolean getNATBooleanPreference(Context context, String preferenceString, boolean defaultFlag) {
        if (context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
                defaultFlag = prefs.getBoolean(preferenceString, defaultFlag);

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference", problem);
            }

        }
        return defaultFlag;
    }

    /**
     * A missing key, a null context and a failed read all give 0 here.
     */
    protected static int getNATIntPreference(Context context, String preferenceString) {
        int rtrnValue = 0;
        if (context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
                rtrnValue = prefs.getInt(preferenceString, 0);

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference", problem);
            }

        }
        return rtrnValue;
    }

    /**
     * Falls back to defaultVal in the same three cases as the boolean overload.
     */
    protected static int getNATIntPreference(Context context, String preferenceString, int defaultVal) {
        if (context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
                defaultVal = prefs.getInt(preferenceString, defaultVal);

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference", problem);
            }

        }
        return defaultVal;
    }

    /**
     * A missing key, a null context and a failed read all give 0L.
     */
    protected static long getNATLongPreference(Context context, String preferenceString) {
        long rtrnValue = 0L;
        if (context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
                rtrnValue = prefs.getLong(preferenceString, 0L);

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference", problem);
            }

        }
        return rtrnValue;
    }

    /**
     * Returns defaultVal unless a long is stored under the key.
     */
    protected static long getNATLongPreference(Context context, String preferenceString, long defaultVal) {
        if (context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
                defaultVal = prefs.getLong(preferenceString, defaultVal);

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference", problem);
            }

        }
        return defaultVal;
    }

    protected static String getNATSDKPreferenceFile() { return PREFERENCE_FILE; }

    /**
     * If the read throws, the log message names the default that is returned in its place.
     */
    protected static String getNATStringPreference(Context context, String preferenceString, String defaultValue) {
        if (context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
                defaultValue = prefs.getString(preferenceString, defaultValue);

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error getting the " + preferenceString + " preference. " + defaultValue + " will be used as the supplied default instead.", problem);
            }
        }
        return defaultValue;
    }

    public static String getPassiveTestCounterPreference() {
        return passiveTestCounter;
    }

    /**
     * Returns false when the flag was never stored.
     */
    protected static boolean getPendingExportFlagPreference(Context context) {
        return getNATBooleanPreference(context, getPendingExportPreferenceString());
    }

    public static String getPendingExportPreferenceString() {
        return PENDING_EXPORT;
    }

    public static String getResponseTestCounterPreference() {
        return responseTestCounter;
    }

    /**
     * Returns "0.0.0" until setSDKVersionPreference has stored a version.
     */
    protected static String getSDKVersionPreference(Context context) {
        return getNATStringPreference(context, getSDKVersionPreferenceString(), "0.0.0");
    }

    protected static String getSDKVersionPreferenceString() {
        return SDK_VERSION_PREFERENCE;
    }

    public static String getThroughputTestCounterPreference() {
        return throughputTestCounter;
    }

    /**
     * Writes and then reads the value back, so the return value is what the file holds. With a
     * null context the write is skipped and the read gives 0. If the write threw, the previously
     * stored count comes back instead.
     */
    protected static int setErrorCount(Context context, int count) {
        setNATIntPreference(context, errorCount, count);
        return getErrorCount(context);
    }

    /**
     * The outcome of the write is discarded, unlike the setters that return boolean.
     */
    protected static void setKillFlag(Context context, boolean flag) {
        setNATBooleanPreference(context, killSwitchFlag, flag);
    }

    protected static void setLastErrorCountTimer(Context context, long time) {
        setNATLongPreference(context, errorPeriodStartTime, time);
    }

    /**
     * Returns true only when the write completed without an exception.
     */
    protected static boolean setLastExportPreference(Context context, long lastExport) {
        return setNATLongPreference(context, getLastExportTimePreferenceString(), lastExport);
    }

    protected static void setLastLocationServerResponseTestCounter(Context context, int count) {
        setNATIntPreference(context, locationServerResponseTestCounter, count);
    }

    protected static void setLastLocationThroughputTestCounter(Context context, int count) {
        setNATIntPreference(context, locationThroughputTestCounter, count);
    }

    /**
     * Stores a time under the passive counter key, the same key that getLastPassiveTestCounter
     * reads.
     */
    protected static boolean setLastPassiveTestTime(Context context, long time) {
        return setNATLongPreference(context, getPassiveTestCounterPreference(), time);
    }

    protected static boolean setLastResponseTestTime(Context context, long time) {
        return setNATLongPreference(context, getResponseTestCounterPreference(), time);
    }

    protected static boolean setLastThroughputTestTime(Context context, long time) {
        return setNATLongPreference(context, getThroughputTestCounterPreference(), time);
    }

    /**
     * The list is converted to JSON before the try block, and the resulting string is what the
     * getter above parses back.
     */
    protected static boolean setNATArrayListDoubleArrayPreference(Context context, String preferenceString, ArrayList<Double[]> array) {
        boolean saveComplete = false;
        if (context != null) {
            JSONArray jsonArray = new JSONArray(array);
            String jsonVal = jsonArray.toString();
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE).edit();
                editor.putString(preferenceString, jsonVal);
                // commit blocks until the write reaches storage, so the value is on disk before
                // this method returns.
                editor.commit();

                saveComplete = true;

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error setting the " + preferenceString + " Preference with: " + array, problem);
            }

        }
        return saveComplete;
    }

    /**
     * Stores the string list as a JSON array string that getNATArrayListStringPreference can
     * parse.
     */
    protected static boolean setNATArrayListStringPreference(Context context, String preferenceString, ArrayList<String> array) {
        boolean saveComplete = false;
        if (context != null) {
            JSONArray jsonArray = new JSONArray(array);
            String jsonVal = jsonArray.toString();
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE).edit();
                editor.putString(preferenceString, jsonVal);
                editor.commit();

                saveComplete = true;

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error setting the " + preferenceString + " Preference with: " + array, problem);
            }

        }
        return saveComplete;
    }

    /**
     * The return value says the edit ran without throwing; it is not taken from commit's own
     * result. A null context returns false without writing.
     */
    protected static boolean setNATBooleanPreference(Context context, String preferenceString, boolean value) {
        boolean saveComplete = false;
        if (context != null) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE).edit();
                editor.putBoolean(preferenceString, value);
                editor.commit();

                saveComplete = true;

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error setting the " + preferenceString + " Preference with: " + value, problem);
            }

        }
        return saveComplete;
    }

    /**
     * Same pattern as the boolean setter: false for a null context or an exception, true
     * otherwise.
     */
    protected static boolean setNATIntPreference(Context context, String preferenceString, int value) {
        boolean saveComplete = false;
        if (context != null) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE).edit();
                editor.putInt(preferenceString, value);
                editor.commit();

                saveComplete = true;

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error setting the " + preferenceString + " Preference with: " + value, problem);
            }

        }
        return saveComplete;
    }

    /**
     * Used for stored times and counters; returns false with no write when the context is null.
     */
    protected static boolean setNATLongPreference(Context context, String preferenceString, long value) {
        boolean saveComplete = false;
        if (context != null) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE).edit();
                editor.putLong(preferenceString, value);
                editor.commit();

                saveComplete = true;

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error setting the " + preferenceString + " Preference with: " + value, problem);
            }

        }
        return saveComplete;
    }

    /**
     * Stores the string as given; the caller decides what to store.
     */
    protected static boolean setNATStringPreference(Context context, String preferenceString, String stringVal) {
        boolean saveComplete = false;
        if (context != null) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), Context.MODE_PRIVATE).edit();
                editor.putString(preferenceString, stringVal);
                editor.commit();

                saveComplete = true;

            } catch (Exception problem) {
                TNAT_SDK_Logger.e(TAG, "Error setting the " + preferenceString + " Preference with: " + stringVal, problem);
            }

        }
        return saveComplete;
    }

    /**
     * Returns whether the flag write ran without an exception.
     */
    protected static boolean setPendingExportFlagPreference(Context context, boolean pendingExport) {
        return setNATBooleanPreference(context, getPendingExportPreferenceString(), pendingExport);
    }

    /**
     * The outcome of the write is not passed back; read it back through getSDKVersionPreference to
     * check it.
     */
    protected static void setSDKVersionPreference(Context context, String version) {
        setNATStringPreference(context, getSDKVersionPreferenceString(), version);
    }
}
