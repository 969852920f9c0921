package com.pritavex.utilities.dsc;

/**
 * The latest values of the "tut" piece of the configuration, or their defaults.
 */
public interface TUUpdater {

    boolean getLatestCheckIPFlag();

    boolean getLatestIdReporting();

    String getLatestExportLogServerUrl();

    String getLatestCheckIPUrl();

    String getLatestRegistrationUrl();

    String getLatestLogDefaultLoggingUrl();

    String getLatestPopulatorUrl();

    String getLatestPushServerBaseUrl();

    String getLatestDSCUrl();

    String getLatestDeploymentCheckUrl();

    boolean getLatestOnConnectionChangeReporting();

    String getLatestConnectionChangeReportingUrl();

    boolean getLatestEnablePopulator();

    boolean getLatestUseUDPFlag();

    int getLatestUDPPort();

    String getLatestUDPHost();

    boolean getLatestEnablePushNotifications();

    long getMobileMonthlyQuota();
}
