/*
 * Gives each connectivity state a fixed integer code, used as the broadcast extra value, and looks
 * states up from that code through a table built once at class load.
 */
package com.pritavex.utilities.connection;

import android.util.SparseArray;

public enum TUConnectivityState {
        None(-1),
        Wifi(0),
        WifiRoaming(1),
        Mobile(2),
        MobileRoaming(3),
        Unknown(-2);

        private final int repNumber;
        private TUConnectivityState(int repNumber) {
            this.repNumber = repNumber;
        }
        public int getRepNumber() {
            return this.repNumber;
        }

        private static final SparseArray<TUConnectivityState> repToEnum;

        static {
            TUConnectivityState[] values = TUConnectivityState.values();
            repToEnum = new SparseArray<TUConnectivityState>(values.length);

            // Each code must be distinct; a repeat throws while the enum initializes, so the class
            // itself fails to load.
            for (TUConnectivityState e : values) {
                if (repToEnum.get(e.repNumber) != null) {
                    throw new RuntimeException ("Duplicate representation number " + e.repNumber + " for " + e.name() +
                            ", already assigned to " + repToEnum.get(e.repNumber).name());
                }
                repToEnum.put(e.repNumber, e);
            }
        }

        /**
         * Returns null for a code no state has, such as 5.
         */
        public static TUConnectivityState fromRepNumber(int rep) {
            return repToEnum.get(rep);
        }
    }
