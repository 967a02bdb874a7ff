/*
 * Starts and ends an analytics session by handing the context on to FlurryAgent.
 */
package com.zalberex.tr3;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class Flurry
{
	public static void StartSession(Context context)
	{
		FlurryAgent.onStartSession(context);
	}

	public static void EndSession(Context context)
	{
		FlurryAgent.onEndSession(context);
	}
}
