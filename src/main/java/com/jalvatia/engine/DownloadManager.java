/*
 * Manages app downloads requested by ad clicks and predownloads. A single instance from
 * getInstance holds a bounded RequestQueue, a pendingRequests list restored from the database, and
 * at most one currentRequest. Work is handed to an internal Handler as numbered messages.
 * initialize must run before startDownload accepts work: it creates the thread pool, registers the
 * action receiver, marks every stored download paused and starts the database query thread.
 * startDownload first tries to open an installed app, then to install an archive already on disk,
 * and only then queues a new request; each outcome is reported as a status URL posted to the
 * handler.
 */
package com.jalvatia.engine;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalvatia.v4.notification.NotificationBuilder;
import com.jalvatia.v4.l.NetworkChangeListener;
import com.jalvatia.v4.l.NetworkMonitor;
import com.jalvatia.v4.storage.DownloadDao;
import com.jalvatia.v4.storage.ErrorReporter;
import com.jalvatia.v4.storage.PreDownloadStore;
import com.jalvatia.v4.storage.PackageDownloadDao;
import com.jalvatia.v4.u.ToastMessages;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;
import com.jalvatia.v4.util.UrlParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registered as a network listener in the constructor, so onConnectivityChanged keeps
 * networkAvailable and networkType current from the first getInstance call on.
 */
public class DownloadManager implements NetworkChangeListener{

	    private static final String TAG = "CoCoAdSDK-DownloadManager";

	   /**
	    * Passed with a QueuePolicy to the RequestQueue constructor; when enqueue returns false,
	    * startDownload reports 2207 or 2208.
	    */
	   private static int maxQueueSize = 5;	 
	    /**
	     * Milliseconds handleErrorCode waits before posting message 6 again, so with 5000 the next
	     * attempt follows a failure by five seconds.
	     */
	    private static int retryDelay = 5000;
	    /**
	     * Size of the fixed pool created in initialize and handed to every DownloadRequest built
	     * after that.
	     */
	    private static int threadPoolSize = 4;
	    
	    /**
	     * Static, so it is read from a WebView only on the first construction and then kept.
	     */
	    public static String userAgent;
	    /**
	     * Limit used by the default branch of handleErrorCode: with 10, a request that has failed
	     * 9 times stays queued and one that has failed 10 times is removed.
	     */
	    private static int maxFailedCount = 10;
	    
	    
	    private static DownloadManager instance;
	    
	    Context context;
	    /**
	     * Filled by queryPendingRequests and guarded by synchronizing on the list itself.
	     */
	    ArrayList<DownloadRequest> pendingRequests = new ArrayList<>();
	    RequestQueue requestQueue;
	    /**
	     * The request now downloading; null means idle, which startDownload and
	     * onConnectivityChanged test and handleErrorCode restores.
	     */
	    DownloadRequest currentRequest;
	    private ExecutorService executor;
	    DownloadCallback callback;
	    /**
	     * Receives the numbered messages posted by this class and is also passed to each
	     * DownloadRequest.
	     */
	    private Handler handler = new DownloadManagerHandler(this);
	    boolean networkAvailable;
	    int networkType;
	    private boolean initialized;
	    
	    NotificationManager notificationManager;
	    
	    Handler callbackHandler;
	    
	    PackageManager packageManager;
	    
	    NetworkMonitor networkMonitor;
	    
	    /**
	     * Registered in initialize for the finish-pending and progress-dismiss actions and
	     * unregistered in uninitialize.
	     */
	    private BroadcastReceiver actionReceiver = new DownloadActionReceiver(this);
	    
	    private Runnable dbQueryTask = new DownloadStarter(this);
	    
	    /**
	     * Set by startDbQuery; while it is non-null no second query thread is started.
	     */
	    Thread dbQueryThread;
	    
	    /**
	     * When non-null, reused to repost the current request's notification after a duplicate
	     * user click.
	     */
	    NotificationBuilder notificationBuilder;
		 
