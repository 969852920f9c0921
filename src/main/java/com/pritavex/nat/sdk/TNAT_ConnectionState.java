package com.pritavex.nat.sdk;

import android.util.SparseArray;

/**
 * <p>
 * <b>TNAT_ConnectionState</b> contains the different types of connection State.
 * </p>
 */
public enum TNAT_ConnectionState {
    None(-1),
    Wifi(0),
    WifiRoaming(1),
    Mobile(2),
    MobileRoaming(3),
    Unknown(-2);

    /**
     * Maps representation numbers back to constants, including the negative values used by None
     * and Unknown.
     */
    private static final SparseArray<TNAT_ConnectionState> repToEnum = new SparseArray<TNAT_ConnectionState>(values().length);

    static {
        TNAT_ConnectionState[] values = values();
        for (TNAT_ConnectionState enumVal : values) {
            // Two constants sharing a number would leave only one in the map, so class
            // initialization fails instead of silently losing a state.
            if (repToEnum.get(enumVal.getRepNumber()) != null) {
                throw new RuntimeException("Duplicate representation number " + enumVal.getRepNumber()
                        + " for " + enumVal.name() + ", already assigned to "
                        + repToEnum.get(enumVal.getRepNumber()).name());
            }
            repToEnum.put(enumVal.getRepNumber(), enumVal);
        }
    }

    private final int repNumber;

    TNAT_ConnectionState(int repNumber) {
        this.repNumber = repNumber;
    }

    /**
     * Returns null for a number that no constant uses.
     */
    public static TNAT_ConnectionState fromRepNumber(int value) {
        return repToEnum.get(value);
    }

    public int getRepNumber() {
        return repNumber;
    }
}
