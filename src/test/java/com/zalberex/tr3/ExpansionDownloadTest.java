/*
 * Robolectric tests of the expansion-file path through TR3PluginActivity. At setup the activity
 * looks in the obb folder for main file version 22 and deletes outdated or wrong-sized files. It
 * then either finds nothing to do or starts and binds TR3DownloaderService. Messages from the
 * service reach the activity through the client marshaller's messenger and come out as
 * UnitySendMessage calls, which UnityPlayer logs under the tag "Unity". Tests call idle() on the
 * main looper so that queued Handler messages are delivered before the log is checked.
 */
package com.zalberex.tr3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Matches the folder Helpers.getSaveFilePath builds for this package, with a trailing slash so
	 * that file names can be appended directly.
	 */
	private final String obbPath = Environment.getExternalStorageDirectory() + "/Android/obb/com.zalberex.tr3/";
	/**
	 * Set by the fake service's handler in the progress test to the replyTo messenger of the
	 * activity's client stub; whatever is sent to it reaches the activity.
	 */
	private Messenger client;

	/**
	 * Creates main.<version>.com.zalberex.tr3.obb with the given length and no real content,
	 * because only the length matters to the size check.
	 */
	private File expansionFile(int version, long size) throws Exception
	{
		File file = new File(obbPath + "main." + version + ".com.zalberex.tr3.obb");
		// A fresh external storage has no obb folder, so it is created first; when the folder
		// already exists mkdirs just returns false.
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			// setLength grows or truncates the file in place, so calling this twice for one
			// version leaves the last size given.
			out.setLength(size);
		}
		return file;
	}

	@Test
	public void withoutExpansionFileTheServiceIsStartedBoundAndUnbound()
	{
		// The service is registered before the activity is built, so the bind made during setup
		// gets this instance's messenger.
		TR3DownloaderService service = AndroidHost.bindDownloaderService();
		ActivityController<TR3PluginActivity> controller = Robolectric.buildActivity(TR3PluginActivity.class).setup();
		TR3PluginActivity activity = controller.get();
		// getNextStartedService removes the intent from Robolectric's queue, so a second call
		// would give null.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TR3DownloaderService.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.checkDownloadRequired());
		// The expected name fixes the main expansion version the activity asks for at 22.
		assertEquals(obbPath + "main.22.com.zalberex.tr3.obb", activity.getMainExpansionFileName());

		// Robolectric only records startService, so the test delivers the intent itself; the
		// licence check refuses, the state becomes failed-unlicensed and the bound client is sent
		// that state.
		service.onStartCommand(started, 0, 1);
		// idle() runs the queued messages in turn: first service to client stub, then the
		// activity's callback through to UnityPlayer.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AndroidHost.logged("Unity").contains("Unity ExpansionDownloadManager.OnStateChange: "
				+ Helpers.getDownloaderStringFromState(IDownloaderClient.STATE_FAILED_UNLICENSED)));

		// Stopping must undo the bind; the shadow records each unbindService, so exactly one is
		// expected.
		controller.pause().stop();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void currentExpansionFileIsKeptAndOutdatedOnesDeleted() throws Exception
	{
		File main20 = expansionFile(20, 1);
		File main21 = expansionFile(21, 1);
		// Versions 20 and 21 are stale at any size. Version 22 at 30106689 bytes is the file the
		// activity keeps, as the asserts below show.
		File main22 = expansionFile(22, 30106689L);
		TR3PluginActivity activity = Robolectric.buildActivity(TR3PluginActivity.class).setup().get();
		assertFalse(main20.exists());
		assertFalse(main21.exists());
		assertTrue(main22.exists());
		// A matching current file means no service is started at all.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(activity.checkDownloadRequired());
	}

	@Test
	public void expansionFileOfAnotherSizeIsDeletedAndDownloaded() throws Exception
	{
		// A version-22 file of 1000 bytes does not match the expected size, so the activity
		// deletes it and starts the service.
		File main22 = expansionFile(22, 1000);
		AndroidHost.bindDownloaderService();
		Robolectric.buildActivity(TR3PluginActivity.class).setup();
		assertFalse(main22.exists());
		assertEquals(TR3DownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void progressAndCompletionFromTheServiceReachTheGame() throws Exception
	{
		// a download service past a granted licence: it keeps the client messenger that the activity hands it
		AndroidHost.bindDownloaderService(new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Runs when the activity's proxy sends MSG_REQUEST_CLIENT_UPDATE during setup.
				// Unlike DownloaderService it sends no state back. Until it runs, client is null
				// and the sends below would throw.
				client = msg.replyTo;
			}
		}).getBinder());
		TR3PluginActivity activity = Robolectric.buildActivity(TR3PluginActivity.class).setup().get();
		Message progress = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
		// 50 of 200 overall comes out as OnProgress 25, a percentage, as the expected log below
		// shows.
		progress.getData().putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 50);
		progress.getData().putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 200);
		client.send(progress);
		// arg1 carries the new state; STATE_COMPLETED makes the activity report the state and then
		// the path of the finished main file.
		client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, IDownloaderClient.STATE_COMPLETED, 0));
		shadowOf(Looper.getMainLooper()).idle();

		// An exact list, so the order and the absence of any other Unity message are checked as
		// well.
		assertEquals(List.of("Unity ExpansionDownloadManager.OnProgress: 25",
				"Unity ExpansionDownloadManager.OnStateChange: " + Helpers.getDownloaderStringFromState(IDownloaderClient.STATE_COMPLETED),
				"Unity ExpansionDownloadManager.OnDownloadComplete: " + obbPath + "main.22.com.zalberex.tr3.obb"), AndroidHost.logged("Unity"));
		// After the completed state the activity no longer reports a download as required, even
		// though no file was written.
		assertFalse(activity.checkDownloadRequired());
	}
}
