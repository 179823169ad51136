/*
 * Stand-in for the Unity engine: a message to the game is only logged.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String object, String function, String arg) {
        Log.d("Unity", "UnitySendMessage: " + object + ", " + function + ", " + arg);
    }
}
