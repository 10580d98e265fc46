// Stand-in for the Unity engine's UnityPlayer, which can't run here: it holds the activity that
// Unity runs in and logs each message sent to Unity, so that runs and tests can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "UnityPlayer";

	/** Unity's running activity; the host sets it. */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
