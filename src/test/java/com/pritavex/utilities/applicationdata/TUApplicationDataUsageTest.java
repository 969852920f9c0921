/*
 * Checks the per-app traffic list built from the TrafficStats uid counters. A first scan only
 * records baselines; later scans report each app's upload and download since that baseline,
 * busiest first, leaving out apps whose counters did not move, and capped at a limit. A shadow
 * lets the test set each uid's counters, and packages are installed into Robolectric's package
 * manager with chosen uids. A second test checks the version string of the host application
 * object.
 */
package com.pritavex.utilities.applicationdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TUApplicationDataUsageTest.UidTraffic.class)
public class TUApplicationDataUsageTest {

    /** Robolectric's TrafficStats with per-uid counters the test sets (the stock shadow has none). */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Keyed by uid, with each value holding {tx, rx}; a uid that was never set reads 0 for
         * both.
         */
        static final Map<Integer, long[]> bytes = new HashMap<>();

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Index 0 is upload (tx) and index 1 is download (rx), matching the argument order of
            // traffic(uid, tx, rx).
            return bytes.getOrDefault(uid, new long[2])[0];
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return bytes.getOrDefault(uid, new long[2])[1];
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void traffic(int uid, long tx, long rx) {
        UidTraffic.bytes.put(uid, new long[] {tx, rx});
    }

    @Test
    public void rowsAreDeltasSinceTheBaselineBusiestFirstWithoutIdleAppsUpToTheLimit() {
        // Twelve apps with uids 10001 to 10012, each starting at 1000 bytes sent and 5000
        // received.
        for (int i = 1; i <= 12; i++) {
            install("app.n" + i, 10000 + i);
            traffic(10000 + i, 1000, 5000);
        }
        // The first scan records the baselines: no traffic yet.
        assertTrue(TUApplicationDataUsage.getProcessedApplicationDataUsageList(app, -1).isEmpty());

        // App i gains i bytes up and 100 * i down; app 12 stays at its baseline, so it is idle and
        // left out.
        for (int i = 1; i <= 11; i++) {
            traffic(10000 + i, 1000 + i, 5000 + 100 * i);
        }
        traffic(10012, 1000, 5000);
        // Eleven apps moved, but -1 yields ten rows. app.n11 comes first with 11 up and 1100 down,
        // app.n2 is tenth, and app.n1 is cut.
        List<TUApplicationObject> top = TUApplicationDataUsage.getProcessedApplicationDataUsageList(app, -1);
        assertEquals(10, top.size());
        assertEquals("app.n11", top.get(0).getPackageName());
        assertEquals(11, top.get(0).getUploadBytesDelta());
        assertEquals(1100, top.get(0).getDownloadBytesDelta());
        assertEquals("app.n2", top.get(9).getPackageName());

        // A limit of 3 keeps app.n11, app.n10 and app.n9.
        List<TUApplicationObject> three = TUApplicationDataUsage.getProcessedApplicationDataUsageList(app, 3);
        assertEquals(3, three.size());
        assertEquals("app.n9", three.get(2).getPackageName());
        // Deltas stay measured from the first baseline; a counter below it (a reset) starts again.
        traffic(10011, 0, 6500);
        // With limit 50, all eleven moving apps appear. App 11's upload of 0 is below its 1000
        // baseline and counts as 0, while its download of 6500 - 5000 = 1500 still ranks it first.
        top = TUApplicationDataUsage.getProcessedApplicationDataUsageList(app, 50);
        assertEquals(11, top.size());
        assertEquals(0, top.get(0).getUploadBytesDelta());
        assertEquals(1500, top.get(0).getDownloadBytesDelta());

        // After the reset, the next scan records baselines again, so it returns nothing.
        TUApplicationDataUsage.resetActivityTracking();
        assertTrue(TUApplicationDataUsage.getProcessedApplicationDataUsageList(app, -1).isEmpty());
    }

    @Test
    public void theHostApplicationObjectCarriesTheAppsVersion() {
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.versionName = "2.1";
        own.versionCode = 45;
        // The version string joins versionName and versionCode as name(code): "2.1" and 45 give
        // "2.1(45)".
        assertEquals("2.1(45)", new TUHostApplicationInformation().getHostApplicationObject(app).getVersionBuildNumber());
    }
}
