// Stand-in for the Unity engine's UnityPlayer (the engine itself is not rebuilt): it holds the
// current activity and stands in for message delivery into the game's scene by logging each
// message under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
