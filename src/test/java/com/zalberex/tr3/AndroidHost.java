/*
 * Test helpers that do the system's part. One registers a binder as what a bindService call for
 * TR3DownloaderService receives. The other filters Robolectric's captured log by tag into "tag
 * message" strings. A binder must be registered before the activity binds, because Robolectric
 * hands the registered binder to later bindService calls for that component.
 */
package com.zalberex.tr3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Android's part: TR3DownloaderService made bindable as Android would make it, and the log under some tags. */
class AndroidHost
{
	static void bindDownloaderService(IBinder binder)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TR3DownloaderService.class), binder);
	}

	static TR3DownloaderService bindDownloaderService()
	{
		// Creates a real service instance and registers its own messenger binder, so the
		// activity's connection talks to DownloaderService's handler; onBind ignores the intent,
		// so null is enough.
		TR3DownloaderService service = Robolectric.buildService(TR3DownloaderService.class).create().get();
		bindDownloaderService(service.onBind(null));
		return service;
	}

	static List<String> logged(String... tags)
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			// Tags match exactly, and passing no tags matches nothing; messages keep the order in
			// which ShadowLog captured them.
			if (Arrays.asList(tags).contains(item.tag))
			{
				messages.add(item.tag + " " + item.msg);
			}
		}
		return messages;
	}
}
