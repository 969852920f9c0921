/*
 * Keeps a downloaded configuration, split into top-level JSON sections, in a persistence provider,
 * and refreshes it on demand or on a timer. refreshConfiguration asks the nested fetcher for a
 * body. The fetcher empties that body unless the response headers carry a future expiry, a server
 * time within a day of the device clock, and a signature the security check accepts. A non-empty
 * body is split by top-level key, replaces all stored data and can trigger a local broadcast. The
 * nested tracker keeps last-refresh and expiry times as strings in the same provider, and the
 * timer task refreshes only once that stored expiry has passed.
 */
package com.pritavex.utilities.dsc;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.http.TUHttpResponse;
import com.pritavex.utilities.http.downloader.TUDownloader;
import com.pritavex.utilities.http.downloader.TUDownloaderFactory;
import com.pritavex.utilities.security.TUConversions;
import com.pritavex.utilities.security.TUSecurity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateManagerImpl implements UpdateManager {

    private static final String TAG = "UpdateManagerImpl";

    /**
     * Sent as the credentialVersion query parameter by assembleURL, next to algorithmVersion
     * below.
     */
    private static final int credentialVersion = 0;
    private static final int algorithmVersion = 1;
    protected static final int MAXTHREADS = 2;

    /**
     * Runs the callback variants of the getters, so their callbacks fire on one of these two
     * worker threads rather than on the caller's thread.
     */
    protected final ExecutorService es = Executors.newFixedThreadPool(MAXTHREADS);
    /**
     * The constructor shuts this first pool down, so isAutomaticRefreshActive reports false until
     * startAutomaticRefresh replaces it with a fresh pool.
     */
    private ScheduledExecutorService esTimer = Executors.newScheduledThreadPool(1);
    /**
     * Refresh period in seconds; 0 means startAutomaticRefresh falls back to
     * DEFAULTUPDATEINTERVAL.
     */
    private long UPDATEINTERVAL = 0;
    private final ConfigurationPersistenceProvider cpp;
    private final Context context;
    private final ConfigurationFetcher fetcher;
    private final LocalBroadcastManager broadcastManager;
    private final UpdateManagerMetaTracker updateManagerMetaTracker;

    UpdateManagerImpl(Context context) {
        this.context = context;
        cpp = new CPPSharedPreferences(this.context);
        String deploymentKey = TUConfiguration.getDeploymentKey(context);
        fetcher = new ConfigurationFetcher(deploymentKey, context);
        broadcastManager = LocalBroadcastManager.getInstance(this.context);
        updateManagerMetaTracker = new UpdateManagerMetaTracker(this.cpp);
        // Setting the expiry to epoch 0 makes the first timer tick after startAutomaticRefresh
        // refresh, because any current time is after Date(0).
        updateManagerMetaTracker.resetConfigurationExpiryTime();
        stopAutomaticRefresh();
    }

    /**
     * Every top-level value must itself be a JSON object: {"a":{"x":1},"b":{}} yields a→{"x":1}
     * and b→{}, while {"a":1} makes getJSONObject throw and yields an empty map.
     */
    private Map<String, String> extractTopLevelPieces(String configuration) {

        Map<String, String> result = new HashMap<String, String>();

        if (isInvalidConfig(configuration)) {
            Log.w(TAG, "Unable to download new configuration, result was [" + configuration + "]");
        } else {
            try {
                JSONObject localJO = new JSONObject(configuration);
                Iterator<String> iterator = localJO.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject val = localJO.getJSONObject(key);
                    result.put(key, val.toString());
                }
            } catch (JSONException e) {
                Log.w(TAG, "Problem pulling top-level keys out of raw configuration");
                // Dropping the keys already added means a partly parsed configuration is returned
                // as empty, and refreshConfiguration then keeps the stored data.
                result.clear();
            }
        }
        return result;
    }

    private Intent getRefreshIntent() {
        // Receivers must register with LocalBroadcastManager for this exact action string, and
        // delivery stays inside the app's process.
        Intent result = new Intent("TU: Configuration_Refreshed");
        return result;
    }

    private boolean isInvalidConfig(String configuration) {
        // Rejects null, empty, the not-available message and any text not starting with "{", which
        // covers the empty string downloadConfiguration returns on failure.
        return (configuration == null || configuration.isEmpty() || configuration.startsWith("Deployment Configuration Not Available.") || !configuration.startsWith("{"));
    }

    /**
     * uTimeSeconds is read as the server time in seconds, and the decoded uTimeSecondsSalt text is
     * parsed as the expiry in seconds. If a header is absent, get returns null and the chained
     * get(0) throws; a non-numeric value makes Long.valueOf throw. downloadConfiguration catches
     * both and turns them into an empty body.
     */
    private static TUResponseHeader processHeaders(Map<String, List<String>> responseHeaders) throws UnsupportedEncodingException
    {

        String signature;
        String signature0;
        String signature1;
        String signature2;
        String signature3;
        TUResponseHeader result = new TUResponseHeader();

        String tempValue = responseHeaders.get("uTimeSeconds").get(0);
        if (tempValue != null) {
            result.setHeaderDate(Long.valueOf(responseHeaders.get("uTimeSeconds").get(0)));
        } else {
            result.setHeaderDate(0L);
        }

        String encodedSanitizedSalt = responseHeaders.get("uTimeSecondsSalt").get(0);
        result.setEncodedSanitizedSalt(encodedSanitizedSalt);

        if (encodedSanitizedSalt != null) {
            byte[] saltBytes = TUConversions.decode(encodedSanitizedSalt);
            String expiryString = new String(saltBytes, "UTF-8");
            result.setExpiryDate(Long.valueOf(expiryString));
        } else {
            result.setExpiryDate(0L);
        }

        signature0 = responseHeaders.get("Signature0").get(0);
        signature1 = responseHeaders.get("Signature1").get(0);
        signature2 = responseHeaders.get("Signature2").get(0);
        signature3 = responseHeaders.get("Signature3").get(0);
        if (signature0 != null && signature1 != null && signature2 != null && signature3 != null) {
            // The parts join in order 0 to 3, so "ab", "cd", "ef", "gh" give "abcdefgh"; if any
            // part is null the signature becomes "".
            signature = signature0.concat(signature1.concat(signature2.concat(signature3)));
            result.setSignature(signature);
        } else {
            result.setSignature("");
        }
        return result;
    }

    private void sendRefreshBroadcast() {
        broadcastManager.sendBroadcast(getRefreshIntent());
    }

    @Override
    public long getAutomaticRefreshTime() {
        return UPDATEINTERVAL;
    }

    @Override
    public synchronized String getConfigurationJSON(final String topLevelKey) {
        String result = cpp.getLatestConfiguration(topLevelKey);
        return result;
    }

    @Override
    public synchronized void getConfigurationJSON(final String topLevelKey,
                                                  final UpdateCallback<String> callback) {
        // The read runs on the pool, and any exception, including one from onSuccess itself, is
        // passed to onFailure.
        es.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = getConfigurationJSON(topLevelKey);
                    callback.onSuccess(json);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    @Override
    public synchronized <T> T getConfigurationObject(final String topLevelKey, final Class<T> classOfT) {
        T result = null;
        cpp.getLatestConfiguration(topLevelKey);
        return result;
    }

    @Override
    public synchronized <T> void getConfigurationObject(final String topLevelKey,
                                                        final Class<T> classOfT, final UpdateCallback<T> callback) {
        // Same pattern as the string variant: a pool thread does the read and reports through the
        // callback.
        es.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    T object = getConfigurationObject(topLevelKey, classOfT);
                    callback.onSuccess(object);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    @Override
    public Date getLastRefreshTime() {
        return updateManagerMetaTracker.getLastRefreshTime();
    }

    @Override
    public boolean isAutomaticRefreshActive() {
        // Reflects the current timer pool: it is shut down by the constructor and by
        // stopAutomaticRefresh, and a fresh pool is created by startAutomaticRefresh.
        return !esTimer.isShutdown();
    }

    @Override
    public synchronized void refreshConfiguration(final boolean sendRefreshedBroadcast) {
        String json = fetcher.downloadConfiguration(updateManagerMetaTracker);
        Map<String, String> scrubbedMap = extractTopLevelPieces(json);
        if (!scrubbedMap.isEmpty()) {
            // The fetcher has already written the new expiry into the provider, and the clear
            // below would erase it, so it is read first and written back afterwards.
            Date expiry = updateManagerMetaTracker.getConfigurationExpiryTime();
            cpp.clearAllConfigurationData();
            // The tracker writes its entries into the same provider, so the last-refresh time and
            // the expiry the download recorded are written after the clear.
            updateManagerMetaTracker.updateLastRefreshTime();
            updateManagerMetaTracker.setConfigurationExpiryTime(expiry);
            Set<Entry<String, String>> entries = scrubbedMap.entrySet();
            // Each section is stored under its own key, so {"a":{...},"b":{...}} becomes two
            // entries that getConfigurationJSON("a") and ("b") return.
            for (Entry<String, String> entry : entries) {
                final String topLevelKey = entry.getKey();
                final String configuration = entry.getValue();
                cpp.putLatestConfiguration(topLevelKey, configuration);
            }
            if (sendRefreshedBroadcast) {
                sendRefreshBroadcast();
            }
        } else {
            Log.w(TAG, "Refresh configuration did not replace local, due to no configuration downloaded.");
        }
    }

    @Override
    public void setAutomaticRefreshTime(long customInterval) {
        // The interval is read only when scheduling, so a change takes effect at the next
        // startAutomaticRefresh.
        UPDATEINTERVAL = customInterval;
    }

    @Override
    public synchronized void startAutomaticRefresh() {
        if (!isAutomaticRefreshActive()) {

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // only refresh once the stored configuration expiry time has passed
                    Date now = new Date();
                    Log.e("UpdateManager", "Expiry Time: " + updateManagerMetaTracker.getConfigurationExpiryTime());
                    // If processHeaders threw, the stored expiry is not updated and stays in the
                    // past, so the next tick downloads again. If only the signature or time checks
                    // failed, the new expiry has already been stored, and ticks are skipped until
                    // it passes.
                    if (now.after(updateManagerMetaTracker.getConfigurationExpiryTime())) {
                        refreshConfiguration(true);
                    }
                }
            };
            // A shut-down executor rejects new tasks, so each start needs a new pool.
            esTimer = Executors.newScheduledThreadPool(1);

            long interval;
            // The value is in seconds: 0 gives the default of 3600. The first run comes after one
            // full interval, not immediately, and every run uses the single timer thread.
            if (getAutomaticRefreshTime() != 0) {
                interval = getAutomaticRefreshTime() * 1;
            } else {
                interval = DEFAULTUPDATEINTERVAL * 1;
            }
            esTimer.scheduleAtFixedRate(task, interval, interval, TimeUnit.SECONDS);
        }
    }

    @Override
    public synchronized void stopAutomaticRefresh() {
        if (isAutomaticRefreshActive()) {
            // shutdown lets a run already in progress finish, but by default a scheduled executor
            // cancels periodic tasks on shutdown, so no further ticks run.
            esTimer.shutdown();
        }
    }

    /**
     * One hour in seconds; because it is static and not final, code in this package can change it.
     */
    static long DEFAULTUPDATEINTERVAL = 60 * 60;

    /**
     * Values are milliseconds since the epoch stored as decimal strings in the same provider, so
     * clearAllConfigurationData erases them too. That is why refreshConfiguration rewrites them
     * after clearing.
     */
    private class UpdateManagerMetaTracker {
        private static final String UPDATEMANAGERMETAKEY = "updateManagerMeta";
        private static final String UPDATEMANAGEREXPIRYKEY = "updateManagerExpiry";
        private final ConfigurationPersistenceProvider cpp;

        public UpdateManagerMetaTracker(ConfigurationPersistenceProvider cpp) {
            this.cpp = cpp;
        }

        private Date getConfigurationExpiryTime() {
            String existingEntry = cpp.getLatestConfiguration(UPDATEMANAGEREXPIRYKEY);
            Date result;
            // A missing or empty entry reads as epoch 0, and a non-numeric one makes
            // Long.parseLong throw NumberFormatException.
            if (existingEntry == null || existingEntry.isEmpty()) {
                result = new Date(0L);
            } else {
                long expiryTime = Long.parseLong(existingEntry);
                result = new Date(expiryTime);
            }
            return result;
        }

        private Date getLastRefreshTime() {
            String existingEntry = cpp.getLatestConfiguration(UPDATEMANAGERMETAKEY);
            Date result;
            if (existingEntry == null || existingEntry.isEmpty()) {
                result = new Date(0L);
            } else {
                long millisSinceEpoch = Long.parseLong(existingEntry);
                result = new Date(millisSinceEpoch);
            }
            return result;
        }

        private void resetConfigurationExpiryTime() {
            setConfigurationExpiryTime(new Date(0L));
        }

        private void setConfigurationExpiryTime(Date expiryDate) {
            String expiryTime = Long.toString(expiryDate.getTime());
            cpp.putLatestConfiguration(UPDATEMANAGEREXPIRYKEY, expiryTime);
        }

        private void updateLastRefreshTime() {
            String millisSinceEpoch = Long.toString(System.currentTimeMillis());
            cpp.putLatestConfiguration(UPDATEMANAGERMETAKEY, millisSinceEpoch);
        }
    }

    private static class ConfigurationFetcher {

        private final String deploymentKey;
        private final Context context;
        private final TUDownloader downloader = TUDownloaderFactory.getATuDownloader();
        /**
         * One day in seconds, compared against the server time minus device time, both in seconds.
         */
        private static final int MAX_HEADER_DATE_DIFFERENCE = 86400;

        public ConfigurationFetcher(String deploymentKey, Context context) {
            this.deploymentKey = deploymentKey;
            this.context = context;
        }

        /**
         * Builds base + "?token=" + key + VERSION_NUMBER +
         * "&credentialVersion=0&algorithmVersion=1". If the text is not a valid URL, it returns
         * null.
         */
        private URL assembleURL() {
            TUUpdater updater = TUUpdaterFactory.getATuUpdater(context);
            StringBuilder urlString = new StringBuilder();
            urlString.append(updater.getLatestDSCUrl())
                    .append("?token=")
                    .append(deploymentKey + TUSecurity.VERSION_NUMBER)
                    .append("&credentialVersion=")
                    .append(credentialVersion)
                    .append("&algorithmVersion=")
                    .append(algorithmVersion);
            URL result = null;
            try {
                result = new URL(urlString.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Returns the response body only when every check passes; otherwise it returns "". Either
         * way, it may already have stored a new expiry in the tracker.
         */
        public String downloadConfiguration(UpdateManagerMetaTracker tracker) {

            String json = "";
            String expectedSignature;
            String encodedSanitizedSalt;
            long longExpiryDate;
            long submissionDate;

            try {


                URL url = assembleURL();
                TUHttpResponse response = downloader.downloadAsResponse(url, context);

                json = response.getBodyAsString();

                // Validate Security
                TUResponseHeader header = processHeaders(response.getHeaders());
                longExpiryDate = header.getExpiryDate();
                submissionDate = System.currentTimeMillis() / 1000;
                // The header expiry is in seconds and Date wants milliseconds, so 1700000000
                // becomes 1700000000000. It is stored before the checks below, so a rejected
                // response still moves the expiry.
                tracker.setConfigurationExpiryTime(new Date(longExpiryDate * 1000));

                // An expiry equal to the current second is still accepted. For the delta, with now
                // = 1000000, a header time of 1050000 (difference 50000) passes, and 1090000
                // (difference 90000) fails.
                boolean isExpiredTimestamp = (longExpiryDate < submissionDate);
                boolean isWithinDateDeltaBounds = (Math.abs(submissionDate - header.getHeaderDate()) < MAX_HEADER_DATE_DIFFERENCE);

                if (!isExpiredTimestamp && isWithinDateDeltaBounds) {
                    encodedSanitizedSalt = header.getEncodedSanitizedSalt();
                    expectedSignature = header.getSignature();
                    boolean isValidRequest = TUSecurity.passesSecurityCheck(
                            context,
                            deploymentKey,
                            json,
                            encodedSanitizedSalt,
                            expectedSignature);

                    if (!isValidRequest) {
                        // An empty body makes isInvalidConfig reject it, so the stored
                        // configuration stays as it was.
                        json = "";
                    }

                } else {
                    if (isExpiredTimestamp) {
                        Log.w(TAG, "DSC Download Timestamp Expired");
                    } else if (!isWithinDateDeltaBounds) {
                        Log.w(TAG, "DSC Download Check Delta Timestamp Error");
                    }
                    json = "";
                }
            } catch (Exception e) {
                Log.w(TAG, "DSC Download Check  Error: " + e.getMessage());
                json = "";
            }
            return json;
        }
    }

    /**
     * processHeaders sets all four fields on every path that returns normally. The two Long fields
     * are never null there, so unboxing them in downloadConfiguration cannot fail.
     */
    protected final static class TUResponseHeader {

        public String encodedSanitizedSalt, signature;

        public Long expiryDate, headerDate;

        public String getEncodedSanitizedSalt() {
            return this.encodedSanitizedSalt;
        }

        public Long getExpiryDate() {
            return this.expiryDate;
        }

        public Long getHeaderDate() {
            return this.headerDate;
        }

        public String getSignature() {
            return this.signature;
        }

        public void setEncodedSanitizedSalt(String encodedSanitizedSalt) {
            this.encodedSanitizedSalt = encodedSanitizedSalt;
        }

        public void setExpiryDate(Long expiryDate) {
            this.expiryDate = expiryDate;
        }

        public void setHeaderDate(Long headerDate) {
            this.headerDate = headerDate;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

    }
}
