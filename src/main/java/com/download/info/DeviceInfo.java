package com.download.info;

import android.content.Context;
import android.os.Build;

/**
 * The device's model and Android release, read once; the HTTP layer names them in its User-Agent.
 */
public class DeviceInfo {

	private static DeviceInfo sInstance;

	private String mModel;
	private String mOsVersion;

	private DeviceInfo() {
		mModel = Build.MODEL;
		mOsVersion = Build.VERSION.RELEASE;
	}

	/**
	 * Reads the device's facts on the first call; later calls return the same instance.
	 */
	public static synchronized DeviceInfo createInstance(Context context) {
		// The context is never read here; Build values cannot change while the process runs, so
		// one read is enough.
		if (sInstance == null) {
			sInstance = new DeviceInfo();
		}
		return sInstance;
	}

	public String getModel() {
		return mModel;
	}

	public String getOsVersion() {
		return mOsVersion;
	}
}
