/*
 * Passes session start, session end and exception reports on to BugSenseHandler.
 */
package com.zalberex.tr3;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;

public class BugSense
{
	public static void StartSession(Context context)
	{
		BugSenseHandler.startSession(context);
	}

	public static void EndSession(Context context)
	{
		BugSenseHandler.closeSession(context);
	}

	public static void ReportException(Context context, String type, String log)
	{
		// The context argument is ignored here; only the type and the log text reach the report.
		BugSenseHandler.sendExceptionMessage(type, log);
	}
}
