package com.pritavex.nat.applicationperformance;

import com.pritavex.nat.sdk.TNAT_ApplicationPerformanceObject;

/**
 * <p>
 * <b>TNAT_AppPerformanceImpl</b> implements the application performance interface.
 * </p>
 * 
 */
public class TNAT_AppPerformanceImpl implements TNAT_ApplicationPerformance {

    /**
     * Each call starts a new measurement. The start time and byte counters are taken when the
     * returned object is constructed, so call this right before the transfer begins.
     */
    @Override
    public TNAT_ApplicationPerformanceObject connectionStart(String urlOfService, String serviceName, TAPTransferType transferType,
            String tag) {
        return new TNAT_ApplicationPerformanceObject(urlOfService, serviceName, transferType, tag);
    }

}
