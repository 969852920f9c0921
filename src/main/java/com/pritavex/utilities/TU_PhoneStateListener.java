package com.pritavex.utilities;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Keeps the latest cellular signal strength that the telephony service reports.
 */
public class TU_PhoneStateListener extends PhoneStateListener {

    private static TelephonyManager telephonyManager = null;
    private static SignalStrength cellularSignalStrength = null;

    public static void enableTelephonyManager(Context context) {
        if (context != null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public static TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * @return the latest strength, or null before the first report.
     */
    public static SignalStrength getCellularSignalStrength() {
        return cellularSignalStrength;
    }

    /**
     * Listens for signal strength reports; enableTelephonyManager must have run.
     */
    @SuppressWarnings("deprecation")
    public void startUpTelephoneManager() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        cellularSignalStrength = signalStrength;
    }
}
