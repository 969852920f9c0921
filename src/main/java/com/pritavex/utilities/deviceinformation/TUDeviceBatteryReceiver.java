/*
 * Caches battery readings from the system battery broadcast and hands them out as a Bundle.
 * setUpDeviceBatteryReceiver registers one shared static receiver for ACTION_BATTERY_CHANGED, and
 * each delivery updates that receiver's fields and re-announces the level through a local
 * broadcast. getDeviceBattery only reads those cached fields, so until a broadcast has arrived it
 * reports the default error code as the level and the unknown state. removeDeviceBatteryReceiver
 * undoes the registration, and a static flag keeps setup and removal from repeating.
 */
package com.pritavex.utilities.deviceinformation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;

@SuppressWarnings("unused")
public class TUDeviceBatteryReceiver {

    /**
     * The single receiver instance that is registered, unregistered and read by getDeviceBattery;
     * all three must use this same object.
     */
    static BatteryReceiver batteryReceiver = new BatteryReceiver();
    /**
     * Only setUpDeviceBatteryReceiver and removeDeviceBatteryReceiver change this flag, so a
     * second setup call does not register the receiver twice.
     */
    private static boolean isBatteryReceiverAlreadyRegistered = false;
    /**
     * The (double) key who's value is the {@code Percentage} of battery remaining.
     */
    public static final String BATTERY_LEVEL = "BATTERY_LEVEL";
    /**
     * The (long) key who's value is the {@linkplain TUDeviceBatteryState "Battery State"}.
     */
    public static final String BATTERY_STATE = "BATTERY_STATE";

    /**
     * Each field starts at the default error code and keeps the last value read, and an extra
     * missing from an intent also falls back to that code.
     */
    private static class BatteryReceiver extends BroadcastReceiver {
        public static int scale = TUException.getDefaultErrorCode();
        public static int level = TUException.getDefaultErrorCode();
        public static int voltage = TUException.getDefaultErrorCode();
        public static int temp = TUException.getDefaultErrorCode();
        public int status = TUException.getDefaultErrorCode();
        public double batteryPercent = TUException.getDefaultErrorCode();


        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, TUException.getDefaultErrorCode());
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, TUException.getDefaultErrorCode());
            temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, TUException.getDefaultErrorCode());
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, TUException.getDefaultErrorCode());
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, TUException.getDefaultErrorCode());
            // The float cast makes this a fraction rather than a percent, so level 45 with scale
            // 100 gives 0.45.
            batteryPercent = (float) level/scale;
            // Sent through LocalBroadcastManager, so only receivers registered with it in this
            // process for the TUSDKCallbacks action get the new fraction.
            Intent IntentBatt = new Intent();
            IntentBatt.setAction(TUSDKCallbacks.getBatteryLevelChanged_Action());
            IntentBatt.putExtra(TUSDKCallbacks.getBatteryLevelChanged_Extra(), batteryPercent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(IntentBatt);
        }
    }

    /**
    This method gets device's current battery information using a {@link TUDeviceBatteryReceiver}.
    The battery information must be collected using a sticky broadcast receiver on android.

    @param context The android {@link android.content.Context} of the device.
    @return the device's battery information.
    */
    public static Bundle getDeviceBattery(Context context){


        Bundle batteryInformation = new Bundle();
        batteryInformation.putDouble(BATTERY_LEVEL,batteryReceiver.batteryPercent );
        int state = batteryReceiver.status;
        // A missing status, whether no broadcast has arrived yet or the intent had no status
        // extra, is reported the same as the platform's unknown status.
        if(state == TUException.getDefaultErrorCode())
            state = BatteryManager.BATTERY_STATUS_UNKNOWN;
        // Platform status codes are translated to TUDeviceBatteryState values, and a code not
        // listed here is passed through unchanged.
        if(state == BatteryManager.BATTERY_STATUS_UNKNOWN)
            state = TUDeviceBatteryState.TUDeviceBatteryStateUnknown.getValue();
        else if(state == BatteryManager.BATTERY_STATUS_CHARGING)
            state = TUDeviceBatteryState.TUDeviceBatteryStateCharging.getValue();
        else if(state == BatteryManager.BATTERY_STATUS_DISCHARGING)
            state = TUDeviceBatteryState.TUDeviceBatteryStateDischarging.getValue();
        else if(state == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
            state = TUDeviceBatteryState.TUDeviceBatteryStateNotCharging.getValue();
        else if(state == BatteryManager.BATTERY_STATUS_FULL)
            state = TUDeviceBatteryState.TUDeviceBatteryStateFull.getValue();
        batteryInformation.putLong(BATTERY_STATE, state);
        return batteryInformation;
    }

    public static boolean getIsBatterReceiverRegistered(){return isBatteryReceiverAlreadyRegistered;}

    public static void removeDeviceBatteryReceiver(Context context) {
        try {
            if (isBatteryReceiverAlreadyRegistered) {
                // If unregisterReceiver throws, the exception is only printed and the flag stays
                // true.
                context.unregisterReceiver(batteryReceiver);
                isBatteryReceiverAlreadyRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUpDeviceBatteryReceiver(Context context) {
        if (!isBatteryReceiverAlreadyRegistered) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // For this sticky action the platform delivers the current battery intent right after
            // registration, so the cached values fill in without waiting for the battery to
            // change.
            context.registerReceiver(batteryReceiver, intentFilter);
            isBatteryReceiverAlreadyRegistered = true;
        }
    }
}
