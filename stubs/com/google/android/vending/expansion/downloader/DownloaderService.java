// Part of a replacement for the Play expansion downloader library, which no registry serves.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;

/** Bound, it tells its client the current state; started, it asks the licensing server before it downloads. */
public class DownloaderService extends Service
{
	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
			{
				mClient = msg.replyTo;
				sendState();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Unlike the library, a granted licence starts no download here; only a refusal changes
		// the state.
		if (!LicenseChecker.checkAccess())
		{
			mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
			sendState();
		}
		return START_NOT_STICKY;
	}

	private void sendState()
	{
		if (mClient != null)
		{
			try
			{
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
			}
			catch (RemoteException e)
			{
				Log.w("Downloader", e);
			}
		}
	}
}
