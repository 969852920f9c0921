package com.pritavex.utilities.deviceinformation;

/**
 * The battery's charging state, as stored with each measurement.
 */
public enum TUDeviceBatteryState {
    TUDeviceBatteryStateUnknown(0),
    TUDeviceBatteryStateCharging(1),
    TUDeviceBatteryStateDischarging(2),
    TUDeviceBatteryStateNotCharging(3),
    TUDeviceBatteryStateFull(4);

    private final int value;

    TUDeviceBatteryState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
