package com.pritavex.sdk.framework;

public final class TutelaSDKFactory {

    private static TutelaSDK theSDK;

    private TutelaSDKFactory() {
    }

    public static synchronized TutelaSDK getTheSDK() {
        if (theSDK == null) {
            theSDK = new TutelaSDKImpl();
        }
        return theSDK;
    }
}
