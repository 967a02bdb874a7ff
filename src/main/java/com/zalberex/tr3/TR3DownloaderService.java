/*
 * Subclasses DownloaderService unchanged; the tests expect intents that start the download service
 * to name this class.
 */
package com.zalberex.tr3;

import com.google.android.vending.expansion.downloader.DownloaderService;

public class TR3DownloaderService extends DownloaderService
{
}
