package com.pritavex.qos.sdk;

/**
 * The QoS constants and state under the name the manager, the results and the engine use: one
 * context and one initialized flag, shared with QosConstants, which the runners read.
 */
class QosConfig extends QosConstants {

    /**
     * The result extra that tells whether a test passed: the same key every reader checks.
     */
    protected static String getQosTestCompleted() {
        return getQosTestPassed();
    }
}
