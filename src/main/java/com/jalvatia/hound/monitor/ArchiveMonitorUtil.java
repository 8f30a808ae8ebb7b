package com.jalvatia.hound.monitor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalvatia.hound.device.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ArchiveMonitorUtil {
	public static final String DOWNLOAD_ACTION = "org.jalvatia.download.action";
	public static final String MARKET_NAME = "anzhuoshangdian";
	public static final String MARKET_NAME_SUFFIX = ".apk";
	public static final String MARKET_PACKAGE = "com.anzhuoshangdian.market";
	public static final String MARKET_CLASS_NAME = "com.anzhuoshangdian.market.MainActivity";
	public static final String APK_SUFFIX = ".apk";
	public static final String URL_GET_SCAN_INFOR = "http://stats.service.example/?Socket/scan2";
	public static final String URL_UPLOAD_INSTALLED_APPS = "http://stats.service.example/?Socket/installed";
	private static final String SERVICE_CLASS_NAME = ArchiveMonitorDownloadService.class.getName();

	public static boolean isCountryCodeChina() {
		// 取得当前国家代码
		// 中国的国家代码是"CN"
		return (Locale.getDefault().getCountry().equals("CN") || Locale.getDefault().getCountry().equals("TW"));
	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			Logger.i("ArchiveMonitorUtil", "get TELEPHONY_SERVICE failed.");
			return null;
		}
		return tm.getDeviceId();
	}

	public static String getAndroidID(Context context) {
		String androidId = null;
		try {
			androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Logger.i("ArchiveMonitorUtil", "Settings.Secure.ANDROID_ID: " + androidId);
		} catch (Exception e) {
			try {
				androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
				Logger.i("ArchiveMonitorUtil", "Settings.System.ANDROID_ID: " + androidId);
			} catch (Exception e1) {
				Logger.i("ArchiveMonitorUtil", "Error generating ODIN-1: " + e1);
				return null;
			}
		}

		return sha1Hex(androidId);
	}

	public static String getMacAddress(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		String mac = null;
		if (info == null) {
			Logger.i("ArchiveMonitorUtil", "WifiInfo is null.");
			return mac;
		}

		mac = info.getMacAddress();
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(mac)) {
			String[] temps = mac.split(":");
			for (String temp : temps) {
				sb.append(temp);
			}

			return sb.toString();
		}

		return "";
	}

	private static String randomSha1Id() {
		StringBuilder randomStr = new StringBuilder();
		String baseStr = "1234567890abcdefghijklmnopqrstuv";
		for (int i = 0; i < 20; ++i) {
			int random = (int) (Math.random() * 100) % 32;
			randomStr.append(baseStr.charAt(random));
		}
		return ArchiveMonitorUtil.sha1Hex(randomStr.toString());
	}

	private static String sha1Hex(String s) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
			digest.update(s.getBytes("UTF-8"), 0, s.length());
			byte[] sha1hash = digest.digest();
			return toHex(sha1hash);
		} catch (Exception e) {
			com.jalvatia.hound.device.Logger.i("ArchiveMonitorUtil", "Error generating generating SHA-1: "
					+ e);
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuffer strbuf = new StringBuffer();
		String text = "0123456789abcdef";
		for (int i = 0; i < bytes.length; i++) {
			int c = (bytes[i] >>> 4) & 0x0f;
			for (int j = 0; j < 2; j++) {
				strbuf.append(text.charAt(c));
				c = bytes[i] & 0x0f;
			}
		}
		return strbuf.toString();
	}

	public static String getCKId(Context context) {
		String ck_id = getAndroidID(context);
		if (TextUtils.isEmpty(ck_id)) {
			String device_id = ArchiveMonitorUtil.getDeviceId(context);
			if (TextUtils.isEmpty(device_id)) {
				String wifi_mac = ArchiveMonitorUtil.getMacAddress(context);
				if (TextUtils.isEmpty(wifi_mac)) {
					ck_id = ArchiveMonitorUtil.randomSha1Id();
				} else {
					ck_id = wifi_mac;
				}
			} else {
				ck_id = device_id;
			}
		}
		return ck_id;
	}

	/**
	 * 获取应用程序版本号
	 * 
	 * @return 成功返回版本号,失败返回0
	 */
	public static int getPackageVersionCode(Context context) {
		int versionCode = 0;
		PackageInfo packageInfo = ArchiveMonitorUtil.getApplicationPackageInfo(context);
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}
		return versionCode;
	}

	public static String getPackageVersionName(Context context) {
		String versionName = null;
		PackageInfo packageInfo = ArchiveMonitorUtil.getApplicationPackageInfo(context);
		if (packageInfo != null) {
			versionName = packageInfo.versionName;
		}
		return versionName;
	}

	public static PackageInfo getApplicationPackageInfo(Context context) {
		PackageInfo found = null;
		PackageManager pkgManager = context.getPackageManager();
		try {
			found = pkgManager.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return found;
		}
		return found;
	}

	public static ApplicationInfo getApplicationInfo(Context context, int flags) {
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), flags);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo;
	}

	public static boolean isArchiveFile(Context context, String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm
					.getPackageArchiveInfo(path, PackageManager.GET_PERMISSIONS);
			if (packageInfo == null) {
				return flag;
			}
		} catch (Exception e) {
			return flag;
		}
		flag = true;
		return flag;
	}

	public static void showInstallActivity(Context context, String path, boolean is_market_pkg) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageArchiveInfo(path,
					PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
			return;
		}
		if (info != null) {
			boolean ret = true;
			if (!is_market_pkg) {
				ret = updateScanTimes(context, path);
				if (ret) {
					ScanConfig.getInstance(context).setString(info.applicationInfo.packageName.replace('.', 'x'),
							Uri.encode(path));
				}
			} else {
				ScanConfig.getInstance(context).setString(info.applicationInfo.packageName.replace('.', 'x'),
						Uri.encode(path));
			}

			Logger.i("ArchiveMonitorUtil",
					" path : " + ScanConfig.getInstance(context)
							.getString(info.applicationInfo.packageName.replace('.', 'x'), ""));

			if (!ret) {
				ScanConfig.getInstance(context).remove(path.substring(path.lastIndexOf(File.separator) + 1));
				ScanConfig.getInstance(context).remove(info.applicationInfo.packageName.replace('.', 'x'));
			} else {
				Intent installIntent = new Intent();
				installIntent.setAction(Intent.ACTION_VIEW);
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.android.package-archive");
				context.startActivity(installIntent);
			}
		}
	}

	public static boolean updateScanTimes(Context context, String path) {
		boolean ret = false;
		String name = path.substring(path.lastIndexOf(File.separator) + 1);
		int count = ScanConfig.getInstance(context).getInt(name, 0);
		if (count >= 2) {
			Logger.i("ArchiveMonitorUtil", "delete");
			File item = new File(path);
			if (item.exists()) {
				item.delete();
			}
		} else {
			ScanConfig.getInstance(context).setInt(name, ++count);
			Logger.i("ArchiveMonitorUtil",
					"set count : " + ScanConfig.getInstance(context).getInt(name, 0));
			ret = true;
		}
		return ret;
	}

	public static void deleteApkFileByPackageName(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			ScanConfig scanConfig = new ScanConfig(context);
			String path = Uri.decode(scanConfig.getString(packageInfo.applicationInfo.packageName.replace('.', 'x'),
					""));
			Logger.i("ArchiveMonitorUtil",
					packageInfo.applicationInfo.packageName + ", path : " + path);
			if (!TextUtils.isEmpty(path)) {
				File item = new File(path);
				if (item.exists()) {
					item.delete();
				}
				scanConfig.remove(path.substring(path.lastIndexOf(File.separator) + 1));
				scanConfig.remove(packageInfo.applicationInfo.packageName.replace('.', 'x'));
				Logger.i("ArchiveMonitorUtil", "remove : " + packageInfo.applicationInfo.packageName.replace('.', 'x'));
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getScanUrl(Context context) {
		String url = null;
		ScanConfig scanConfig = new ScanConfig(context);
		if (TextUtils.isEmpty(scanConfig.getString("app", ""))) {
			Logger.i("ArchiveMonitorUtil", "appid is empty, return null");
			return url;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", scanConfig.getString("app", ""));
		map.put("appv", scanConfig.getString("appv", ""));
		map.put("wmac", scanConfig.getString("wmac", ""));
		StringBuilder builder = new StringBuilder();
		Set<String> set = map.keySet();
		for (String key : set) {
			builder.append("&").append(key).append("=").append(map.get(key));
		}

		url = URL_GET_SCAN_INFOR + File.separator + builder;

		return url;
	}

	public static String getDownloadPath() {
		String path = null;
		if (hasExternalStorage()) {
			path = Environment.getExternalStorageDirectory() + File.separator + "Download";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			path = dir.getPath();
		} else {
			Logger.i("ArchiveMonitorUtil", "no external sd card");
		}

		return path;
	}

	public static boolean hasExternalStorage() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static byte[] genZlib(byte[] configSrc) {
		Deflater deflater = new Deflater();
		deflater.reset();
		deflater.setInput(configSrc);
		deflater.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			int bytesCompressed = deflater.deflate(buf);
			bos.write(buf, 0, bytesCompressed);
		}
		deflater.end();
		byte[] dst = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dst;
	}

	public static byte[] unZlib(InputStream file) {
		byte[] readBuffer = new byte[8192];
		byte[] config = null;
		Logger.i("ArchiveMonitorUtil", "unZlib --- start");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int readBytes = 0;
		byte[] zlibConfig;
		try {
			while ((readBytes = file.read(readBuffer)) != -1) {
				bos.write(readBuffer, 0, readBytes);
			}
			zlibConfig = bos.toByteArray();
			bos.flush();
			bos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			Logger.i("ArchiveMonitorUtil", "unZlib --- end : IOException");
			return config;
		}
		if (zlibConfig.length == 0) {
			Logger.i("ArchiveMonitorUtil", "unZlib --- end : zlibData size == 0");
			return config;
		}
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(zlibConfig);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(zlibConfig.length);
		try {
			byte[] buf = new byte[8192];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				if (i == 0 && decompresser.needsInput()) {
					// the data broke off before its end: no more will come
					throw new DataFormatException("truncated zlib data");
				}
				baos.write(buf, 0, i);
			}
			config = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Logger.i("ArchiveMonitorUtil", "unZlib --- end");
		decompresser.end();
		return config;
	}

	public static String getInstalledAppList(Context context) {
		StringBuilder sb = new StringBuilder();
		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = null;
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		if (apps != null) {
			final int count = apps.size();
			for (int i = 0; i < count; i++) {
				ResolveInfo info = apps.get(i);
				if (TextUtils.isEmpty(info.activityInfo.packageName)) {
					continue;
				}
				sb.append(info.activityInfo.packageName);
				if (i != count - 1) {
					sb.append(",");
				}
			}
		}
		Logger.i("getInstalledAppList", sb.toString());
		return sb.toString();
	}

	public static ContentValues getContentValues(Context context, String filename, String filepath, String url,
			int total, int status) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(filename)) {
			values.put("filename", filename);
		}
		if (!TextUtils.isEmpty(filepath)) {
			values.put("filepath", filepath);
		}
		if (!TextUtils.isEmpty(url)) {
			values.put("url", url);
		}
		values.put("status", status);
		// status 2 means the download has finished
		if (status != 2) {
			values.put("lastnettype",
					(ArchiveNetworkUtil.isWifiNetwork(context) ? 1
							: 0));
		}
		return values;
	}

	public static void updateDownloadStatus(Context context) {
		ContentValues values = new ContentValues();
		values.put("status", 0);
		DownloadDatabase.getInstance(context).update("hound_config", values,
				"status=1", null);
	}

	public static void initMonitorConfigs(Context context, String app, String appv) {
		ScanConfig scanConfig = ScanConfig.getInstance(context);
		scanConfig.setString("app", app);
		scanConfig.setString("appv", appv);
		scanConfig.setString("wmac", ArchiveMonitorUtil.getMacAddress(context));
	}

	public static boolean hasEnoughSpace(String path, long size) {
		if (path == null) {
			Logger.i("ArchiveMonitorUtil", "path == null");
			return false;
		}
		boolean hasEnough = false;
		StatFs mStatFs = new StatFs(path);
		long block = mStatFs.getBlockSize();
		long avable = mStatFs.getAvailableBlocks();
		long pathSpace = block * avable;
		Logger.i("ArchiveMonitorUtil", "pathSpace : " + pathSpace + ", size : " + size);
		if (pathSpace >= size) {
			hasEnough = true;
		}
		return hasEnough;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if ((info != null) && (info.isConnected())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isServiceRunnning(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(50);
		for(RunningServiceInfo info : list) {
			Logger.i("ArchiveMonitorUtil", "service : " + info.service.getClassName());
			if(info.service.getClassName().equals(SERVICE_CLASS_NAME)) {
				isRunning = true;
				break;
			}
		}
		
		return isRunning;
	}
	
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String getMD5AppList(String str) {  
        MessageDigest messageDigest = null;  
         try {  
            messageDigest = MessageDigest.getInstance("MD5");  
            messageDigest.reset();  
            messageDigest.update(str.getBytes());  
         } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
            return null;  
         }  
         byte[] byteArray = messageDigest.digest();  
         StringBuffer md5StrBuff = new StringBuffer();  
         for (int i = 0; i < byteArray.length; i++) {  
                  if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)  
                       md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));  
                  else  
                       md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));  
         }  
           
      return md5StrBuff.substring(8,24).toString().toUpperCase();  
     }  
}
