package com.pritavex.nat.applicationperformance;

import com.pritavex.nat.sdk.TNAT_ApplicationPerformanceObject;

/**
 * Records how an app's own network transfers perform: start one with connectionStart, then end
 * the returned object when the transfer completes, fails, is cancelled or times out.
 */
public interface TNAT_ApplicationPerformance {

    TNAT_ApplicationPerformanceObject connectionStart(String urlOfService, String serviceName, TAPTransferType transferType, String tag);
}
