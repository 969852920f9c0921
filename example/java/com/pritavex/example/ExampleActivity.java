package com.pritavex.example;

import android.app.Activity;
import android.os.Bundle;

import com.pritavex.unitywrapper.InitializationListener;
import com.pritavex.unitywrapper.TutelaSDKWrapper;
import com.unity3d.player.UnityPlayer;

/**
 * The game's Activity: as Unity would, it becomes the current activity, and the game starts the
 * library through the Unity wrapper with its API key.
 */
public class ExampleActivity extends Activity {

    /** The key the game was given; a placeholder here, so the registration server refuses it. */
    static final String API_KEY = "YOUR_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ExampleApplication app = (ExampleApplication) getApplication();
        UnityPlayer.currentActivity = this;
        new TutelaSDKWrapper(new InitializationListener() {
            @Override
            public void initialized() {
                app.report("Unity wrapper: initialized()");
            }

            @Override
            public void failedToInitialize(String reason) {
                app.report("Unity wrapper: failedToInitialize(\"" + reason + "\")");
            }
        }).initializeWithApiKey(API_KEY);
    }
}
