/*
 * Checks the order of TR3PluginActivity's calls into BugSense and Flurry by reading their log
 * lines. Setup opens BugSense, then Flurry. logCrash reaches BugSense only while the activity is
 * started. Stop ends Flurry, and destroy closes BugSense.
 */
package com.zalberex.tr3;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest
{
	@Test
	public void sessionsFollowTheActivityAndCrashesAreReportedWhileItIsStarted()
	{
		// Activity setup starts and binds the download service, so a binder is registered first.
		AndroidHost.bindDownloaderService();
		ActivityController<TR3PluginActivity> controller = Robolectric.buildActivity(TR3PluginActivity.class).setup();
		TR3PluginActivity.logCrash("NullReference", "at Enemy.Update()");
		TR3PluginActivity.logCrash("IndexOutOfRange", "at Tower.Fire()");
		controller.pause().stop();
		// Dropped: the expected list has no entry for a crash logged after stop.
		TR3PluginActivity.logCrash("NullReference", "after stop");
		controller.destroy();
		// An exact list, so both the order and the lack of any other BugSense or Flurry line are
		// checked.
		assertEquals(List.of("BugSense session started: com.zalberex.tr3",
				"Flurry session started: com.zalberex.tr3",
				"BugSense exception NullReference: at Enemy.Update()",
				"BugSense exception IndexOutOfRange: at Tower.Fire()",
				"Flurry session ended: com.zalberex.tr3",
				"BugSense session closed: com.zalberex.tr3"), AndroidHost.logged("BugSense", "Flurry"));
	}
}
