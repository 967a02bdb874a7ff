// Part of a replacement for the Play expansion downloader library, which no registry serves.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	/**
	 * The library's interface also has pause, continue and abort requests.
	 */
	void onClientUpdated(Messenger clientMessenger);
}
