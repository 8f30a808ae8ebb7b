/*
 * Shared string and number settings for the engine: the download directory, broadcast action
 * names, version values, the default APK name and package names. They are public static and not
 * final, so any code can change them at run time.
 */
package com.jalvatia.engine;

public class EngineConfig {
	
	public static String downloadDir = "Android/data/.com.jalvatia/Download";
	
	public static String actionDownloadFinishPending = "action.download.finish.pending";
	public static String actionDownloadProgressDismiss = "action.download.progress.dismiss";
	public static String actionServiceReadyToStop = "action.service.ready.to.stop";
	public static String actionServiceRestartComplete = "action.service.restart.complete";

	public static String sdkVersion = "SDK-4.1.2";
	public static String defaultApkName = "AnzhuoMarket.apk";
	public static String dataDir = "data";
	/**
	 * ServiceHandler compares a client's "client_version" against this. A missing value reads as
	 * -1, which is not below -14, so that client is handled directly rather than adapted.
	 */
	public static int serviceVersion = -14;	
	public static String locationHeader = "Location";
	public static String appKey = "YOUR_APP_KEY";
	
	public static String uploadAppListConfig = "config.upload_applist";
	
	public static String marketPackageName = "com.anzhuoshangdian.market";
	public static String applicationTag = "application";
}