	    /**
	     * Private; getInstance calls it once, and the context and handler from that first call
	     * stay in use.
	     */
	    private DownloadManager(Context context, Handler handler) {
	        
	        Logger.debug(TAG, "Construct DownloadManager");
	        this.context = context;
	        
	        notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        packageManager = this.context.getPackageManager();
	        
	        requestQueue = new RequestQueue(maxQueueSize, new QueuePolicy());
	        
	        requestQueue.clear();
	        
	        pendingRequests.clear();
	        
	        callbackHandler = handler;
	        
	        // Registering here means connectivity changes reach the instance even before
	        // initialize has run.
	        networkMonitor = NetworkMonitor.getInstance(this.context);
	        
	        networkMonitor.addListener(this);
	        
	        // The WebView is built only to read the platform's default user-agent string.
	        if (userAgent == null) {
	        	WebView view = new WebView(context);
	        	userAgent = view.getSettings().getUserAgentString();
	        }
	    }
	    
	    /**
	     * Synchronized so concurrent first calls build one instance; later calls ignore their
	     * arguments and return the existing one.
	     */
	    public static synchronized DownloadManager getInstance(Context context, Handler handler) {
	        
	        if (instance == null) {	            
	            instance = new DownloadManager(context, handler);        
	        } 
	        
		    return instance;
	    }
	    
