package com.pritavex.unitywrapper;

/**
 * What the Unity game hears of the initialization it started with TutelaSDKWrapper.
 */
public interface InitializationListener {

    void initialized();

    void failedToInitialize(String reason);
}
