package com.download;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The running app's package and version, read once; the HTTP layer names them in its User-Agent.
 */
public class AppInfo {

	private static AppInfo sInstance;

	private String mPackageName;
	private String mVersionName;

	private AppInfo(Context context) {
		mPackageName = context.getPackageName();
		try {
			mVersionName = context.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The version stays null when the package cannot be read, so callers must allow a null
			// version.
			mVersionName = null;
		}
	}

	/**
	 * Reads the app's facts on the first call; later calls return the same instance.
	 */
	public static synchronized AppInfo createInstance(Context context) {
		// The first context wins; it is read only in the constructor and never kept.
		if (sInstance == null) {
			sInstance = new AppInfo(context);
		}
		return sInstance;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getVersionName() {
		return mVersionName;
	}
}
