package com.pritavex.utilities.dsc;

import java.util.Date;

/**
 * Keeps the dynamic configuration: downloads it, stores its top-level pieces and refreshes them
 * on a timer.
 */
public interface UpdateManager {

    long getAutomaticRefreshTime();

    String getConfigurationJSON(String topLevelKey);

    void getConfigurationJSON(String topLevelKey, UpdateCallback<String> callback);

    <T> T getConfigurationObject(String topLevelKey, Class<T> classOfT);

    <T> void getConfigurationObject(String topLevelKey, Class<T> classOfT, UpdateCallback<T> callback);

    Date getLastRefreshTime();

    boolean isAutomaticRefreshActive();

    void refreshConfiguration(boolean sendRefreshedBroadcast);

    /**
     * @param customInterval seconds between refreshes; 0 selects the default.
     */
    void setAutomaticRefreshTime(long customInterval);

    void startAutomaticRefresh();

    void stopAutomaticRefresh();
}
