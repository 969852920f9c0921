/*
 * Checks, under Robolectric, that the device id comes from the wifi MAC address reported by the
 * shadowed WifiManager: the first 16 characters of TUEncryption's hash of that address. The id
 * must change when the MAC changes, and must become a fixed string once the build product is set
 * to sdk_x86.
 */
package com.pritavex.utilities.deviceinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pritavex.utilities.TUEncryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TUDeviceInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a new WifiInfo carrying this MAC as the connection info, so the next getDeviceId
     * call reads it.
     */
    private void wifiMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void theDeviceIdIsTheHashedWifiMacCutTo16CharactersAndFixedOnEmulators() {
        wifiMac("aa:bb:cc:dd:ee:ff");
        String id = TUDeviceInfo.getDeviceId(app);
        assertEquals(TUEncryption.hashAString("aa:bb:cc:dd:ee:ff").substring(0, 16), id);
        // Only the last byte changes here, and the id must still differ, so the first result is
        // not reused.
        wifiMac("aa:bb:cc:dd:ee:00");
        assertNotEquals(id, TUDeviceInfo.getDeviceId(app));

        ShadowBuild.setProduct("sdk_x86");
        assertEquals("ANDROID_TEST_DEVICE", TUDeviceInfo.getDeviceId(app));
    }
}
