// Stand-in for the crash-report service's SDK: it sends nothing and logs what it receives.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler
{
	private static final String TAG = "BugSense";

	public static void startSession(Context context)
	{
		Log.i(TAG, "session started: " + context.getPackageName());
	}

	public static void closeSession(Context context)
	{
		Log.i(TAG, "session closed: " + context.getPackageName());
	}

	public static void sendExceptionMessage(String type, String log)
	{
		Log.i(TAG, "exception " + type + ": " + log);
	}
}
