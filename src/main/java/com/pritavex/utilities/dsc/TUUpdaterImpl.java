/*
 * Resolves each runtime setting from a JSON object stored under the "tut" tag of the
 * shared-preferences store, and falls back to a built-in default when the stored value is absent
 * or unreadable. Each public getter calls one of four typed private readers, and these re-read and
 * re-parse the stored string on every call, so the next call sees a newly written value without
 * any caching. The readers mark "no value" with null for booleans, an empty string for strings and
 * Integer.MIN_VALUE for numbers, and the getters map those markers to the constants below. The
 * config lookup URL is the one setting that never consults the store.
 */
package com.pritavex.utilities.dsc;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TUUpdaterImpl implements TUUpdater {

    private final static String TAG = "TUUpdaterImpl";

    //Default values, to be used when no data is available
    static final boolean DEFAULTCHECKIPFLAG = false;
    static final String DEFAULTCHECKIPURL = "https://util.sdkvendor.example/checkip.php";
    static final String DEFAULTEXPORTSERVERURLUrl = "https://upload.sdkvendor.example/upload.php";
    static final String DEFAULTREGISTRATIONURL = "https://token-cdn.sdkvendor.example/register.php";
    static final String DEFAULTLOGGINGURL = "https://upload.sdkvendor.example/upload.php";
    static final String DEFAULTPOPULATORURL = "https://augment.sdkvendor.example/rest/augment/";
    static final String DEFAULTPUSHBASEURL = "https://config-cdn.sdkvendor.example/";
    static final String DEFAULTCONFIGLOOKUPURL = "https://config-cdn.sdkvendor.example/tutelaconfig/configlookup";
    static final String DEFAULTDEPLOYMNETKEYCHECKURL = "https://token-cdn.sdkvendor.example/tokenCheck.php";
    static final String DEFAULTCONNECTIONREPORTINGURL = "https://report-api.sdkvendor.example/prod/report";
    static final boolean DEFAULTENABLEPOPULATOR = false;
    static final boolean DEFAULTUSEUDPPORTFOREXPORT = false;
    static final int DEFAULTEXPORTUDPPORT = 60606;
    private static final String DEFAULTEXPORTUDPHOST = "";
    static final boolean DEFAULTENABLECONNECTIONREPORTING = true;
    static final boolean DEFAULTENABLEIDREPORTING = false;
    static final boolean DEFAULTENABLEPUSHNOTIFICATIONS = false;
    /**
     * Instance field rather than static, and returned only when the stored quota is missing or
     * unreadable.
     */
    private final long DEFAULTMONTHLYQUOTA = 3000000000L;

    /**
     * Built in the constructor, so every reader here goes through the same
     * SharedPreferences-backed store.
     */
    private final ConfigurationPersistenceProvider cpp;
    Context context;

    public TUUpdaterImpl(Context context) {
        this.context = context;
        this.cpp = new CPPSharedPreferences(context); //Used to query most recent configuration
    }

    /**
     * Returns a Boolean object, not a primitive, so null can mean "tag absent, store empty or JSON
     * invalid" and each caller substitutes its own default.
     */
    private Boolean getLatestConfigurationBooleanWithKey(String tag) {
        String configurationString = cpp.getLatestConfiguration("tut"); //this key is the top level key for our JSON config
        Boolean booleanFromString = null;
        try {
            if (configurationString != null && !configurationString.isEmpty()) {
                JSONObject configurationJSONObject = new JSONObject(configurationString); //raw configuration string
                // The has check keeps a missing tag from throwing, but a present value that is not
                // a boolean still makes getBoolean throw, which the catch turns into null.
                if (configurationJSONObject.has(tag))
                    booleanFromString = configurationJSONObject.getBoolean(tag);
            }
        } catch (JSONException e) {
            //DSC threw a JSON exception, lets write this to the logs
            Log.w(TAG, "Problem pulling latest configuration boolean out of raw configuration");
            e.printStackTrace();
        }
        return booleanFromString;
    }

    /**
     * Unlike the other readers, this one does not print the stack trace, because a missing or
     * empty field is an expected case here.
     */
    private String getLatestConfigurationStringWithKey(String tag) {
        String configurationString = cpp.getLatestConfiguration("tut"); //this key is the top level key for our JSON config
        // Starting from an empty string makes both a missing tag and a parse failure look the same
        // to callers, which test isEmpty to choose a default.
        String stringFromConfig = "";
        try {
            if (configurationString != null && !configurationString.isEmpty()) {
                JSONObject configurationJSONObject = new JSONObject(configurationString); //raw configuration string
                if (configurationJSONObject.has(tag))
                    stringFromConfig = configurationJSONObject.getString(tag);
            }
        } catch (JSONException e) {
            //DSC threw a JSON exception, lets write this to the logs
            Log.w(TAG, "Problem pulling latest configuration string out of raw configuration, likely caused by no input for this field in the DSC.");
        }
        return stringFromConfig;
    }

    /**
     * Integer.MIN_VALUE is the "no value" marker, so a stored value equal to it also falls back to
     * the default port.
     */
    private int getLatestConfigurationIntWithKey(String tag) {
        String configurationString = cpp.getLatestConfiguration("tut"); //this key is the top level key for our JSON config
        int intFromConfig = Integer.MIN_VALUE;
        try {
            if (configurationString != null && !configurationString.isEmpty()) {
                JSONObject configurationJSONObject = new JSONObject(configurationString); //raw configuration string
                if (configurationJSONObject.has(tag))
                    intFromConfig = configurationJSONObject.getInt(tag);
            }
        } catch (JSONException e) {
            //DSC threw a JSON exception, lets write this to the logs
            Log.w(TAG, "Problem pulling latest configuration int out of raw configuration");
            e.printStackTrace();
        }
        return intFromConfig;
    }

    /**
     * Uses an int-range marker for a long result, so only a stored -2147483648 collides with "no
     * value". Larger values, such as 5000000000, come back unchanged.
     */
    private long getLatestConfigurationLongWithKey(String tag) {
        String configurationString = cpp.getLatestConfiguration("tut"); //this key is the top level key for our JSON config
        // The marker widens to the long -2147483648, which getMobileMonthlyQuota compares against.
        long longFromConfig = Integer.MIN_VALUE;
        try {
            if (configurationString != null && !configurationString.isEmpty()) {
                JSONObject configurationJSONObject = new JSONObject(configurationString); //raw configuration string
                if (configurationJSONObject.has(tag))
                    longFromConfig = configurationJSONObject.getLong(tag);
            }
        } catch (JSONException e) {
            //DSC threw a JSON exception, lets write this to the logs
            Log.w(TAG, "Problem pulling latest configuration long out of raw configuration");
            e.printStackTrace();
        }
        return longFromConfig;
    }

    @Override
    public boolean getLatestCheckIPFlag() {
        // Absent, non-boolean or unparsable values all arrive as null here, so any of them gives
        // false.
        Boolean checkResult = getLatestConfigurationBooleanWithKey("tutCheckIP");
        if (checkResult == null)
            return DEFAULTCHECKIPFLAG;
        else
            return checkResult;
    }

    @Override
    public boolean getLatestIdReporting() {
        Boolean checkResult = getLatestConfigurationBooleanWithKey("tutIdReporting");
        if (checkResult == null)
            return DEFAULTENABLEIDREPORTING;
        else
            return checkResult;
    }

    @Override
    public String getLatestExportLogServerUrl() {
        String url = getLatestConfigurationStringWithKey("tutExportLogServerUrl");
        // The null test is defensive, because the string reader returns an empty string rather
        // than null when nothing is found.
        if (url == null || url.isEmpty()) {
            url = DEFAULTEXPORTSERVERURLUrl; // set a standard any way if returned null.
        }
        return url;
    }

    @Override
    public String getLatestCheckIPUrl() {
        String url = getLatestConfigurationStringWithKey("tutCheckIPUrl");
        if (url == null || url.isEmpty())
            return DEFAULTCHECKIPURL;
        return url;
    }

    @Override
    public String getLatestRegistrationUrl() {
        String url = getLatestConfigurationStringWithKey("tutRegistrationUrl");
        if (url == null || url.isEmpty())
            return DEFAULTREGISTRATIONURL;
        return url;
    }

    @Override
    public String getLatestLogDefaultLoggingUrl() {
        String url = getLatestConfigurationStringWithKey("tutLogDefaultLoggingUrl");
        if (url == null || url.isEmpty())
            return DEFAULTLOGGINGURL;
        return url;
    }


    @Override
    public String getLatestPopulatorUrl() {
        String url = getLatestConfigurationStringWithKey("tutPopulatorUrl");
        if (url == null || url.isEmpty())
            return DEFAULTPOPULATORURL;
        return url;
    }

    @Override
    public String getLatestPushServerBaseUrl() {
        String url = getLatestConfigurationStringWithKey("tutPushServerBaseUrl");
        if (url == null || url.isEmpty())
            return DEFAULTPUSHBASEURL;
        return url;
    }

    @Override
    public String getLatestDSCUrl() {
        // Fixed constant; a "tutConfigLookupUrl"-style entry in the stored JSON would have no
        // effect here.
        return DEFAULTCONFIGLOOKUPURL;
    }

    @Override
    public String getLatestDeploymentCheckUrl() {
        String url = getLatestConfigurationStringWithKey("tutDeploymentCheckUrl");
        if (url == null || url.isEmpty())
            return DEFAULTDEPLOYMNETKEYCHECKURL;
        return url;
    }

    @Override
    public boolean getLatestOnConnectionChangeReporting() {
        // This is the only boolean whose default is true, so reporting stays on unless the stored
        // config sets it to false.
        Boolean checkResult = getLatestConfigurationBooleanWithKey("tutOnConnectionChangeReporting");
        if (checkResult == null)
            return DEFAULTENABLECONNECTIONREPORTING;
        else
            return checkResult;
    }

    @Override
    public String getLatestConnectionChangeReportingUrl() {
        String url = getLatestConfigurationStringWithKey("tutConnectionChangeReportingUrl");
        if (url == null || url.isEmpty())
            return DEFAULTCONNECTIONREPORTINGURL;
        return url;
    }

    @Override
    public boolean getLatestEnablePopulator() {
        Boolean checkResult = getLatestConfigurationBooleanWithKey("tutEnablePopulator");
        if (checkResult == null)
            return DEFAULTENABLEPOPULATOR;
        else return checkResult;
    }

    @Override
    public boolean getLatestUseUDPFlag() {
        Boolean checkResult = getLatestConfigurationBooleanWithKey("tutUseUDPForExport");
        if (checkResult == null)
            return DEFAULTUSEUDPPORTFOREXPORT;
        else
            return checkResult;
    }

    @Override
    public int getLatestUDPPort() {
        // For example, a stored {"tutExportLogUDPServerPort":7000} gives 7000. A missing key or a
        // non-numeric value leaves the marker, and the method returns 60606.
        int checkResult = getLatestConfigurationIntWithKey("tutExportLogUDPServerPort");
        if (checkResult == Integer.MIN_VALUE)
            return DEFAULTEXPORTUDPPORT;
        else
            return checkResult;
    }


    @Override
    public String getLatestUDPHost() {
        String checkResult = getLatestConfigurationStringWithKey("tutExportLogUDPServerHost");
        // No null check is needed, because the string reader starts from an empty string and so
        // never returns null.
        if (checkResult.isEmpty())
            return DEFAULTEXPORTUDPHOST;
        else
            return checkResult;
    }

    @Override
    public boolean getLatestEnablePushNotifications() {
        Boolean checkResult = getLatestConfigurationBooleanWithKey("tutEnablePushNotifications");
        if (checkResult == null)
            return DEFAULTENABLEPUSHNOTIFICATIONS;
        else
            return checkResult;
    }

    @Override
    public long getMobileMonthlyQuota() {
        // If "tutMonthlyCellularQuota" is missing or not numeric, the reader returns -2147483648
        // and the default quota is used. A stored 0 is returned as 0.
        long checkResult = getLatestConfigurationLongWithKey("tutMonthlyCellularQuota");

        if (checkResult == Integer.MIN_VALUE)
            return DEFAULTMONTHLYQUOTA;
        else
            return checkResult;
    }
}
