/*
 * Full-screen activity that shows one ad from the AdResponse in its start intent and serves
 * requests coming from that ad's page. Its BannerAd and handler pass page actions to the methods
 * here, which start downloads, report stats events, answer which apps are installed, or run a
 * "show more" task on a new thread. The JalvaTiaClient engine is fetched in onCreate, and
 * initAdEngine creates and initializes it again only if it is missing. The static downloadedApps
 * list is shared by all instances.
 */
package com.jalvatia.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalvatia.data.DownloadedAppInfo;
import com.jalvatia.engine.EngineConfig;
import com.jalvatia.engine.JalvaTiaClient;
import com.jalvatia.response.AdResponse;
import com.jalvatia.v4.ads.BannerAd;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;
import com.jalvatia.v4.util.StatsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends Activity
{
  private static final String logTag = AdActivity.class.getName();
  /**
   * Static, so every instance reads one list; checkInstalledApps treats null as "not fetched yet".
   */
  protected static ArrayList<DownloadedAppInfo> downloadedApps = null;
  private JalvaTiaClient client;
  private String appVersion = null;
  private int adType = 0;
  private String placementId = null;
  private String publisherId = null;
  /**
   * Field initializers run before onCreate, so this reporter and the handler below exist before
   * client is obtained.
   */
  private StatsReporter trackingReporter = StatsReporter.getInstance(this);
  /**
   * Assigned in onCreate; checkInstalledApps only calls back into the page when it is non-null.
   */
  BannerAd webView = null;
  Handler handler = new AdMessageHandler(this);

  public AdActivity()
  {
  }

  /**
   * Sends a load time and then an event with code 2301 whose text is adInfo followed by the URL.
   */
  final void reportUrl(String url, String adInfo)
  {
    // Math.round(10.0F) * 1000 gives 10000; the activity keeps no load start time, so that value
    // is reported as the load time alongside the immediate report.
    this.trackingReporter.reportLoadTime(Math.round(10.0F) * 1000, url, adInfo);
    String reportUrl = adInfo + url;
    this.trackingReporter.reportEvent(reportUrl, 2301);
  }

  /**
   * Adds the placement and, when missing, the pid, appv and adtype keys, then asks the client to
   * download. For example, adInfo "a=1" with no such keys becomes "a=1&pid=P&appv=V&adtype=0"
   * before the request, and event 2304 is reported with that string.
   */
  final void loadAdUrl(String url, String adInfo)
  {
    if (client == null)
      initAdEngine();
    if (client != null)
    {
      if (!TextUtils.isEmpty(this.placementId))
        url = url + "&placeid=" + this.placementId;
      // A key is appended only when adInfo contains neither "&key=" nor "key=&".
      if ((adInfo.indexOf("&" + "pid=") == -1) && (adInfo.indexOf("pid=" + "&") == -1))
        adInfo = adInfo + "&pid=" + this.publisherId;
      if ((adInfo.indexOf("&" + "appv=") == -1) && (adInfo.indexOf("appv=" + "&") == -1))
        adInfo = adInfo + "&appv=" + this.appVersion;
      if ((adInfo.indexOf("&" + "adtype=") == -1) && (adInfo.indexOf("adtype=" + "&") == -1))
        adInfo = adInfo + "&adtype=" + this.adType;
      this.client.requestDownload(url, adInfo);
      this.trackingReporter.reportEvent(adInfo, 2304);
    }
    else
    {
      // Event 2302 is reported when the engine could not be obtained, and no download starts.
      this.trackingReporter.reportEvent(adInfo, 2302);
    }
  }

  /**
   * Synchronized so concurrent callers create and initialize the client only once.
   */
  protected synchronized void initAdEngine()
  {
    if (this.client == null)
    {
      this.client = JalvaTiaClient.getInstance(this, this.handler);
      this.client.initialize(this);
    }
  }

  /**
   * Takes a comma list of package names from the URL's "apps" parameter and sorts them into
   * installed ones and ones whose APK was downloaded. It then passes the result as JSON to the
   * page's JavaScript function named by "callback".
   */
  protected void checkInstalledApps(String url)
  {
    Uri uri = Uri.parse(url);
    String apps = uri.getQueryParameter("apps");
    String cb = uri.getQueryParameter("callback");
    // The list request is not awaited, so this call works with whatever downloadedApps holds now.
    if ((this.client != null) && (downloadedApps == null))
      this.client.requestAppList();
    JSONObject appListObject = new JSONObject();
    // A missing "apps" parameter gives no names, so the page gets no answer; otherwise split
    // returns at least one element.
    String[] appList = apps == null ? new String[0] : apps.split(",");
    if (appList.length > 0)
    {
      List downloadedAppList = new ArrayList();
      StringBuilder installedApps = new StringBuilder();
      StringBuilder downloadedAppsStr = new StringBuilder();
      if ((downloadedApps != null) && (downloadedApps.size() > 0))
      {
        Iterator<DownloadedAppInfo> appIterator = downloadedApps.iterator();
        while (appIterator.hasNext())
        {
          DownloadedAppInfo appInfo = appIterator.next();
          // Each downloaded APK is looked up by file name under the engine's download folder on
          // external storage.
          String apkPath = Environment.getExternalStorageDirectory() + File.separator + EngineConfig.downloadDir + File.separator + appInfo.getFileName();
          try
          {
            // An APK whose package name cannot be read is left out.
            String apkPackageName = FileUtils.getApkPackageName(new File(apkPath), this);
            if (apkPackageName != null)
              downloadedAppList.add(apkPackageName);
          }
          catch (Exception e)
          {
          }
        }
      }
      PackageManager packageManager = getPackageManager();
      for (String packageName : appList)
      {
        try
        {
          // getPackageInfo throws NameNotFoundException for uninstalled packages; those are listed
          // in the catch below when their APK was downloaded.
          PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
          if (packageInfo != null)
          {
            installedApps.append(packageName).append(",");
          }
          else
          {
            if (!(downloadedAppList.contains(packageName)))
              continue;
            downloadedAppsStr.append(packageName).append(",");
          }
        }
        catch (PackageManager.NameNotFoundException e)
        {
          if (downloadedAppList.contains(packageName))
            downloadedAppsStr.append(packageName).append(",");
        }
      }
      if (installedApps.length() > 0) 
      {
        try
        {
          // subSequence drops the trailing comma, so "a,b," becomes "a,b".
          appListObject.put("installed", installedApps.subSequence(0, installedApps.length() - 1));
        }
        catch (JSONException e)
        {
          Logger.debug(logTag, "construct installed list failed");
        }
      }
      if (downloadedAppsStr.length() > 0) 
	  {
        try
        {
          appListObject.put("downloaded", downloadedAppsStr.subSequence(0, downloadedAppsStr.length() - 1));
        }
        catch (JSONException e)
        {
          Logger.debug(logTag, "construct downloaded list failed");
        }
      }
      // The callback name is checked first because it is spliced directly into the javascript:
      // URL.
      if ((this.webView != null) && isCallbackName(cb))
      {
        // The JSON is URI-encoded before being placed inside single quotes.
        String jsURL = "javascript:" + cb + "('" + Uri.encode(appListObject.toString()) + "')";
        this.webView.loadUrl(jsURL);
      }
    }
  }

  /**
   * Accepts only dot-separated Java identifiers, such as "window.cb". The -1 limit keeps empty
   * parts, so "a.", ".a" and "a..b" are rejected.
   */
  public static boolean isCallbackName(String name)
  {
    if (TextUtils.isEmpty(name))
      return false;
    for (String part : name.split("\\.", -1))
    {
      if ((part.length() == 0) || !Character.isJavaIdentifierStart(part.charAt(0)))
        return false;
      for (int i = 1; i < part.length(); i++)
      {
        char c = part.charAt(i);
        // Identifier-ignorable characters are refused even though they count as identifier parts.
        if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c))
          return false;
      }
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.client = JalvaTiaClient.getInstance(this, this.handler);
    // The window feature must be requested before setContentView below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    RelativeLayout rv = new RelativeLayout(this);
    setContentView(rv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    Intent startIntent = getIntent();
    AdResponse adresponse = (AdResponse)startIntent.getSerializableExtra("response");
    // These extras feed the pid, appv and placeid values added in loadAdUrl and showMore.
    this.placementId = startIntent.getStringExtra("placementid");
    this.publisherId = startIntent.getStringExtra("pubid");
    this.appVersion = startIntent.getStringExtra("appv");
    this.webView = new BannerAd(this, 8, this.handler);
    this.webView.loadWebAd(adresponse);
    this.webView.show();
    rv.addView(this.webView);
  }

  /**
   * Turns the page's start/end paging keys into sp/ep, so "start=0&end=9" becomes "sp=0&ep=9". It
   * builds an event-type 9 request and runs ShowMoreTask off the UI thread with the callback name.
   */
  public void showMore(String url, String adInfo)
  {
    Uri uri = Uri.parse(url);
    String cb = uri.getQueryParameter("callback");
    String query = uri.getQuery();
    if (!(TextUtils.isEmpty(query)))
    {
      query = query.replace("start=", "sp=");
      query = query.replace("end=", "ep=");
    }
    AdRequest request = new AdRequest();
    request.setAdType(this.adType);
    request.setPublisherID(this.publisherId);
    request.setAppVersion(this.appVersion);
    request.setEventType(9);
    ShowMoreTask showMoreRun = new ShowMoreTask(this, request, query, adInfo, cb);
    new Thread(showMoreRun).start();
  }
}
