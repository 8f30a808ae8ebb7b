package com.jalvatia.v4.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.AttributeSet;

import com.jalvatia.engine.EngineConfig;
import com.jalvatia.v4.ads.AppEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files, network state and package helpers of the ad SDK. The SDK keeps everything it downloads
 * (clicked apps, pre-downloads, the built-in app) in one directory, EngineConfig.downloadDir on
 * external storage. The calls without a Context use the application context that init was given.
 */
public class FileUtils {
	private static final String TAG = "CoCoAdSDK-FileUtils";
	/**
	 * The application context of the first init call with a non-null context.
	 */
	private static Context appContext = null;

	public static synchronized void init(Context context) {
		// Only the first call counts; later contexts are ignored.
		if (appContext == null && context != null) {
			// Falls back to the given context when it has no application context.
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public static synchronized Context getContext() {
		return appContext;
	}

	public static String getApkPackageName(File apk, Context context) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
		// Null when the file cannot be parsed as an APK.
		return info == null ? null : info.packageName;
	}

	/** Label, icon and package of an APK file; throws if the file is no APK. */
	public static AppEntry getApkInfo(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
		if (info == null || info.applicationInfo == null) {
			throw new IllegalArgumentException("not an APK: " + apk);
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// Without source paths, the package manager cannot load the label and icon of an APK that
		// is not installed.
		appInfo.sourceDir = apk.getAbsolutePath();
		appInfo.publicSourceDir = apk.getAbsolutePath();
		AppEntry entry = new AppEntry();
		entry.packageName = info.packageName;
		entry.label = String.valueOf(appInfo.loadLabel(pm));
		// name and label hold the same text.
		entry.name = entry.label;
		entry.icon = appInfo.loadIcon(pm);
		return entry;
	}

	/**
	 * Reads a layout attribute in the app's namespace (or res-auto); a required attribute that is
	 * missing throws.
	 */
	public static String getStringAttribute(String name, Context context, AttributeSet attrs, boolean required) {
		String value = null;
		if (attrs != null) {
			// The app's own namespace is tried first, then res-auto.
			value = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), name);
			if (value == null) {
				value = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", name);
			}
		}
		if (value == null && required) {
			throw new IllegalArgumentException("attribute " + name + " is missing");
		}
		return value;
	}

	public static boolean getBooleanAttribute(String name, Context context, AttributeSet attrs) {
		// Missing, or anything but "true" in any case, is false.
		return Boolean.parseBoolean(getStringAttribute(name, context, attrs, false));
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdcardReady() {
		return isExternalStorageAvailable();
	}

	private static String makeDir(File dir) {
		if (!isExternalStorageAvailable()) {
			return null;
		}
		// Also null when the directory could not be made.
		if (!dir.exists() && !dir.mkdirs()) {
			Logger.warn(TAG, "make dirs failed:" + dir);
			return null;
		}
		return dir.getAbsolutePath();
	}

	/** The SDK's own directory on external storage (the download dir's parent), or null. */
	public static String getSdcardDir() {
		// The parent of the download dir: a downloadDir of "a/b" gives external storage/a.
		return makeDir(new File(Environment.getExternalStorageDirectory(), EngineConfig.downloadDir).getParentFile());
	}

	public static String getDownloadDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), EngineConfig.downloadDir);
		// The result of makeDir is ignored: the path comes back even when storage is absent or the
		// directory could not be made.
		makeDir(dir);
		return dir.getAbsolutePath();
	}

	public static String getPreDownloadDir() {
		// Pre-downloads share the download dir.
		return getDownloadDir();
	}

	public static String getStorageDir() {
		return getDownloadDir();
	}

	public static boolean isNetworkAvailable() {
		Context context = getContext();
		// False before init.
		return context != null && isNetworkAvailable(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only TYPE_MOBILE counts; other cellular types count as not mobile.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static Drawable loadAssetDrawable(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			// Null when the stream is not a decodable image.
			return Drawable.createFromStream(in, assetName);
		} catch (IOException e) {
			Logger.debug(TAG, "asset not found:" + assetName);
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure to close is ignored; the drawable is already made.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Starts the launcher activity of an installed app. */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// An app that is not installed, or has no launcher activity, is not started.
		if (intent != null) {
			// Needed when the context is not an activity, such as the application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
