package com.pritavex.utilities;

/**
 * Names of the library's local broadcasts (LocalBroadcastManager) and of their extras. Each
 * name is distinct, so that a receiver only ever sees its own broadcast and reads its own extra.
 */
public final class TUSDKCallbacks {

    private TUSDKCallbacks() {
    }

    public static String getActivityChangedAction() {
        return "TU: ACTIVITY_CHANGED";
    }

    public static String getActivityChangedActivityExtra() {
        return "TU: ACTIVITY_CHANGED_ACTIVITY";
    }

    public static String getActivityChangedConfidenceExtra() {
        return "TU: ACTIVITY_CHANGED_CONFIDENCE";
    }

    public static String getActivityConnectedAction() {
        return "TU: ACTIVITY_SERVICE_CONNECTED";
    }

    public static String getBatteryLevelChanged_Action() {
        return "TU: BATTERY_LEVEL_CHANGED";
    }

    public static String getBatteryLevelChanged_Extra() {
        return "TU: BATTERY_LEVEL";
    }

    public static String getConnectivityChanged_Action() {
        return "TU: CONNECTIVITY_CHANGED";
    }

    public static String getConnectivityChangedType_Extra() {
        return "TU: CONNECTIVITY_CHANGED_TYPE";
    }

    public static String getConnectivityChangedTime_Extra() {
        return "TU: CONNECTIVITY_CHANGED_TIME";
    }

    public static String getDKValidationCompleteAction() {
        return "TU: DK_VALIDATION_COMPLETE";
    }

    public static String getDKValidationSuccessExtra() {
        return "TU: DK_VALIDATION_RESULT";
    }

    public static String getDeploymentKeyReceivedAction() {
        return "TU: DEPLOYMENT_KEY_RECEIVED";
    }

    public static String getDeploymentKeyReceivedSuccessExtra() {
        return "TU: DEPLOYMENT_KEY_RESULT";
    }

    public static String getExportComplete_Action() {
        return "TU: EXPORT_COMPLETE";
    }

    public static String getExportCompleteSuccess_Extra() {
        return "TU: EXPORT_SUCCESS";
    }

    public static String getExportFromStart_Extra() {
        return "TU: EXPORT_FROM_START";
    }

    public static String getLocationChangedAction() {
        return "TU: LOCATION_CHANGED";
    }

    public static String getLocationChangedExtra() {
        return "TU: LOCATION";
    }

    public static String getLocationServiceConnected() {
        return "TU: LOCATION_SERVICE_CONNECTED";
    }

    public static String getMaximumDBFileSizeLimitExceeded_Action() {
        return "TU: DB_FILE_SIZE_LIMIT_EXCEEDED";
    }

    public static String getMaximumDBFileSizeLimitExceeded_Extra() {
        return "TU: DB_FILE_SIZE_HARD_LIMIT";
    }

    public static String getPublicIpAddress_Action() {
        return "TU: PUBLIC_IP_ADDRESS";
    }

    public static String getPublicIpAddress_Extra() {
        return "TU: PUBLIC_IP_ADDRESS_FOUND";
    }

    public static String getPopulator_RequestID_Extra() {
        return "TU: POPULATOR_REQUEST_ID";
    }

    public static String getScreenStateChangeAction() {
        return "TU: SCREEN_STATE_CHANGED";
    }

    public static String getScreenTurnedOnExtra() {
        return "TU: SCREEN_TURNED_ON";
    }
}
