package com.pritavex.nat.applicationperformance;

/**
 * <p>
 * <b>TAPContentStatus</b> defines the enumeration for the content status.
 * </p>
 */
public enum TAPContentStatus {
    /**
     * These numbers are written to the content status column through getValue(), so existing
     * constants must keep their values.
     */
    Completed(0),
    Failed(1),
    Cancelled(2),
    TimedOut(3);

    private int value = -1;

    private TAPContentStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
