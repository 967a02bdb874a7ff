// Part of a replacement for the Play expansion downloader library, which no registry serves.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String getSaveFilePath(Context c)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName)
	{
		return getSaveFilePath(c) + File.separator + fileName;
	}

	/** True only for a file of exactly fileSize bytes; one of another size is deleted when asked. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists() && file.length() == fileSize)
		{
			return true;
		}
		if (deleteFileOnMismatch)
		{
			file.delete();
		}
		return false;
	}

	public static String getDownloaderStringFromState(int state)
	{
		switch (state)
		{
			case IDownloaderClient.STATE_IDLE:
				return "Waiting for download to start";
			case IDownloaderClient.STATE_COMPLETED:
				return "Download finished";
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				return "Download failed: this copy is not licensed";
			default:
				return "Unknown state";
		}
	}
}
