/*
 * Stateless static helpers used by the data tunnel. They inspect a downloaded package archive and
 * the installed packages, and build a directory under external storage. They also hash files,
 * parse the server's time strings and flatten a Bundle into key/value pairs for RPC requests.
 * Several methods are synchronized on the class, so calls to them run one at a time, even though
 * no static state is shared.
 */
package com.alipay.mobile.datatunnel.ext;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaRequest;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaResponse;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.MapConstructor;
import com.download.log.LogCatLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlipayDataTunnelUtil {
	private final static String EXT_DATATUNNEL_PATH = "ExtDataTunnel";
	private final static String TAG = "AlipayDataTunnel/Util";

	/**
	 * Reads the archive at the resource's last local path. Returns 0 when that file is missing or
	 * is not a package. A non-zero value is a resource id inside that archive, not inside this
	 * app.
	 */
	public static synchronized int getApkIcon(Context context, ResMeta resMeta) {
		String filePath = resMeta.getLastLocalPath();
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		if (packageInfo == null) {
			// 文件不存在或不是安装包
			return 0;
		}
		ApplicationInfo appInfo = packageInfo.applicationInfo;
		return appInfo.icon;
	}

	/**
	 * The resource name is treated as a package name. NameNotFoundException means not installed
	 * and leaves the result false.
	 */
	public static synchronized boolean isInstalled(Context context, ResMeta resMeta) {
		boolean ret = false;
		PackageManager packageManager = context.getPackageManager();
		String packageName = resMeta.getName();
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
			if (info != null) {
				ret = true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		return ret;
	}

	/**
	 * With dirName "apk" and storage mounted, this yields the storage root, then ExtDataTunnel,
	 * then apk. Each level is created if absent. Returns null when storage is not mounted, when
	 * either level cannot be created, or when it exists as a plain file.
	 */
	public static String getExternalStoragePath(String dirName) {
		String externalStoragePath = null;
		String storageState = Environment.getExternalStorageState();

		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			externalStoragePath = sdcardDir.getPath();
			externalStoragePath += File.separatorChar + EXT_DATATUNNEL_PATH;
			File extStoragePath = new File(externalStoragePath);
			// Plain mkdir is enough because the storage root already exists when the state is
			// MEDIA_MOUNTED.
			if (extStoragePath.exists() || extStoragePath.mkdir()) {
				if (extStoragePath.isDirectory()) {
					externalStoragePath += File.separatorChar + dirName;
					File subDir = new File(externalStoragePath);
					// The subdirectory is created only after its ExtDataTunnel parent has been
					// confirmed to be a directory.
					if (subDir.exists() || subDir.mkdir()) {
						if (!subDir.isDirectory()) {
							LogCatLog.e(TAG, dirName + " dir exist,but not directory:" + externalStoragePath);
							externalStoragePath = null;
						}
					} else {
						LogCatLog.e(TAG, "fail to creat " + dirName + " dir:" + externalStoragePath);
						externalStoragePath = null;
					}
				} else {
					LogCatLog.e(TAG, dirName + " dir exist,but not directory:" + externalStoragePath);
					externalStoragePath = null;
				}
			} else {
				LogCatLog.e(TAG, "fail to creat " + dirName + " dir:" + externalStoragePath);
				externalStoragePath = null;
			}
		}
		return externalStoragePath;
	}

	public static void debug(DownloadMetaRequest request) {
		LogCatLog.w(TAG, "================getDownloadMeta request : ============");
		// With a null request, only the header and "request: null" are logged, without the closing
		// rule.
		if (request == null) {
			LogCatLog.e(TAG, "request: " + request);
		} else {
			LogCatLog.d(TAG, request.toString());
			LogCatLog.w(TAG, "======================================================");
		}
	}

	public static void debug(DownloadMetaResponse response) {
		LogCatLog.w(TAG, "================getDownloadMeta response : ============");
		// With a null response, only the header and "response: null" are logged, without the
		// closing rule.
		if (response == null) {
			LogCatLog.e(TAG, "response: " + response);
		} else {
			LogCatLog.d(TAG, response.toString());
			LogCatLog.w(TAG, "======================================================");
		}
	}

	/**
	 * Returns the MD5 hex digest of the file, or null on error.
	 */
	public static synchronized String md5sum(File file) {
		InputStream fis = null;
		byte[] buffer = new byte[1024];
		int numRead = 0;
		MessageDigest digest;
		String sum = null;
		try {
			fis = new FileInputStream(file);
			digest = MessageDigest.getInstance("MD5");
			// Reads 1 KB at a time and stops when read returns 0 or -1. The digest is hex-encoded
			// by AlipayHexStringUtil. Any exception, including a missing file, leaves the result
			// null, and the stream is closed in finally either way.
			while ((numRead = fis.read(buffer)) > 0) {
				digest.update(buffer, 0, numRead);
			}
			sum = AlipayHexStringUtil.byteArrayToHexString(digest.digest());
		} catch (Exception ex) {
			LogCatLog.e(TAG, "exception when md5");
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return sum;

	}

	public static long getTime(String time) {
		long t = 0;
		try {
			// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
			// Parsing uses the default time zone. A null or unparseable string falls back to the
			// current time, so callers cannot tell a parse failure from a real value.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = s.parse(time);
			t = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
			LogCatLog.e(TAG, "解析时间异常，就用当前时间！");
			t = System.currentTimeMillis();
		}
		return t;
	}

	public static Date getDate(String time) {
		Date date = null;
		try {
			// Same pattern and fallback as getTime, but returns the Date itself.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = s.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
			LogCatLog.e(TAG, "解析时间异常，就用当前时间！");
			date = new Date(System.currentTimeMillis());
		}
		return date;
	}

	/**
	 * Convert a simple Bundle object to List of maps for serialization
	 */
	public synchronized static List<MapConstructor> buildParams(Bundle bundle) {
		// The bundle must not be null. Each key becomes one MapConstructor in the Bundle's key-set
		// order. Values that are not strings become null through getString.
		List<MapConstructor> params = new ArrayList<MapConstructor>();
		Set<String> keys = bundle.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			MapConstructor mc = new MapConstructor();
			mc.setKey(key);
			mc.setValue(bundle.getString(key));
			params.add(mc);
		}
		return params;
	}

	public static void versionInfo() {
	}
}
