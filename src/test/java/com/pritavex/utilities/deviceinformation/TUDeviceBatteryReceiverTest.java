/*
 * Checks TUDeviceBatteryReceiver: the level is stored as level divided by scale together with a
 * charging state, and each change is rebroadcast locally with that fraction. Before any battery
 * broadcast the state reads Unknown, and after the receiver is removed the stored values stop
 * changing.
 */
package com.pritavex.utilities.deviceinformation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUSDKCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TUDeviceBatteryReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The scale is fixed at 200, so a level of 114 gives 0.57 and 200 gives 1.0.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void theBatteryLevelIsAFractionWithItsStateAndIsBroadcastLocally() {
        // Records the fraction carried by each local broadcast; -1 would mean the extra was
        // missing.
        List<Double> levels = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                levels.add(intent.getDoubleExtra(TUSDKCallbacks.getBatteryLevelChanged_Extra(), -1));
            }
        }, new IntentFilter(TUSDKCallbacks.getBatteryLevelChanged_Action()));
        Bundle before = TUDeviceBatteryReceiver.getDeviceBattery(app);
        // Before the receiver has received anything, the state reads Unknown.
        assertEquals(TUDeviceBatteryState.TUDeviceBatteryStateUnknown.getValue(), before.getLong(TUDeviceBatteryReceiver.BATTERY_STATE));

        // The sticky battery broadcast reaches the receiver when it registers.
        app.sendStickyBroadcast(battery(114, BatteryManager.BATTERY_STATUS_CHARGING));
        // The sticky intent is sent before registering so that registration delivers it.
        TUDeviceBatteryReceiver.setUpDeviceBatteryReceiver(app);
        // Delivers the queued battery broadcast on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle charging = TUDeviceBatteryReceiver.getDeviceBattery(app);
        // 114 / 200 = 0.57, and CHARGING maps to the Charging state.
        assertEquals(0.57, charging.getDouble(TUDeviceBatteryReceiver.BATTERY_LEVEL), 1e-6);
        assertEquals(TUDeviceBatteryState.TUDeviceBatteryStateCharging.getValue(), charging.getLong(TUDeviceBatteryReceiver.BATTERY_STATE));

        app.sendBroadcast(battery(200, BatteryManager.BATTERY_STATUS_FULL));
        shadowOf(Looper.getMainLooper()).idle();
        Bundle full = TUDeviceBatteryReceiver.getDeviceBattery(app);
        assertEquals(1.0, full.getDouble(TUDeviceBatteryReceiver.BATTERY_LEVEL), 1e-6);
        assertEquals(TUDeviceBatteryState.TUDeviceBatteryStateFull.getValue(), full.getLong(TUDeviceBatteryReceiver.BATTERY_STATE));
        // There are two local broadcasts, one from the sticky intent and one from this change; the
        // second carries 1.0.
        assertEquals(2, levels.size());
        assertEquals(1.0, levels.get(1), 1e-6);

        TUDeviceBatteryReceiver.removeDeviceBatteryReceiver(app);
        app.sendBroadcast(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        // After removal, the discharging change to 20 / 200 = 0.1 never arrives, so the reading
        // stays at 1.0.
        assertEquals(1.0, TUDeviceBatteryReceiver.getDeviceBattery(app).getDouble(TUDeviceBatteryReceiver.BATTERY_LEVEL), 1e-6);
    }
}
