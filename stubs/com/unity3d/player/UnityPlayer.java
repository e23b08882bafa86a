// Stand-in for the Unity engine's UnityPlayer: no engine runs here, so messages to the game are logged.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /** Set when the engine's activity is created. */
    public static Activity currentActivity;

    /**
     * Writes each message to the log under the tag "Unity", as gameObject.method(message).
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
