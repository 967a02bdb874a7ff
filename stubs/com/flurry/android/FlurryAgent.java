// Stand-in for the analytics service's SDK: it sends nothing and logs what it receives.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent
{
	private static final String TAG = "Flurry";

	public static void onStartSession(Context context)
	{
		Log.i(TAG, "session started: " + context.getPackageName());
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended: " + context.getPackageName());
	}
}
