// Stand-in for the Unity engine's player: not Unity. It has only the member the plugin calls.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    // Hands a message on to the game; here it logs what the named object's method would receive.
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
    }
}
