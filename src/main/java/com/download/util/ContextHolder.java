/*
 * Keeps one application Context in a static field so code without its own Context can reach it.
 * initialContext must run before any other method here.
 */
package com.download.util;

import android.content.Context;

import java.io.File;

/**
 * 上下文管理类
 */
public class ContextHolder {

	/**
	 * 上下文
	 */
	private static Context mContext;

	/**
	 * 获得cache目录
	 * 
	 * @return
	 */
	public static String getCacheDirPath() {
		// Before initialContext has run, mContext is null and this throws NullPointerException;
		// getFilesDirPath behaves the same way.
		File cacheDir = mContext.getCacheDir();
		return cacheDir.getAbsolutePath();
	}

	/**
	 * 获得上下文
	 * 
	 * @return
	 */
	public static Context getContext() {
		return mContext;
	}

	/**
	 * 获得files目录
	 * 
	 * @return
	 */
	public static String getFilesDirPath() {
		File filesDir = mContext.getFilesDir();
		return filesDir.getAbsolutePath();
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void initialContext(Context context) {
		mContext = context;
	}
}
