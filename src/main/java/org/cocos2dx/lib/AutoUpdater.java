package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Holds the update state as statics. While the native switch is off (enabled() false), every
 * public entry point returns before doing any work.
 */
public class AutoUpdater {
  public static String newVersionName = null;
  public static int newVersionCode = 0;
  public static String newDownloadUrl = null;
  public static String newUpdateLog = null;
  
  static UpdateCallback updateNotifier = null;
  static boolean downloading = false;

  public static boolean isDownloading() {
	return downloading;
  }

  // Auto update follows the native switch.
  public static boolean enabled()
  {
	boolean ret = NativeWrapper.nativeAutoUpdateEnabled();
    
	if (! ret)
	{
	  logAutoUpdate("nativeEnabled return false!");
	}

	return ret;
  }
  
  public static void installApkByActivity(Context context, String pFileName) {
    if (!enabled()) {
      return;
	}
    
	File file = new File(pFileName);
	// new File never returns null, so only the exists() check has any effect.
	if (file == null || !file.exists())
	{
	  return;
	}
    
	try {
	  Intent i = new Intent();
	  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  i.setAction(Intent.ACTION_VIEW);
	  i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    
	  context.startActivity(i);
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}
  }
  
  public static void checkVersion(final String pURL)
  {
	if (!enabled()) {
	  return;
	}
	
	new CheckVersionThread(pURL).start();
  }
  
  public static void downloadApk(File pFile) {
	// Both conditions must pass: updates enabled and a download URL set.
	if (!enabled() || (AutoUpdater.newDownloadUrl == null)) {
	  return;
	}
	
	String url = AutoUpdater.newDownloadUrl;

	logAutoUpdate("downloadApk by http from:" + AutoUpdater.newDownloadUrl + " to:" + pFile.getPath());
    // Set before the thread starts so isDownloading() reports true immediately. Nothing shown here
    // resets it.
    downloading = true;    
	new DownloadApkThread(url, pFile).start();
  }
  
  public static void setNotifier(UpdateCallback pCallback) {
	updateNotifier = pCallback;
  }
  
  public static void postInformation(String pMessage)
  {
	if (!enabled()) {
	  return;
	}
		
	HttpUtils.get(pMessage);
  }
  
  static void logAutoUpdate(String pMessage)
  {
	PlatformWrapper.LogD("AutoUpdater", pMessage);
  }
}
