package com.download.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 配置类
 */
public class ConfigUtil {

	/**
	 * 调试开关
	 */
	static boolean debug = false;

	/**
	 * 初始化
	 */
	public static void initial() {
		try {
			// The debuggable bit is read from the flags of the returned ApplicationInfo.
			if ((ContextHolder.getContext().getPackageManager().getApplicationInfo(ContextHolder.getContext().getPackageName(),
					PackageManager.GET_CONFIGURATIONS).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				debug = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Needs ContextHolder.initialContext to have run first, or getContext returns null and
			// this throws.
			debug = false;
		}
	}

	/**
	 * 是否是调试状态
	 * 
	 * @return
	 */
	public static boolean isDebug() {
		return debug;
	}
}
