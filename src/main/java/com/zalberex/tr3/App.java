/*
 * Writes an info-level message to Android's log under the tag TR3.
 */
package com.zalberex.tr3;

import android.util.Log;

public class App
{
	public static void Log(String message)
	{
		Log.i("TR3", message);
	}
}
