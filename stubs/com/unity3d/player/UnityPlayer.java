// Stand-in for the Unity engine's player: a message sent to a game object is only logged, so a
// run shows what Unity heard.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
