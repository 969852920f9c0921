/*
 * Checks the memory and storage figures that TUDeviceMetrics puts in Bundles, all compared in
 * bytes. Memory comes from the shadowed ActivityManager, or from /proc/meminfo once SDK_INT is
 * forced below 16. Disk figures come from ShadowStatFs: the root directory alone, with the
 * external storage directory added only when WRITE_EXTERNAL_STORAGE is granted.
 */
package com.pritavex.utilities.deviceinformation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class TUDeviceMetricsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void memoryIsTotalFreeAndTheirDifference() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Both figures lie above the int range, so longs must survive end to end; used is expected
        // as 4,000,000,000 − 1,500,000,000 = 2,500,000,000.
        info.totalMem = 4_000_000_000L;
        info.availMem = 1_500_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        Bundle memory = TUDeviceMetrics.getDeviceMemory(app);
        assertEquals(4_000_000_000L, memory.getLong(TUDeviceMetrics.MEMORY_TOTAL));
        assertEquals(1_500_000_000L, memory.getLong(TUDeviceMetrics.MEMORY_FREE));
        assertEquals(2_500_000_000L, memory.getLong(TUDeviceMetrics.MEMORY_USED));
    }

    @Test
    public void memoryBeforeApi16IsInBytesToo() throws Exception {
        String total;
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first meminfo line has the form label, count, kB, and index 1 after the
            // whitespace split is the count; for example, "MemTotal: 8000000 kB" gives 8000000,
            // expected as 8,192,000,000 bytes.
            total = meminfo.readLine().split("\\s+")[1];
        }
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is replaced by reflection, and the finally block
        // restores it so later tests see the original level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            assertEquals(Long.parseLong(total) * 1024, TUDeviceMetrics.getDeviceMemory(app).getLong(TUDeviceMetrics.MEMORY_TOTAL));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void externalStorageCountsOnlyWhenTheWritePermissionIsGranted() {
        long block = ShadowStatFs.BLOCK_SIZE;
        // The arguments are total, free and available block counts, and DISK_FREE is expected from
        // the third: 200 blocks for the root, not 300.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 300, 200);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 600_000, 500_000, 400_000);

        Bundle rootOnly = TUDeviceMetrics.getDeviceStorage(app);
        assertEquals(1000 * block, rootOnly.getLong(TUDeviceMetrics.DISK_TOTAL));
        assertEquals(200 * block, rootOnly.getLong(TUDeviceMetrics.DISK_FREE));

        // With the permission granted, the external directory's 600,000 total and 400,000
        // available blocks must be added to the root's 1,000 and 200.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle both = TUDeviceMetrics.getDeviceStorage(app);
        // Summed as longs: 601,000 blocks of 4 KiB are above the int range.
        assertEquals(601_000 * block, both.getLong(TUDeviceMetrics.DISK_TOTAL));
        assertEquals(400_200 * block, both.getLong(TUDeviceMetrics.DISK_FREE));
    }
}
