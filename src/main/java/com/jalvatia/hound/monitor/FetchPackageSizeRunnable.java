/*
 * Finds the total size of the file at a URL with a GET asking for bytes=0-, reading it from
 * Content-Length or else Content-Range. It stores the size in hound_config, updating the URL's row
 * or inserting one, and reports it to the Handler as message 4 with arg1 set to the size and obj
 * to the url. A size of 0 signals failure. Exceptions are retried at once, with no delay, up to
 * three times, and run loops until fetchPackageSize says to stop.
 */
package com.jalvatia.hound.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import com.jalvatia.hound.device.Logger;

/**
 * 检查下载包大小
 */
public class FetchPackageSizeRunnable implements Runnable {
	private static final String TAG = "FetchPackageSizeRunnable";
	/** 获取失败次数 */
	private int failCount = 0;
	/** 文件 url **/
	private String url = null;
	private Context context = null;
	private Handler handler = null;
	
	/**
	 * 构造函数
	 * @param context 
	 * @param url 文件 url
	 * @param handler 
	 */
	public FetchPackageSizeRunnable(Context context, String url, Handler handler) {
		this.context = context;
		this.url = url;
		this.handler = handler;
	}
	/**
	 * 发送消息
	 * @param size 文件大小
	 */
	private void sendStatus(int size){
		// Message code 4 carries the size in arg1 and the url in obj.
		Message msg = Message.obtain(handler, 4);
		msg.arg1 = size;
		msg.obj = url;
		handler.sendMessage(msg);
	}

	/**
	 * 保存下载信息
	 * @param url 文件 url
	 * @param size 文件大小
	 */
	private void saveConfig(String url, int size){
		DownloadDatabase db = DownloadDatabase.getInstance(context);
		Cursor cursor = db.query("hound_config", new String[]{"*"},"url=\"" + url + "\"", null, null, null, null);
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("totalsize", size);
				db.update("hound_config", values, "url=\"" + url + "\"", null);
				cursor.close();
				return;
			} else {
				cursor.close();
			}
		}
		// 没有已有记录时插入新记录
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("totalsize", size);
		values.put("status", 0);
		values.put("lastnettype", ArchiveNetworkUtil.isWifiNetwork(context) ? 1 : 0);
		values.put("filepath", ArchiveMonitorUtil.getDownloadPath());
		values.put("filename", fileNameOf(url));
		db.insert("hound_config", null, values);
	}

	/**
	 * 从url中取得文件名（不含目录部分）
	 * @param url 文件 url
	 * @return 文件名
	 */
	private static String fileNameOf(String url) {
		String name = Uri.decode(Uri.parse(url).getLastPathSegment());
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}

	/**
	 * 获取包大小
	 * @return 是否需要重试
	 */
	private boolean fetchPackageSize(){
		boolean result = false;
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
		client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
		HttpGet request = new HttpGet(url);
		// 库版本信息
		request.setHeader("User-Agent", "SDK3.1.0");
		// The open-ended range lets a server that answers 206 report the full size in
		// Content-Range.
		request.setHeader("Range", "bytes=0-");
		try {
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.i(TAG, "statusCode : " + statusCode);
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				HttpEntity httpEntity = response.getEntity();
				if (null == httpEntity) {
					Logger.w(TAG, "response entity is null...");
				}
				int packageSize = (int) ArchiveNetworkUtil.parseContentLength(response);
				if (0 == packageSize) {
					// Content-Range is used only when Content-Length gives 0.
					packageSize = (int) ArchiveNetworkUtil.parseContentRange(response);
				}
				if (0 == packageSize) {
					Logger.w(TAG, "totalSize is 0");
					sendStatus(0);
				} else {
					Logger.i(TAG, "totalSize is " + packageSize);
					saveConfig(url, packageSize);
					sendStatus(packageSize);
				}
			} else {
				// A status other than 200 or 206 reports size 0 and is not retried.
				sendStatus(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Asks for a retry while fewer than three retries have been made.
			result = failCount < 3;
		} finally {
			// 若失败次数过多，则发送大小为0的消息
			if (failCount >= 3) {
				// Once failCount has reached 3, this attempt sends size 0 in any case.
				sendStatus(0);
			}
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public void run() {
		boolean needToRetry = fetchPackageSize();
		while (needToRetry) {
			failCount++;
			needToRetry = fetchPackageSize();
		}
	}

}
