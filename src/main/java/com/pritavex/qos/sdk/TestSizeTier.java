/*
 * Defines the fixed test size tiers, from smallest to largest; each pairs a display label with a
 * minimum and maximum size in bytes, read through the three getters.
 */
package com.pritavex.qos.sdk;

/**
* <p>Provides an enum type to store valid test sizing values</p>
*/
enum TestSizeTier {
    
    // Test type values in smallest to largest order.
	SUPER_MICRO_TEST("100KB", 100 * 1024, 100 * 1024),
    MICRO_TEST("250KB", 250 * 1024, 250 * 1024),
    SMALL_TEST("500KB", 250 * 1024, 500 * 1024),
    /**
     * The maximum works out to 1048576 + 1024000 = 2072576 bytes.
     */
    MEDIUM_TEST("1MB", 500 * 1024, 1048576 + (1000 * 1024)),
    LARGE_TEST("5MB", 1024 * 1024, 1024 * 1024 * 5),
    HUGE_TEST("10MB", 5 * 1024 * 1024, 1024 * 1024 * 10),
    /**
     * 1024 * 1024 * 1024 is 1073741824, which stays below the int limit of 2147483647, so the int
     * size fields hold it without overflow.
     */
    CONTINUOUS_TEST("1GB", 25 * 1024 * 1024, 1024 * 1024 * 1024);

    private final int minSize;
    private final int maxSize;
    private final String label;

    private TestSizeTier(String label, int minSize, int maxSize) {
        this.label = label;
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    protected String getLabel() {
    	return label;
    }

    protected int getMinSize() {
        return minSize;
    }

    protected int getMaxSize() {
        return maxSize;
    }
}
