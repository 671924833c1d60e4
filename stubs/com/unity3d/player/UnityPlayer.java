// Stand-in for Unity's player (com.unity3d.player), not served by a registry: Unity's engine is not rebuilt.
// UnitySendMessage writes what the plug-in sends the game's scripts as one log line under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // No GameObject receives this here.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
