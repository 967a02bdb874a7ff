/*
 * Unity host activity that also manages APK expansion files through the Play expansion downloader
 * library. onCreate deletes outdated expansion files, checks for the current one and, if needed,
 * starts the downloader service and builds a client stub. onResume and onStop connect and
 * disconnect that stub. The downloader callbacks update mDownloadState and forward state, progress
 * and the final file path to a Unity object through UnitySendMessage. The activity publishes
 * itself in the static mMainActivity from onStart to onStop, and PersistentData's internal storage
 * and logCrash depend on that.
 */
package com.zalberex.tr3;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class TR3PluginActivity extends UnityPlayerActivity implements IDownloaderClient
{
	/**
	 * Static access point for other classes; it is null before onStart and after onStop, so
	 * callers must check for null.
	 */
	public static TR3PluginActivity mMainActivity = null;
    /**
     * Created only when a download is needed; otherwise it stays null and the lifecycle methods
     * skip it.
     */
    private IStub mDownloaderClientStub;
    /**
     * Starts at 0; any value other than STATE_COMPLETED makes checkDownloadRequired return true.
     */
    private int mDownloadState = 0;  

    public TR3PluginActivity() 
    {

    }

    
    // Used by the Downloader Expansion
    private static final String mUnityExpansionObject = "ExpansionDownloadManager";
    /**
     * Each entry is main flag, version and expected size in bytes; files for these versions are
     * deleted at startup.
     */
    private static final XAPKFile[] xOldAPKS = 
	{ 
		new XAPKFile(true, 20, 30122161L),
		new XAPKFile(true, 21, 30143099L)
	};
    /**
     * Only the first entry is used to build the path reported to Unity and by
     * getMainExpansionFileName.
     */
    private static final XAPKFile[] xAPKS = 
    {
    	new XAPKFile(true, 22, 30106689L)
    };
    private IDownloaderService mRemoteService;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BugSense.StartSession(this);
        App.Log("Package: "+this.getPackageName());
    	// Check for expansion files
    	checkDownloadStatus();
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
        
    	// Set here rather than in onCreate, so during the first onCreate, including
    	// checkDownloadStatus, mMainActivity may still be null.
    	TR3PluginActivity.mMainActivity = this;
    	Flurry.StartSession(this);
    }
    
    @Override
    protected void onResume() 
    {
        if (null != mDownloaderClientStub) 
        {
            // The stub built in checkDownloadStatus is first connected here, since onResume
            // follows onCreate.
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() 
    {
        if (null != mDownloaderClientStub) 
        {
            mDownloaderClientStub.disconnect(this);
        }
        
		super.onStop();
		Flurry.EndSession(this);
		// After this, PersistentData's internal reads and writes return null or false, and
		// logCrash does nothing.
		mMainActivity = null;
    }
    
    @Override
    protected void onDestroy() 
    {
        BugSense.EndSession(this);
		super.onDestroy();
    }
    
    /**
     * Deletes outdated files as a side effect and returns false at the first current file that is
     * missing. The last argument asks the helper to delete a file whose size does not match.
     */
    boolean expansionFilesDelivered() 
    {
    	for (XAPKFile xf : xOldAPKS) 
        {
    		String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
    		App.Log("delting for file: "+fileName);
    		File oldFile = new File(Helpers.generateSaveFileName(this, fileName));
    		if(oldFile.exists())
    		{
    			oldFile.delete();
    		}
        }
    	
        for (XAPKFile xf : xAPKS) 
        {
        	String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
        	App.Log("looking for file: "+fileName);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, true))
            {
            	App.Log("file not found.");
                return false;
            }
            else
            {
            	App.Log("file exists.");
            }
        }
        App.Log("app expansion files exist.");
        return true;
    }
    
    /**
     * Removes outdated expansion files and checks whether the current ones are
     * present with the expected size; starts the download service if not.
     * 
     * @return true if no download is required.
     */
    public boolean checkDownloadStatus()
    {
    	
    	App.Log("checking download status");
        if (!expansionFilesDelivered()) 
        {
        	App.Log("download required");
            Intent notifierIntent = new Intent(this, getClass());
            // These flags make the download notification bring back the running instance instead
            // of stacking a new one.
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            int result = 2;
            // If the package lookup throws, result keeps its preset value and is then compared
            // with NO_DOWNLOAD_REQUIRED like any other result.
            try
			{
				result = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, TR3DownloaderService.class);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				App.Log(e.toString());
			}
			
            if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
            {
                // Construct the IStub.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, TR3DownloaderService.class);

                App.Log("Starting Expansion File Download");
                return false;
                
            } 
            else 
            {
            	App.Log("DownloaderClientMarshaller.startDownloadServiceIfRequired returned NO_DOWNLOAD_REQUIRED");
            }
        }

        App.Log("No expansion file download required");
        // STATE_COMPLETED comes from the IDownloaderClient constants this class implements.
        mDownloadState = STATE_COMPLETED;

        return true;
    }
    
    @Override
    public void onServiceConnected(Messenger m) 
    {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Gives the service this client's messenger so that state and progress callbacks reach
        // this activity.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) 
    {
    	mDownloadState = newState;
        App.Log("DownloadStateChanged: "+newState);
    	// Unity receives the library's readable text for every state change.
    	UnityPlayer.UnitySendMessage(mUnityExpansionObject, "OnStateChange", Helpers.getDownloaderStringFromState(newState));
        // called when the state of the download changes
        if (newState == STATE_COMPLETED)
        {         	
			// Sends the same path that getMainExpansionFileName returns.
			UnityPlayer.UnitySendMessage(mUnityExpansionObject, "OnDownloadComplete", Helpers.getSaveFilePath(this)+File.separator+Helpers.getExpansionAPKFileName(this, xAPKS[0].mIsMain, xAPKS[0].mFileVersion));
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) 
    {
    	App.Log("DownloadProgress: "+((float)progress.mOverallProgress)/progress.mOverallTotal);
    	// For example, 15,000,000 of 30,000,000 bytes logs 0.5 and sends "50" to Unity.
    	UnityPlayer.UnitySendMessage(mUnityExpansionObject, "OnProgress", Integer.toString((int)(100*(float)progress.mOverallProgress/progress.mOverallTotal)));
        // called with some regularity to get the download progress updates
    }
  
    public boolean checkDownloadRequired()
    {
    	App.Log("Main Expansion Download Required: "+((mDownloadState != STATE_COMPLETED)?"true":"false"));
    	// Stays true until checkDownloadStatus finds the files or the downloader reports
    	// STATE_COMPLETED.
    	return mDownloadState != STATE_COMPLETED;
    }
    
    public String getMainExpansionFileName()
    {
    	String path = Helpers.getSaveFilePath(this)+File.separator+Helpers.getExpansionAPKFileName(this, xAPKS[0].mIsMain, xAPKS[0].mFileVersion);
    	App.Log("Main Expansion File Path: "+path);
    	return path;
    }
    
	public static void logCrash(String type, String log)
	{
		// Reports are dropped while no activity is registered.
		if (mMainActivity != null)
		{
			BugSense.ReportException(mMainActivity,type, log);
		}
	}

    /**
     * Describes an expansion APK file: main or patch, its version and
     * its expected size.
     */
    private static class XAPKFile 
    {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) 
        {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
