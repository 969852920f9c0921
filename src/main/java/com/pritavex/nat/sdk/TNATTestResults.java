package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.MeasurementResults;

/**
 * The results of the latest QoS tests, as they stood when this object was made.
 */
public class TNATTestResults extends MeasurementResults {
}
