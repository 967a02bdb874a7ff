// Stand-in for the Unity engine: messages meant for the game's scripts are logged, not delivered.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String object, String method, String message)
	{
		Log.i("Unity", object + "." + method + ": " + message);
	}
}
