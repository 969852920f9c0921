package com.pritavex.nat.applicationperformance;

/**
 * <p>
 * <b>TAPTransferType</b> defines the enumeration for the transfer type.
 * </p>
 */
public enum TAPTransferType {
    /**
     * These numbers are written to the transfer type column through getValue(), so existing
     * constants must keep their values.
     */
    Download(0),
    Upload(1),
    Streaming(2);

    private int value = -1;

    private TAPTransferType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
