package com.pritavex.testsupport;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device-wide byte counters as the host's kernel counts them on the loopback interface
 * (/proc/net/dev), which every transfer to the stand-ins crosses: they move by the bytes that
 * really crossed. Robolectric's own shadow answers UNSUPPORTED for every counter; the per-uid
 * counters stay so. Use with {@code @Config(shadows = HostTrafficStats.class)}.
 */
@Implements(TrafficStats.class)
public class HostTrafficStats extends ShadowTrafficStats {

    @Implementation
    protected static long getTotalRxBytes() {
        return total(0);
    }

    @Implementation
    protected static long getTotalTxBytes() {
        return total(8);
    }

    /** One column after the name on the loopback line; UNSUPPORTED if unreadable. */
    private static long total(int column) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
                if (line.trim().startsWith("lo:")) {
                    return Long.parseLong(line.substring(line.indexOf(':') + 1).trim().split("\\s+")[column]);
                }
            }
        } catch (IOException | RuntimeException unreadable) {
            // As a device without the counters.
        }
        return TrafficStats.UNSUPPORTED;
    }
}
