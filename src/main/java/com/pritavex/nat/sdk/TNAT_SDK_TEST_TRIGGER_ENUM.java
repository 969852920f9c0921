/*
 * Lists what started a QoS test, each constant paired with a fixed int code, and maps codes back
 * to constants through a SparseArray. The static block runs once at class initialization, after
 * all constants exist. It throws a RuntimeException if two constants share a code, which stops the
 * enum from loading.
 */
package com.pritavex.nat.sdk;

import android.util.SparseArray;

enum TNAT_SDK_TEST_TRIGGER_ENUM {
    OnStart(0), ConnectionChange(1), LocationChange(2), BackgroundFetch(3), OnStop(4), OnEnteringForeground(5), OnEnteringBackground(
            6), OnManualRequest(7), OnExport(8), OnServerResponseTimer(9), OnThroughputTimer(10);

    private static final SparseArray<TNAT_SDK_TEST_TRIGGER_ENUM> repToEnum;

    /**
     * Get the trigger for its integer representation.
     *
     * @param testTrigger the test trigger
     *
     * @return the trigger from int, or null if none matches
     */
    public static TNAT_SDK_TEST_TRIGGER_ENUM getTriggerFromInt(int testTrigger) {
        // Returns null for a code with no constant, for example 11 or -1.
        return repToEnum.get(testTrigger);
    }

    static {
        TNAT_SDK_TEST_TRIGGER_ENUM[] alltypes = TNAT_SDK_TEST_TRIGGER_ENUM.values();
        repToEnum = new SparseArray<TNAT_SDK_TEST_TRIGGER_ENUM>(alltypes.length);
        for (TNAT_SDK_TEST_TRIGGER_ENUM t : alltypes) {
            // Detects a reused code before storing, so adding a constant with an existing number
            // fails at load time instead of overwriting.
            if (repToEnum.get(t.getValue()) != null) {
                throw new RuntimeException(
                        "Duplicate representation number " + t.getValue() + " for " + t.name() + ", already assigned to " + repToEnum
                                .get(t.getValue()).name());
            }
            repToEnum.put(t.getValue(), t);
        }
    }

    private final int value;

    private TNAT_SDK_TEST_TRIGGER_ENUM(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
