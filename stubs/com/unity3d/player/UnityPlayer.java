// Stand-in for Unity's UnityPlayer, which the Unity engine brings: only the two members the plugin uses.
// The start sets currentActivity, and each message to a GameObject is logged instead of delivered.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    // Logged as "gameObject method content".
    public static void UnitySendMessage(String gameObject, String method, String content) {
        Log.i(TAG, gameObject + " " + method + " " + content);
    }
}
