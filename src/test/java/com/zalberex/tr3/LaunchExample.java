/*
 * Runs one launch with no expansion file: the service is started and bound, the licence is
 * refused, and idle() delivers the resulting messages. It then prints every captured log line to
 * standard output and asserts nothing.
 */
package com.zalberex.tr3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: Android's part, done by Robolectric, launching TR3PluginActivity and printing its log. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample
{
	@Test
	public void launch()
	{
		TR3DownloaderService service = AndroidHost.bindDownloaderService();
		Robolectric.buildActivity(TR3PluginActivity.class).setup();
		// Hands the service the intent the activity started it with, which Robolectric never
		// delivers by itself.
		service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			System.out.println(item.tag + ": " + item.msg);
		}
	}
}
