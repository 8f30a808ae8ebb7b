package com.jalvatia.v4.u;

/**
 * Texts of the download toasts and notifications.
 */
public class ToastMessages {
	/**
	 * Not final, so another text can be assigned at runtime before the next toast or notification.
	 */
	public static String unavailableMessage = "网络不可用，请检查网络设置";
	public static String NETWORK_UNAVAILABLE = "网络不可用，网络恢复后开始下载";
	public static String NETWORK_ERROR = "网络错误，下载失败";
	public static String FILE_NOT_FOUND = "无法保存下载文件";
	public static String DISK_FULL = "存储空间不足，下载失败";
	public static String DOWNLOAD_BUSY = "下载任务繁忙，请稍后再试";
	public static String ALREADY_DOWNLOADING = "正在下载中";
	public static String downloadingText = "正在下载";
	public static String downloadPrefix = "开始下载";
	public static String downloadDone = "下载完成，点击安装";
}
