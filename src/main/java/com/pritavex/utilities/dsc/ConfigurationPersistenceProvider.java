package com.pritavex.utilities.dsc;

/**
 * Stores the configuration's pieces under their tags.
 */
public interface ConfigurationPersistenceProvider {

    void clearAllConfigurationData();

    /**
     * @return the stored piece, or "" when none is stored.
     */
    String getLatestConfiguration(String tag);

    void putLatestConfiguration(String tag, String latestConfiguration);
}
