// Stand-in for the Unity engine's player, which hosts a Unity game: only what this library reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's Activity, set by the host. */
    public static Activity currentActivity;
}
