package com.pritavex.utilities.connection;

import android.util.SparseArray;

/**
 * Representation numbers equal the TelephonyManager NETWORK_TYPE constants, so values from
 * getCellularConnectionType map directly through fromRepNumber.
 */
public enum TUConnectionTechnology {
    UNKNOWN(0), GPRS(1), EDGE(2), UMTS(3), CDMA(4), EVDO0(5), EVDOA(6), XRTT(7), HSDPA(8), HSUPA(9), HSPA(10), IDEN(
            11), EVDOB(12), LTE(13), EHRPD(14), HSPAP(15);

    private final int repNumber;

    private TUConnectionTechnology(int repNumber) {
        this.repNumber = repNumber;
    }

    /**
     * Returns the TUConnectionTechnology corresponding to the given representation number. Returns null if the given
     * representation number does not match a TUConnectionTechnology.
     * 
     * @param repNumber the representation number to look for
     * @return the corresponding TUConnectionTechnology or null
     */
    public static TUConnectionTechnology fromRepNumber(int repNumber) {
        // An unknown number returns null, which is SparseArray's default for a missing key.
        return repToEnum.get(repNumber);
    }

    /**
     * Gets the representation number of this TUConnectionTechnology.
     * 
     * @return the representation number
     */
    public int getRepNumber() {
        return repNumber;
    }

    private static final SparseArray<TUConnectionTechnology> repToEnum;


    static {
        // This runs after all constants are built. A duplicate representation number fails class
        // initialization, so each new constant needs a unique number.
        TUConnectionTechnology[] enums = TUConnectionTechnology.values();
        repToEnum = new SparseArray<TUConnectionTechnology>(enums.length);

        for (TUConnectionTechnology tech : enums) {
            if (repToEnum.get(tech.repNumber) != null) {
                throw new RuntimeException("Duplicate representation number " + tech.repNumber + " for " + tech.name()
                        + ", already assigned to " + repToEnum.get(tech.repNumber).name());
            }

            repToEnum.put(tech.repNumber, tech);
        }
    }
}