	    /**
	     * Cases 2102, 2107, 2110 and 2205 call requestQueue.remove(), three of them with a toast;
	     * 2109 only sends an error report. Every path then finishes and clears currentRequest and
	     * posts message 6 after retryDelay.
	     */
	    void handleErrorCode(int code) {
	        
	        Logger.debug(TAG, "errorCode:" + code);
	        
	        switch (code) {
	        case 2102:
	        	requestQueue.remove();
	        	Toast.makeText(context, ToastMessages.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
	        	break;
	        	
	        case 2107:
	        	requestQueue.remove();
	        	Toast.makeText(context, ToastMessages.FILE_NOT_FOUND, Toast.LENGTH_SHORT).show();
	        	break;
	        	
	        case 2109:
	            // Leaves the queue untouched, so the request is still there for the delayed retry.
	            new ErrorReporter().report(currentRequest.getReportUrl());
	            break;
	        case 2110:
	        	requestQueue.remove();
	        	Toast.makeText(context, ToastMessages.DISK_FULL, Toast.LENGTH_SHORT).show();
	        	break;
	        case 2205:
	        	requestQueue.remove();
	            break;
	        // Any other code removes the request only after maxFailedCount failures and otherwise
	        // keeps it queued for retry.
	        default:
	            // drop the request once it failed too often
	            if (currentRequest.getFailedCount() >= maxFailedCount) {
	                requestQueue.remove();	                
	            }
	        }
	        // Clearing currentRequest marks the manager idle, so the next startDownload enqueues
	        // and triggers instead of taking the busy path.
	        currentRequest.finish();
	        currentRequest = null;
	        dumpQueue();	        
	        handler.sendEmptyMessageDelayed(6, retryDelay);        
	    }
	    
	    /**
	     * Passes the archive to the system installer through ACTION_VIEW with the package-archive
	     * MIME type; NEW_TASK is set because the context need not be an Activity.
	     */
	    void installApk(String apkPath) {
	        Intent intent = new Intent(Intent.ACTION_VIEW); 
	        File file = new File(apkPath);
	        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
	    }
	    
	    /**
	     * Returns true and launches the app only when the package is installed with a versionCode
	     * of at least requiredAppVerCode; an unknown package returns false. With Integer.MIN_VALUE
	     * any installed version qualifies.
	     */
	    private boolean openInstalledApp(String pkName, int requiredAppVerCode) {
	        boolean opened = true;
	        PackageInfo installedAppPkgInfo = null;

	        try {
	            Logger.debug(TAG, "Before query packageName:" + pkName);
	            installedAppPkgInfo = packageManager.getPackageInfo(pkName, 0);
	            
	            Logger.debug(TAG, "installedAppPkgInfo:" + (installedAppPkgInfo == null ? "" : installedAppPkgInfo));
	             
	            if (installedAppPkgInfo != null && installedAppPkgInfo.versionCode >= requiredAppVerCode) {
	                FileUtils.openApp(context, installedAppPkgInfo.packageName);
	            } else {
	                opened = false;
	            }
	            
	        } catch (PackageManager.NameNotFoundException nameEx) {
	            Logger.debug(TAG, "Package:" + pkName + " not found.");
	            opened = false;
	        }
	        
	        return opened;
	    }
	    
	    /**
	     * Returns null instead of throwing when the package is not installed.
	     */
	    final PackageInfo getInstalledPackageInfo(String pkName) {
	        
	        PackageInfo installedAppPkgInfo = null;

	        try {
	            Logger.debug(TAG, "Before query packageName:" + pkName);
	            installedAppPkgInfo = packageManager.getPackageInfo(pkName, 0);
	        } catch (PackageManager.NameNotFoundException nameEx) {
	            Logger.debug(TAG, "Package:" + pkName + " not found.");
	        }
	        return installedAppPkgInfo;
	    }
	    
	    /**
	     * Builds its URL from currentRequest, so it may only be called while a request is current;
	     * like reportStatus it posts the URL as message 9.
	     */
	    void reportProgress(int eventCode, int errorCode) {
	    	
	    	String progressUrl = DownloadUrlBuilder.buildDownloadUrl(currentRequest, eventCode, errorCode);
	    	
	        Logger.debug(TAG, "reportData:" + progressUrl);
	        
	        handler.obtainMessage(9, progressUrl).sendToTarget();
	    }
	    /**
	     * Rows are matched by the decoded last path segment, so for "dl/a%20b.apk" the row with
	     * file_name "a b.apk" gets the new adInfo.
	     */
	    private void updateAdInfo(String url, String adInfo) {
	        
	        String fileName = Uri.decode(Uri.parse(url).getLastPathSegment());
	        
	        DownloadDao downloadDao = new DownloadDao();
	        
	        ContentValues values = new ContentValues();
	        
	        values.put("adInfo", adInfo);
	        downloadDao.update(values, "file_name" + "=?", new String[] { fileName });
	        
	    }
	    
	    /**
	     * Looks for an archive named after the URL's last path segment in the download directory.
	     * It is parsed if the download table has no row for that name, or else if the
	     * package-download table knows the package; in either case the archive's versionCode must
	     * reach appVerCode.
	     */
	    private boolean checkDownloadedApp(String packageName, String url, int appVerCode) {
	        
	        PackageInfo downloadedAppPkgInfo = null;
	        
	        DownloadDao downloadDao = new DownloadDao();

	        String fileName = Uri.decode(Uri.parse(url).getLastPathSegment());
	        
	        String downloadFullName = FileUtils.getDownloadDir() + File.separator + fileName;
	        
	        Cursor downloadCursor = null;
	        try {
	        
	        	downloadCursor = downloadDao.queryByFileName(fileName);
	        
	        	// A null cursor skips this route; only an empty result together with an existing
	        	// file leads to parsing the archive.
	        	if (downloadCursor != null && downloadCursor.getCount() == 0 && new File(downloadFullName).exists()) {
	            
	        		downloadedAppPkgInfo = packageManager.getPackageArchiveInfo(downloadFullName, 0);
	        	}
	        } finally {
	        	// Closes the cursor even if parsing the archive throws.
	        	if (downloadCursor != null) {
	        		downloadCursor.close();
	        	}
	        }
	        
	        if (downloadedAppPkgInfo == null) {
	            
	            PackageDownloadDao packageDao = new PackageDownloadDao();
	            
	            if (packageDao.queryByPackageName(packageName) != null && new File(downloadFullName).exists()) {
	               
	                downloadedAppPkgInfo = packageManager.getPackageArchiveInfo(downloadFullName, 0);
	            }
	        }
	                
	        Logger.debug(TAG, "downloadedAppPkgInfo:" + (downloadedAppPkgInfo == null ? "" : downloadedAppPkgInfo));
	        
	        return downloadedAppPkgInfo != null && downloadedAppPkgInfo.versionCode >= appVerCode;
	    }
	    
	    /**
	     * Returns null when the file cannot be read as a package archive.
	     */
	    final String getArchivePackageName(final String fullName) {
	    	PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(fullName, 0);
	    	return pkgInfo == null ? null : pkgInfo.packageName;
	    }
	    
	    /**
	     * Runs DownloadStarter on a thread named AsyncDBQuery, starting at most one while
	     * dbQueryThread stays non-null.
	     */
	    private void startDbQuery() {
	        
	        if (dbQueryThread == null) {
	        	dbQueryThread = new Thread(dbQueryTask, "AsyncDBQuery");
	            dbQueryThread.start();
	        }
	    }
	    
	    /**
	     * Called after a new request was queued while another downloads. A LOW current request
	     * leads to message 7; a HIGH one makes the caller get status 2208 and a busy toast.
	     */
	    private void handleBusyRequest(String url, String adInfo) {
	        
	        Logger.debug(TAG, "CurrentRequest PRI:" + currentRequest.getPriority());
	        
	        if (currentRequest.getPriority() == Priority.LOW) {
	            
	            handler.sendEmptyMessage(7);
	            
	        } else {
	            
	            reportStatus(url, adInfo, 2208);
	            
	            Toast.makeText(context, ToastMessages.DOWNLOAD_BUSY, Toast.LENGTH_SHORT).show();	            
	        }
	    }
	    
	    private void deleteExpiredPreDownloadData() {
	    	
	    	Logger.debug(TAG, "delete expire predown data.");
	    	
	    	PreDownloadStore fileHelper = new PreDownloadStore();
	    	
	    	fileHelper.deleteExpired();    	
	    	
	    }
	    
	    /**
	     * Returns whether the file holds a millisecond timestamp from today.
	     */
	    final boolean isTodayStamp(String filename) {
	    	
	    	// Reads the whole file in one read sized by available(), parses it as decimal
	    	// milliseconds and compares year, month and day in the default time zone. A stamp
	    	// written at 23:59 checked at 00:01 the next day gives false; a missing, empty or
	    	// unparsable file also gives false.
	    	FileInputStream inStream = null;
	    	
	    	try {
	    	
	    		inStream = new FileInputStream(filename);
	    	
	    		int len = inStream.available();
	    	
	    		if (len == 0) return false;
	    	
	    		byte[] datas = new byte[len];
	    		
	    		inStream.read(datas);
	    	
	    		String strText = new String(datas);	    		
	    		
	    		Long time = Long.parseLong(strText);
	    		
	    		Date stampTime = new Date(time);
	    		Date nowTime = new Date(System.currentTimeMillis());
	    		
	    		if (stampTime.getYear() == nowTime.getYear() &&  stampTime.getMonth() == nowTime.getMonth() &&  stampTime.getDate() == nowTime.getDate()) {
	    			return true;
	    		} else {
	    			return false;
	    		}
	    		
	    	} catch (FileNotFoundException e) {
	    		
	    		Logger.debug(TAG, "file not found.");
	    		 
	    		return false;
	    		
	    	} catch (Exception e) {
	    		
	    		e.printStackTrace();
	    		
	    		Logger.debug(TAG, "read file exception.");
	    		
	    		return false;
	         	    
	    	} finally {
	    		// Runs on every path, including the early returns above.
	    		if (inStream != null) {
	    			
	    			try {
	    				inStream.close();
	    			} catch (Exception e) {
	    				
	    			}
	    		}
	    	}
	    }
	    
	    /**
	     * Only logs the queue size and each request's toString between markers; no state changes.
	     */
	    final void dumpQueue() {
	    	
	    	Iterator<DownloadRequest> iter = requestQueue.iterator();
	    	
	    	Logger.debug(TAG, "Queue Size:" + requestQueue.size());
	    	
	    	Logger.debug(TAG, "=============DUMP QUEUE BEGIN==============");
	    	
	    	while (iter.hasNext())
	    	{
	    		DownloadRequest item = iter.next();
	    		
	    		Logger.debug(TAG, item.toString());
	    	}
	    	
	    	Logger.debug(TAG, "=============DUMP QUEUE END================");
	    }
	    
	    /**
	     * Overwrites the file with the current milliseconds as decimal text, the format
	     * isTodayStamp parses. Errors are logged and not thrown.
	     */
	    final void writeTimestamp(String filename) {
	    	
	    	FileOutputStream fileOutputStream = null;
	    	
	    	try {
	    		
	    		fileOutputStream = new FileOutputStream(filename);
	    		
	    		long time = System.currentTimeMillis();
	    		
	    		String strText = new String("" + time);
	    		
	    	    fileOutputStream.write(strText.getBytes());
	    	    fileOutputStream.flush();
	    	    fileOutputStream.close();
	    	    
	    	} catch (FileNotFoundException e) {
	    		
	    		Logger.debug(TAG, "File not found");
	    		
	    	} catch (IOException e) {
	    		
	    		Logger.debug(TAG, "IOException");
	    		
	    	} finally {
	    		
	    		if (fileOutputStream != null) {
	    			try {
	    			fileOutputStream.close();
	    			} catch (Exception e) {
	    				
	    			}
	    		}
	    	}
	    }
	    
	    /**
	     * Turns each pending database row into a restored DownloadRequest and adds it to
	     * pendingRequests. A row in the downloading state gets HIGH priority and all others LOW.
	     * Message 5 is posted whether or not the query returned a list, and only after the list is
	     * filled.
	     */
	    final void queryPendingRequests() {

	        Logger.debug(TAG, "queryPendingRequestFromDB.");
	        // restore pending requests stored in the database
	        boolean predownload;
	        DownloadDao dao = new DownloadDao();
	        List<DownloadData> downloads = dao.queryPending();
	        if (downloads == null) {
	            handler.sendEmptyMessage(5);
	        } else {
	            synchronized (pendingRequests) {
	                for (DownloadData download : downloads) {
	                    Priority priority;
	                    if (download.download_status == DownloadState.downloading) {
	                        priority = Priority.HIGH;
	                    } else {
	                        priority = Priority.LOW;
	                    }
	                    // A row counts as a predownload only if adInfo contains "&pred=1", so
	                    // "a=1&pred=1" matches while a bare "pred=1" with no ampersand does not.
	                    predownload = download.adInfo != null && download.adInfo.contains("&pred=1") ? true : false;
	                    DownloadRequest request = new DownloadRequest(context, Uri.parse(download.url), handler, executor,
	                            priority, download.id, (int) download.total_size, download.adInfo, (int) download.download_status, download.pkg_name, download.version, download.failed_count, true, predownload);
	                    pendingRequests.add(request);
	                }
	            }
	            handler.sendEmptyMessage(5);
	        }
	    }
	    
	    /**
	     * Reads the stored predownload list and hands it to the handler as message 10.
	     */
	    final void loadPreDownloads() {
	    	
	        PreDownloadStore fileHelper = new PreDownloadStore();
	        
	        List<PreDownloadData> data = fileHelper.getPreDownloadList();
	        
	        handler.obtainMessage(10, data).sendToTarget();
	    }
	    
	    /**
	     *  Initialize download manager
	     */
	    public void initialize() {        

	    	Logger.debug(TAG, "initialize");

	        // A second call does nothing until uninitialize clears the flag.
	        if (!initialized) {

	        	executor = Executors.newFixedThreadPool(threadPoolSize);
	        	
	            IntentFilter  filter = new IntentFilter();
	            filter.addAction(EngineConfig.actionDownloadFinishPending);
	            filter.addAction(EngineConfig.actionDownloadProgressDismiss);
	            
	            context.registerReceiver(actionReceiver, filter);

	            if (FileUtils.isExternalStorageAvailable()) {
	                
	                DownloadDao downloadDao = new DownloadDao();
	                ContentValues values = new ContentValues();
	                values.put("download_status", Integer.valueOf(DownloadState.paused));
	                
	                // A null selection updates every row, so after a restart no stored download is
	                // left marked active.
	                downloadDao.update(values, null, null);
	            }
	           
	            startDbQuery();
	            
	            deleteExpiredPreDownloadData();
	            	           
	            initialized = true;
	        }
	    }
	    

	    /**
	     *  Uninitialize download manager
	     */
	    public void uninitialize() {

	    	Logger.debug(TAG, "unInitialize");
	        // shutdown lets running tasks finish but accepts no new ones; clearing the field lets
	        // a later initialize build a fresh pool.
	        if (initialized) {
	        	
	            if (executor != null) {
	                executor.shutdown();
	                executor = null;
	            }
	            context.unregisterReceiver(actionReceiver);
	            initialized = false;
	        }
	    }
	    
	    /**
	     * Only a Wi-Fi connection while idle restarts the database query; other changes just
	     * record the state.
	     */
	    @Override
	    public void onConnectivityChanged(int networkType, int networkState) {
	    	
	        Logger.debug(TAG, "onConnectivityChanged, networkType:" + networkType + ", status:" + networkState);
	        networkAvailable = (networkState == NetworkStatus.CONNECTED ? true : false);
	        this.networkType = networkType;
	        Logger.debug(TAG, "mIsNetworkAvailable:" + networkAvailable + ", mCurrentRequest:" + currentRequest);
	        
	        if (networkAvailable && currentRequest == null) {

	            synchronized (pendingRequests) {
	            	if (networkType == NetworkStatus.TYPE_WIFI) {
	            		startDbQuery();
	            	}
	            }
	        }
	    }

	    /**
	     *  Set callback for status changing
	     */
	    public void setCallback(DownloadCallback callback) {
	        // Ignored before initialize, so initialize has to be called first.
	        if (initialized) {
	            this.callback = callback;
	        }
	    }
	    
	    /**
	     * Starts a new thread on every call.
	     */
	    public void requestPreDownloadList(final String pid, final String appVersion) {
	    	
	    	new Thread(new PreDownloadListTask(this, pid, appVersion)).start();    	
	    }
	    
	    /**
	     * Builds the status URL with eventCode22 and the given reason and posts it as message 9.
	     */
	    public void reportStatus(String url, String adinfo, int failReason) {
	    	
	    	String failedUrl = DownloadUrlBuilder.buildReportUrl(url, adinfo, EventCode.eventCode22, failReason);
	 	      
	    	Logger.debug(TAG, "reportData:" + failedUrl);
	 	      
	    	handler.obtainMessage(9, failedUrl).sendToTarget();
	    	
	    }

	    /**
	     * Runs the full request path. With "x.apk#pkg=a.b&dlappv=12" the url is "x.apk", the
	     * package "a.b" and the version 12; the installed app and then the archive on disk are
	     * checked before any download is queued.
	     */
	    public void startDownload(String downloadUrl, String adinfo, boolean preDownload) {
	    	
	    	if (!initialized) {
	    		reportStatus(downloadUrl, adinfo, 2200);
	    		return;
	    	}
	    	String fragment = null;
	    	String url = null;
	    	if (downloadUrl.indexOf("#") == -1) {
	    		url = downloadUrl;
	    	} else { 
	    		url = downloadUrl.substring(0, downloadUrl.indexOf("#"));
	    		Uri uri = Uri.parse(downloadUrl);
	    		fragment = uri.getFragment();
	    	}

	    	Logger.debug(TAG, "downloaUrl:" + downloadUrl + ", adInfo:" + adinfo + ", fragment:" +
	    			(fragment == null ? "null" : fragment) + ", url:" +  (url == null ? "null" : url)); 

	    	// A URL without "#" leaves fragment null and is rejected with 2201.
	    	if (url == null || fragment == null) {
	    		Logger.error(TAG, "Invalid parameters");
	    		reportStatus(downloadUrl, adinfo, 2201);
	    		return;
	    	}
	    	

	    	Map<String, String> params = UrlParams.parse(fragment);
	    	String packageName = params.get("pkg");
	    	String ver = params.get("dlappv");

	    	Logger.debug(TAG, "packageName:" + packageName + ", appVerCode:" + ver);


	    	// A missing or non-numeric dlappv keeps Integer.MIN_VALUE, so any installed or
	    	// downloaded version satisfies the checks below.
	    	int appVerCode = Integer.MIN_VALUE;

	    	try {
	    		appVerCode = Integer.parseInt(ver);
	    	} catch (NumberFormatException nfe) { /* keep the default */}

	    	// Checked before the archive, so an installed up-to-date app is opened rather than
	    	// reinstalled.
	    	if (openInstalledApp(packageName, appVerCode)) {
	    		reportStatus(downloadUrl, adinfo, 2202);
	    		return;
	    	}

	    	// Given the full URL; its last path segment excludes the fragment, so the name matches
	    	// the file installed below.
	    	boolean appDownloaded = checkDownloadedApp(packageName, downloadUrl, appVerCode);
	    	if (appDownloaded) {
	    		Logger.debug(TAG, "App downloaded, try to install it");
	    		reportStatus(downloadUrl, adinfo, 2203);
	    		PackageDownloadDao packageDownloadDao = new PackageDownloadDao();
	    		packageDownloadDao.insert(packageName, adinfo);
	    		String fileName = Uri.decode(Uri.parse(downloadUrl).getLastPathSegment());
	    		installApk(FileUtils.getDownloadDir() + File.separator + fileName);
	    		return;
	    	}

	    	// Predownloads are LOW and user clicks HIGH; the failed count starts at 0.
	    	DownloadRequest request = new DownloadRequest(context, Uri.parse(url), handler, executor, preDownload ? Priority.LOW : Priority.HIGH, adinfo, packageName, ver, 0, networkMonitor.getNetworkType(), preDownload);


	    	// Only a toast; the request is still queued while offline.
	    	if (!networkAvailable) {
	    		Toast.makeText(context, ToastMessages.NETWORK_UNAVAILABLE, Toast.LENGTH_SHORT).show();
	    	}


	    	// Idle: enqueue and post message 6 with the TYPE_USERCLICK ordinal as arg1; a refused
	    	// enqueue is reported as 2207.
	    	if (currentRequest == null) {
	    		
	    		if (requestQueue.enqueue(request)) {
	    			handler.obtainMessage(6, TriggerType.TYPE_USERCLICK.ordinal(), 0).sendToTarget();
	    		} else {
	    			reportStatus(downloadUrl, adinfo, 2207);
	    		}
	    		
	    	} else if (currentRequest.getDownloadUri().equals(request.getDownloadUri())) {

	    		// Same URI as the current download: the stored adInfo is updated, and for a user
	    		// click a toast is shown and 2204 reported; a duplicate predownload is otherwise
	    		// silent.
	    		Logger.debug(TAG, "Found dup request");

                updateAdInfo(downloadUrl, adinfo);
	    		
	    		if(!preDownload){

	    			Toast.makeText(context, ToastMessages.ALREADY_DOWNLOADING, Toast.LENGTH_SHORT).show();

	    			// The notification is reposted and the priority raised only when a builder
	    			// exists.
	    			if (notificationBuilder != null) {
	    				notificationManager.notify(currentRequest.getNotificationId(), notificationBuilder.build());
	    				currentRequest.setPriority(Priority.HIGH);
	    			}
                
	    			reportStatus(downloadUrl, adinfo, 2204);
	    		}
               	    		
    
	    	} else if (requestQueue.enqueue(request)) {
	    		// Busy with another URI and the queue accepted the request, so handleBusyRequest
	    		// decides the response.
	    		handleBusyRequest(downloadUrl, adinfo);
	    	} else {
	    		
	    		// Queue refused: an equal queued request is raised to HIGH and enqueued again.
	    		DownloadRequest vipRequest = requestQueue.findRequest(request);

	    		if (vipRequest != null) {
	    			vipRequest.setPriority(Priority.HIGH); 
	    			if (requestQueue.enqueue(vipRequest)) {
	    				handleBusyRequest(downloadUrl, adinfo);
	    			}
	    		} else {
	    			// No matching queued request: reported as 2208 with the busy toast, as
	    			// handleBusyRequest does for a HIGH current request.
	    			reportStatus(downloadUrl, adinfo, 2208);
	    			Toast.makeText(context, ToastMessages.DOWNLOAD_BUSY, Toast.LENGTH_SHORT).show();
	    		}
	    	}
	    }
}
