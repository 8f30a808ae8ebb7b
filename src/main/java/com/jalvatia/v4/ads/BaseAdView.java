/*
 * Shared base for ad views. It holds the placement, activity and request, starts loads on a
 * background thread and receives their results through its AdMessageHandler, whose handleMessage
 * calls back into the abstract hooks and the helper methods here. Process-wide state lives in
 * static fields, so all instances share it: user agent, publisher id, app version, the downloaded
 * and pre-download lists, the three config flags and the hash codes of registered views. The
 * constructor fills the static app info once, then sets up the stats reporter, the client and, on
 * first use, the optional config module. loadAd does nothing while a load is running or done, and
 * destroy reports, detaches the views and releases the client and activity.
 */
package com.jalvatia.v4.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvatia.ads.AdContainer;
import com.jalvatia.ads.AdRequest;
import com.jalvatia.data.DownloadedAppInfo;
import com.jalvatia.engine.EngineConfig;
import com.jalvatia.engine.PreDownloadData;
import com.jalvatia.engine.JalvaTiaClient;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.listener.AdLoadListener;
import com.jalvatia.response.AdResponse;
import com.jalvatia.v4.b.TrackerKeys;
import com.jalvatia.v4.b.g;
import com.jalvatia.v4.config.ConfigUrls;
import com.jalvatia.v4.util.AdSettings;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;
import com.jalvatia.v4.util.StatsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdView
{
	static final String TAG = BaseAdView.class.getName();

	/**
	 * Cached once per process from a WebView and applied to AdSettings before each load.
	 */
	private static String userAgent = null;
	/**
	 * Empty means unknown: getPublisherId reloads it from the manifest metadata while it is empty.
	 */
	private static String publisherId = null;
	private static String appVersion = null;	
	
	/**
	 * Static, so every view reads the same list; message 1 replaces it and clearDownloadedApps
	 * empties it.
	 */
	protected static ArrayList<DownloadedAppInfo> downloadedApps = null;
	protected static ArrayList<PreDownloadData> preDownloadList = null;
	
	/**
	 * Config flags kept as strings with default "1"; loadConfig overwrites all three.
	 */
	protected static String innerAdEnabled="1";
	protected static String bannerMoreGame="1";
	protected static String buttonMoreGame="1";
	/**
	 * Set before any other setup step, so initAnalytics runs its body at most once per process,
	 * even when it returns early.
	 */
	private static boolean configLoaded = false;

	/**
	 * Hash codes of views registered with the shared client, used to keep initialize and
	 * uninitialize paired per view.
	 */
	private static ArrayList<Integer> clientHashes = new ArrayList<Integer>();
	
	/**
	 * Routes load results from the worker thread to handler messages 10001 and 10002.
	 */
	private AdLoadListener listener = new AdLoadForwarder(this);
	AdListener adListener = null;
	
	protected AdContainer adContainer=null;
	protected Activity activity = null;
	protected String placeId = null;
	
	/**
	 * loadAd returns early while either flag is true; messages 10017 and 10020 change loading.
	 */
	protected boolean loading = false;
	protected boolean loaded = false;
	protected boolean active = true;
	
	protected ViewGroup displayContainer = null;
	
	protected AdRequest adRequest = null;
	protected long requestTime = 0;

	protected long loadStartTime = 0;

	protected String pendingKey = null;
	protected JalvaTiaClient client = null;
	/**
	 * destroy reports a nonzero count as tt and resets it to zero.
	 */
	protected int tickCount = 0;
	protected StatsReporter statsReporter = null;
	protected BannerAd currentBanner = null;
	/**
	 * Created with the no-argument Handler constructor, so messages run on the constructing
	 * thread's looper; AdLoadForwarder, MoreGameFetcher and the delayed pre-download task all go
	 * through it.
	 */
	protected Handler handler = new AdMessageHandler(this);
	
	protected abstract void runScript(String script);
	protected abstract void onAdResponse(AdResponse response);
	protected abstract void onAdLoaded();
	protected abstract void onAdFailed(PBException ex);
	protected abstract int getAdType();
	
	public abstract void refreshAd();
	
	/**
	 * Order matters here. App info must be loaded before setParams reads the publisher id and
	 * version, and the handler field already exists when initClient passes it to the client.
	 */
	public BaseAdView(AdContainer adContainer, Activity activity, String placeId, ViewGroup displayContainer){
		this.adContainer = adContainer;
		this.activity = activity;
		this.displayContainer = displayContainer;
		this.placeId = placeId;
		if(TextUtils.isEmpty(userAgent)){
			userAgent = new WebView(this.activity).getSettings().getUserAgentString();
		}
		if(TextUtils.isEmpty(publisherId)){
			loadAppInfo(activity);
		}
		statsReporter = StatsReporter.getInstance(this.activity.getApplicationContext());
		statsReporter.setParams(this.getPublisherId(),this.getAppVersion(),this.placeId);
		initClient();
		initAnalytics();
	}
	
	/**
	 * Reads the publisher id from meta-data key cyledor_publisherid and the version name from
	 * package info. Each lookup is caught separately, so one failure leaves only that value empty.
	 * A null context or missing metadata ends in empty strings.
	 */
	private void loadAppInfo(Context context){
	    try {
	        ApplicationInfo mApplicationInfo =  context.getPackageManager().getApplicationInfo( context.getPackageName(),
	                PackageManager.GET_META_DATA);
	        publisherId = mApplicationInfo.metaData.getString("cyledor_publisherid");
	        Logger.debug(TAG, "publisherid:" + publisherId);
	    } catch (Exception e) {
	        publisherId = "";
	        Logger.debug(TAG, "get publisherID from AndroidManifest.xml failed:" + e.getMessage());
	    }
	    
	    try {
	        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pkgInfo.versionName;
	    } catch (Exception e) {
	        appVersion = "";
	        Logger.debug(TAG, "get app versionname from PackageInfo failed.");
	    }
	}
	
	private void savePublisherId(Context context,String newPid){
	    try {
	        ApplicationInfo mApplicationInfo =  context.getPackageManager().getApplicationInfo( context.getPackageName(),
	                PackageManager.GET_META_DATA);
	        mApplicationInfo.metaData.putString("cyledor_publisherid",newPid);
	        Logger.debug(TAG, "save publisherid:" + newPid);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Installs a pre-downloaded APK only if the file already exists in the pre-download dir. The
	 * file name is the last path segment of the download URL, e.g. .../apk/game.apk gives
	 * game.apk. Any failure while reading or installing the APK is dropped, and then no click is
	 * reported.
	 */
	void installPreDownload(PreDownloadData predownInfo) {
		Uri uri = Uri.parse(predownInfo.getDownloadUrl());
		// 根据downloadurl获取文件名(downloadurl中的最后一段)
		String apkName = uri.getLastPathSegment();
		String clickUrl = predownInfo.getClickUrl();
		String destFile = FileUtils.getPreDownloadDir() + File.separator
				+ apkName;
		File f = new File(destFile);
		if (f.exists()) {
			try {
				this.installBuiltInApp(FileUtils.getApkInfo(activity, f).packageName, apkName, clickUrl, false);
				//上报预下载安装包点击
				this.statsReporter.reportClick(this.getAdType(), 10, clickUrl + "&" + getQueryParams() + "&clicktype=1","ClickList");
			} catch (Exception e) {
			
			}
		}
	}
	
	/**
	 * Appends placeid to the url, and pid, appv and adtype to the params unless they are already
	 * present, then asks the client to download. For example, params a=1 with ad type 1 become
	 * a=1&pid=P&appv=V&adtype=1. The params must be non-null. Event 2304 follows a request; 2302
	 * is reported when no client could be made.
	 */
	final void requestDownload(String url, String analyticsParams) {
		if(client==null){
			initClient();
		}
		if(client!=null){
			if(!TextUtils.isEmpty(this.getPlaceId())){
				url += "&placeid="+this.getPlaceId();
			}
			// A key counts as present when it is found as &key= or as key=&.
			if(analyticsParams.indexOf("&"+"pid=")==-1 && analyticsParams.indexOf("pid="+"&")==-1){
				analyticsParams += "&pid="+this.getPublisherId();
			}
			if(analyticsParams.indexOf("&"+"appv=")==-1 && analyticsParams.indexOf("appv="+"&")==-1){
				analyticsParams += "&appv="+this.getAppVersion();
			}
			if(analyticsParams.indexOf("&"+"adtype=")==-1 && analyticsParams.indexOf("adtype="+"&")==-1){
				analyticsParams += "&adtype="+this.getAdType();
			}
			client.requestDownload(url, analyticsParams);
			statsReporter.reportEvent(analyticsParams, 2304);
		}else{
			statsReporter.reportEvent(analyticsParams, 2302);
		}
	}

	/**
	 * Only ad type 1 has an active state, and the cast requires type 1 views to be AdViewEngine
	 * instances.
	 */
	void notifyAdState(boolean active) {
		if(this.getAdType()==1){
			((AdViewEngine)this).setAdActive(active);
		}
	}
	
	/**
	 * Synchronized and guarded by the static flag, so only the first view runs the setup.
	 * loadConfig reads the values at once, and the callback, bound to this first view, re-reads
	 * them when onConfigLoaded fires.
	 */
	private synchronized void initAnalytics(){
		if(!configLoaded){
            configLoaded = true;
            // the analytics module is optional; skip it when it is not packaged
            try {
                Class.forName("com.jalvatia.v4.b.g");
            } catch (ClassNotFoundException e) {
                return;
            }
			g.init(this.activity, "YOUR_ANALYTICS_APP_KEY");
			g.setInfo("YOUR_ANALYTICS_APP_KEY", TrackerKeys.appIdentifier, "com.jalvatia.ads");
			g.setInfo("YOUR_ANALYTICS_APP_KEY", TrackerKeys.appVersion, "4.1.2");
			g.setInfo("YOUR_ANALYTICS_APP_KEY", TrackerKeys.channel, this.getPublisherId());
			loadConfig();
			
			g.setConfigCallback("YOUR_ANALYTICS_APP_KEY",new ConfigCallbackImpl(this));
		}
	}
	
	/**
	 * Each flag passes "1" as its fallback value.
	 */
	void loadConfig(){
		bannerMoreGame = g.getConfig("YOUR_ANALYTICS_APP_KEY", "adconfig.banner_moregame","1");
		buttonMoreGame = g.getConfig("YOUR_ANALYTICS_APP_KEY", "adconfig.button_moregame","1");
		innerAdEnabled = g.getConfig("YOUR_ANALYTICS_APP_KEY", "adconfig.innerAd","1");
		Logger.debug(TAG, "adconfig.moregame:" + (innerAdEnabled==null?"":innerAdEnabled));
	}
	
	/**
	 * Builds pid=P&appv=V for installs and click reports.
	 */
	private String getQueryParams(){
		StringBuilder builder = new StringBuilder();
		builder.append("pid").append("=").append(this.getPublisherId());
		builder.append("&").append("appv").append("=").append(this.getAppVersion());
		return builder.toString();
	}
	
	/**
	 * Does nothing once a client exists or when the activity is gone. The client instance comes
	 * from getInstance, but initialize runs only once per view hash code, so repeated calls from
	 * requestDownload and installBuiltInApp do not register the view twice.
	 */
	protected synchronized void initClient(){
		if(client==null){
			if(activity!=null){
				Logger.debug(TAG, "initClient:"+this);
				client = JalvaTiaClient.getInstance(activity, handler);
				if(clientHashes==null){
					clientHashes = new ArrayList<Integer>();
				}
				if(!clientHashes.contains(this.hashCode())){
					clientHashes.add(this.hashCode());
					client.initialize(this);
				}
			}
		}
	}

	/**
	 * Only informs the listener; it does not call onAdFailed.
	 */
	protected void notifyFailed(final int errCode,final String errMsg){
		final PBException adEx = new PBException(errCode, errMsg);
		if(this.adListener != null)
			this.adListener.onFailedToReceiveAd(adEx);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;		
	}

	/**
	 * Needs adRequest to be set. It stamps requestTime and fills type, publisher and version
	 * before the loadad thread starts; that thread reports through the given listener.
	 */
	void startLoad(AdLoadListener listener) {
		requestTime = System.currentTimeMillis();
		adRequest.setAdType(getAdType());
		adRequest.setPublisherID(this.getPublisherId());
		adRequest.setAppVersion(appVersion);
		new Thread(new AdLoadTask(activity, adRequest, this, listener), "loadad").start();
	}
	
	/**
	 * Static, so the pre-download fetch is scheduled once per process by whichever view loads
	 * first; PreDownloadTask clears it when it finds no client.
	 */
	static boolean preDownloadScheduled = false;
	private Runnable preDownloadRunnable = new PreDownloadTask(this);
	
	/**
	 * A non-null argument replaces the stored request even when the load is then skipped. A call
	 * during a load or after success does nothing. A failed network check returns before loading
	 * is set, so a later call can try again.
	 */
	public synchronized void loadAd(AdRequest loadAdRequest) {
		if(loadAdRequest != null)
			this.adRequest = loadAdRequest;
		
		if (this.loading || this.isLoaded())
			return;

		if(!isNetworkReady())
			return;
		
		if(this.adRequest == null)
			return;

		loaded = false;
		// Set before the thread starts, so a concurrent call sees the load in progress.
		loading = true;
		
		AdSettings.setUserAgent(activity.getApplicationContext(), userAgent);
		Logger.debug(TAG, "loadAd");
		startLoad(this.listener);
		
		//延迟10秒后获取预下载列表
		if (!preDownloadScheduled) {
			Logger.debug(TAG, "prepare to get predown list.");
			// Runs PreDownloadTask 10 s later on the handler's thread.
			handler.postDelayed(preDownloadRunnable, 10 * 1000);
			preDownloadScheduled = true;
		}

	}

	/**
	 * Elapsed time is measured from loadStartTime, e.g. a start at 1000 ms and now at 3500 ms
	 * gives 2500 ms. Event 2301 is reported with adInfo and url joined.
	 */
	protected void reportLoadTime(String url,String adInfo){
		long delta = System.currentTimeMillis() - this.loadStartTime;
		statsReporter.reportLoadTime(delta, url, adInfo);
		
		statsReporter.reportEvent(adInfo+url, 2301);
	}
	
	/**
	 * Expects an activity, so that initClient can create a client when none exists.
	 */
	protected void installBuiltInApp(String packageName, String fileName, String clickUrl, boolean isInner) {
		if(client==null){
			initClient();
		}
		client.installBuiltInApp(packageName, fileName, clickUrl, getQueryParams(), getAdType(), isInner);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Empties the shared list before dropping it, so any other holder of the same list also sees
	 * it empty.
	 */
	protected void clearDownloadedApps() {
		if (downloadedApps != null) {
			downloadedApps.clear();
		}
		downloadedApps = null;
	}
	
	/**
	 * Updates the static id for all views, then passes it to savePublisherId.
	 */
	public void setPublisherId(String newPublisherId){
		BaseAdView.publisherId = newPublisherId;
		savePublisherId(activity, newPublisherId);
	}

	/**
	 * Renames start= and end= in the page's query to sp= and ep=, e.g. start=0&end=20&callback=cb
	 * becomes sp=0&ep=20&callback=cb. It passes the result with event type 9 to MoreGameFetcher on
	 * a new thread. The callback name is read before the rename.
	 */
	public void fetchMoreGame(String url,String analyticsParams) {
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter("callback");
		String moreGameParams = uri.getQuery();
		if(!TextUtils.isEmpty(moreGameParams)){
			moreGameParams = moreGameParams.replace("start=", "sp=");
			moreGameParams = moreGameParams.replace("end=", "ep=");
			url += "&"+moreGameParams;
		}
		
		AdRequest req = new AdRequest();
		req.setAdType(getAdType());
		req.setPublisherID(this.getPublisherId());
		req.setAppVersion(BaseAdView.appVersion);
		req.setEventType(9);
		new Thread(new MoreGameFetcher(this,req,moreGameParams, analyticsParams, callback)).start();
	}

	/**
	 * Answers a page query such as apps=a,b,c&callback=cb by calling cb with a JSON object of
	 * comma lists. Installed packages go under installed, and, among the rest, those whose APK is
	 * in the download dir go under downloaded. With a installed and b downloaded, the reply is
	 * {"installed":"a","downloaded":"b"}.
	 */
	protected void checkInstalledApps(String url) {
		Uri uri = Uri.parse(url);
		String apps = uri.getQueryParameter("apps");
		String callback = uri.getQueryParameter("callback");
		// Asks the client for the list only when none is known; this call still uses whatever list
		// is present now.
		if(client!=null && downloadedApps==null){
			client.requestAppList();
		}
		JSONObject resultJson = new JSONObject();
		String[] queriedApps = apps == null ? new String[0] : apps.split(",");
		if(queriedApps.length>0 && activity!=null){
			List<String> downloadedList = new ArrayList<String>();
			if(downloadedApps!=null && downloadedApps.size()>0){
				File apkFile = null;
				for(DownloadedAppInfo appInfo:downloadedApps){
					// Each downloaded file's package name is read from the APK itself; unreadable
					// files are skipped.
					String path = Environment.getExternalStorageDirectory() +
							File.separator + EngineConfig.downloadDir +
							File.separator + appInfo.getFileName();
					try {
						apkFile = new File(path);
						String pkgName = FileUtils.getApkPackageName(apkFile, activity);
						if(pkgName!=null){
							downloadedList.add(pkgName);
						}
					} catch (Exception e) {}
				}
			}
			PackageManager mgr = activity.getPackageManager();
			StringBuilder installedList = new StringBuilder();
			StringBuilder pendingInstall = new StringBuilder();
			PackageInfo pkgInfo = null;
			for(String packageName:queriedApps){
				try {
					pkgInfo = mgr.getPackageInfo(packageName, 0);
					if(pkgInfo!=null){
						installedList.append(packageName).append(",");
					}else if(downloadedList.contains(packageName)){
						pendingInstall.append(packageName).append(",");
					}
				} catch (PackageManager.NameNotFoundException e) {
					// not installed: list it if its APK has been downloaded
					if(downloadedList.contains(packageName)){
						pendingInstall.append(packageName).append(",");
					}
				}
			}
			
			// Drops the trailing comma, e.g. a,b, becomes a,b; an empty list leaves the key out.
			if(installedList.length()>0){
				try {
					resultJson.put("installed", installedList.subSequence(0, installedList.length()-1));
				} catch (JSONException e) {Logger.debug(TAG, "construct installed list failed");}
			}
			if(pendingInstall.length()>0){
				try {
					resultJson.put("downloaded", pendingInstall.subSequence(0, pendingInstall.length()-1));
				} catch (JSONException e) {Logger.debug(TAG, "construct downloaded list failed");}
			}
			
			// Without a current banner the result is built but not delivered.
			if(currentBanner!=null){
				String javascript = "javascript:" + callback + "('" + Uri.encode(resultJson.toString()) + "')";
				currentBanner.loadUrl(javascript);
			}
		}
	}

	/**
	 * Returns true only on SDK 8 or later, with a live activity and an active network. Every false
	 * case notifies the listener, but only the no-network case also calls onAdFailed.
	 */
	protected boolean isNetworkReady() {
		 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			notifyFailed(2003, "android sdk level below 8");
		 }else if(this.activity == null) {
			notifyFailed(2009, "Activity has been destroyed");
		 }else if(!FileUtils.isNetworkAvailable(this.activity)){
			PBException jalvatiaEx = new PBException(2000, "There isn't any activate network connection in your mobile");
			notifyFailed(jalvatiaEx.getErrorCode(), jalvatiaEx.getErrorMsg());
			onAdFailed(jalvatiaEx);
			return false;
		 }else{
			 return true;
		 }
		 
		 return false;
	}

	/**
	 * Scans the downloaded list and starts an install activity for each APK whose package matches.
	 * packageName must be non-null; parse and start errors are only logged.
	 */
	protected void installApk(String packageName) {
		if(downloadedApps!=null && downloadedApps.size()>0){
			File apkFile = null;
			for(DownloadedAppInfo appInfo:downloadedApps){
				String path = Environment.getExternalStorageDirectory() +
						File.separator + EngineConfig.downloadDir +
						File.separator + appInfo.getFileName();
				try {
					apkFile = new File(path);
					String pkgName = FileUtils.getApkPackageName(apkFile, activity);
					if(packageName.equals(pkgName)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(path)),
								"application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					Logger.debug(TAG, "parse APK error or start install error");
				}
			}
		}
	}
	
	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Sends the tick count while the client still exists, then detaches the container from its
	 * parent and unregisters from the shared client. It then releases the stats reporter and drops
	 * the activity, so afterwards the client and activity are null.
	 */
	public synchronized void destroy(){
		if(tickCount!=0){
			// For example, five ticks on ad type 1 give
			// counterUrl?tt=5&evt=111&adtype=1&pid=P&appv=V.
			StringBuilder tickParams = new StringBuilder(ConfigUrls.counterUrl)
			.append("?");
			tickParams.append("tt").append("=").append(tickCount);
			tickParams.append("&").append("evt").append("=").append(111);
			tickParams.append("&").append("adtype").append("=").append(this.getAdType());
			tickParams.append("&").append("pid").append("=").append(this.getPublisherId());
			tickParams.append("&").append("appv").append("=").append(this.getAppVersion());
			if (client != null) {
				client.submitReport(tickParams.toString(), "CounterList");
			}
			tickCount = 0;
		}
		if (this.displayContainer != null) {
			ViewGroup vg = (ViewGroup) this.displayContainer.getParent();
			if (vg != null) {
				vg.removeView(this.displayContainer);
			}
			this.displayContainer.removeAllViews();
		}
		if (client!=null) {
			Logger.debug(TAG, "before unInitialize");
			// Unregisters only if initClient registered this hash code, which keeps initialize and
			// uninitialize paired.
			if(clientHashes!=null && clientHashes.contains(this.hashCode())){
				Logger.debug(TAG, "unInitialize:"+this);
				clientHashes.remove((Integer)this.hashCode());
				client.uninitialize(this);
			}
			client = null;
		}
		if(statsReporter!=null){
			statsReporter.release();
		}
		if (activity != null) {
			activity = null;
		}
	}
	
	/**
	 * Retries the manifest lookup on every call while the id is empty.
	 */
	public String getPublisherId(){
		if(TextUtils.isEmpty(publisherId)){
			loadAppInfo(activity);
		}
		return publisherId;
	}
	
	public String getAppVersion(){
		return appVersion;
	}
	
	public String getPlaceId(){
		return placeId;
	}
}
