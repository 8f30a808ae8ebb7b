/*
 * Builds report and pre-download-list URLs for one service endpoint and sends reports in the
 * background. buildDownloadUrl writes its query by hand from a DownloadRequest, and buildReportUrl
 * from a raw URL whose fragment may carry a pkg value. createRequest puts the same fields as
 * buildReportUrl into a ServerRequest, and execute runs one through BeaconSender.
 */
package com.jalvatia.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvatia.v4.net.BaseRequest;
import com.jalvatia.v4.request.ServerRequest;
import com.jalvatia.v4.security.Signer;
import com.jalvatia.v4.util.AdSettings;
import com.jalvatia.v4.util.UrlParams;

import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadUrlBuilder
{
	/**
	 * With a single thread, beacons are sent one at a time in submission order.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	
	static String buildDownloadUrl(final DownloadRequest request, final int eventCode, final int errorCode)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("http://service.example/core/url?");
		// baseParams goes in as given except that # is escaped, so a literal # cannot turn the
		// rest of the query into a fragment.
		sb.append(String.valueOf(request.getBaseParams()).replace("#", "%23"));
		sb.append("&");
		sb.append(ReportKeys.apkKey);
		sb.append("=");
		sb.append(request.getApkId());
		sb.append("&");
		sb.append(ReportKeys.packageKey);
		sb.append("=");
		sb.append(request.getPackageName());
		sb.append("&");
		sb.append(ReportKeys.urlKey);
		sb.append("=");
		sb.append(Uri.encode(request.getAppUri().toString()));
		sb.append("&");
		sb.append(ReportKeys.eventKey);
		sb.append("=");
		sb.append(eventCode);

		// Only the finish event carries version fields; without PackageInfo they fall back to
		// unknown and -1.
		if (eventCode == EventCode.eventCode23) { // download finish.
			String versionName = "unknown";
			int versionCode = -1;
			final PackageInfo packageInfo = request.getPackageInfo();
			if (null != packageInfo) {
				versionCode = packageInfo.versionCode;
				versionName = packageInfo.versionName;
			}
			sb.append("&");
			sb.append(ReportKeys.versionNameKey);
			sb.append("=");
			sb.append(versionName);
			
			sb.append("&");
			sb.append(ReportKeys.versionCodeKey);
			sb.append("=");
			sb.append(versionCode);
		}

		// -1 means no error, so the key is omitted; any other value, including 0, is appended.
		if (errorCode != -1) {
			sb.append("&");
			sb.append(ReportKeys.errorKey);
			sb.append("=");
			sb.append(errorCode);
		}

		return sb.toString();
	}

	
	/**
	 * Returns the empty string when AdSettings has no instance. Otherwise it fills a Bundle with
	 * request and device fields, adds the common parameters, signs the Bundle, and serializes
	 * every key with URL-encoded values; the first & becomes ?, so keys a and b give url?a=1&b=2.
	 * Key order follows Bundle.keySet, which is not guaranteed to be insertion order.
	 */
	public static String buildPreDownloadListUrl(String pid,String appVersion){
		String requestURL = "";
		AdSettings as = AdSettings.getInstance();
		if (as == null) {
			return requestURL;
		}
		Bundle bundle = new Bundle();
		bundle.putString("adtype", String.valueOf(7));
		bundle.putString("evt", "1");
		bundle.putString("pid", pid);
		bundle.putString("appv", appVersion);

		bundle.putString("model", as.getModel());
		bundle.putString("brand", as.getBrand());
		bundle.putString("jb", "0");

		String widthAndHeight[] = as.getScreenSize();
		// Screen and cell keys are added only when the arrays have exactly 2 and 5 entries.
		if (widthAndHeight != null && widthAndHeight.length == 2) {
			bundle.putString("srw", widthAndHeight[0]);
			bundle.putString("srh", widthAndHeight[1]);
		}
		String cellInfo[] = as.getCellInfo();
		if (cellInfo != null && cellInfo.length == 5) {
			bundle.putString("cell", cellInfo[0]);
			bundle.putString("mcc", cellInfo[1]);
			bundle.putString("mnc", cellInfo[2]);
			bundle.putString("lac", cellInfo[3]);
			bundle.putString("mt", cellInfo[4]);
		}

		bundle.putString("den", "" + as.getDensity());
		bundle.putString("lang", as.getLanguage());
		bundle.putString("cc", as.getCountryCode());
		// useragent
		bundle.putString("ua", as.getUserAgent());

		bundle.putString("err", "0");
		bundle.putString("errs", "");
		// common params
		BaseRequest.commonParams(bundle);

		// sign
		bundle.putString("bt", Signer.sign(bundle));

		// bt is added after Signer.sign has been given the Bundle, so bt is not among the fields
		// passed to the signer, but it is serialized with the rest.
		Set<String> keys = bundle.keySet();
		StringBuilder result = new StringBuilder();
		for (String key : keys) {
			String value = bundle.getString(key);
			// Null and empty values both serialize as key= with nothing after it.
			if (!TextUtils.isEmpty(value)) {
				result.append("&").append(key).append("=")
						.append(URLEncoder.encode(value));
			} else {
				result.append("&").append(key).append("=").append("");
			}
		}

		String param = result.toString();
		if (!TextUtils.isEmpty(param)) {
			param = param.replaceFirst("&", "?");
		}
		requestURL = "http://service.example/core/url"+param;
		return requestURL;
	}
	
	
	
	public static String buildReportUrl(final String rawUrl, final String baseParams, final int eventCode, final int errorCode)
	{
		String url = rawUrl;
		if (null == url) {
			url = "";
		}

		String fragment = null;
		int pound = url.indexOf("#");
		if (pound != -1) {
			final String base = url.substring(0, pound);
			fragment = Uri.parse(url).getFragment();
			url = base;
		}

		String packageName = null;
		if (!TextUtils.isEmpty(fragment)) {
			packageName = UrlParams.parse(fragment).get("pkg");
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("http://service.example/core/url?");
		if (!TextUtils.isEmpty(baseParams)) {
			sb.append(baseParams.replace("#", "%23"));
		}
		sb.append("&");
		sb.append(ReportKeys.apkKey);
		sb.append("=");
		sb.append("");
		sb.append("&");
		sb.append(ReportKeys.packageKey);
		sb.append("=");
		if (!TextUtils.isEmpty(packageName)) {
			sb.append(packageName);
		}
		sb.append("&");
		sb.append(ReportKeys.urlKey);
		sb.append("=");
		if (!TextUtils.isEmpty(url)) {
			sb.append(Uri.encode(url));
		}
		sb.append("&");
		sb.append(ReportKeys.eventKey);
		sb.append("=");
		sb.append(eventCode);

		if (errorCode != -1) {
			sb.append("&");
			sb.append(ReportKeys.errorKey);
			sb.append("=");
			sb.append(errorCode);
		}

		return sb.toString();
	}
	
	public static void execute(ServerRequest request , Context context)
	{
		if (null == executor) {
			executor = Executors.newFixedThreadPool(1);
		}
		final Runnable task = new BeaconSender(request, context);
		executor.execute(task);
	}
	
	/**
	 * Uses the same fragment handling as buildReportUrl, but puts the fields into a Bundle on a
	 * ServerRequest built from baseParams. A missing pkg becomes an empty value, and the url is
	 * stored unencoded, leaving any encoding to ServerRequest.
	 */
	public static ServerRequest createRequest(final String rawUrl, final String baseParams, final int eventCode, final int errorCode)
	{
		String url = rawUrl;
		if (null == url) {
			url = "";
		}

		String fragment = null;
		int pound = url.indexOf("#");
		if (pound != -1) {
			final String base = url.substring(0, pound);
			fragment = Uri.parse(url).getFragment();
			url = base;
		}

		String packageName = null;
		if (!TextUtils.isEmpty(fragment)) {
			packageName = UrlParams.parse(fragment).get("pkg");
		}

		final ServerRequest request = new ServerRequest(baseParams);
		final Bundle params = new Bundle();
		params.putString(ReportKeys.apkKey, "");
		params.putString(ReportKeys.packageKey, (packageName == null ? "" : packageName));
		params.putString(ReportKeys.urlKey, url);
		params.putString(ReportKeys.eventKey, String.valueOf(eventCode));
		if (errorCode != -1) {
			params.putString(ReportKeys.errorKey, String.valueOf(errorCode));
		}

		request.addParams(params);

		return request;
	}
}
