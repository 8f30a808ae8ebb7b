/*
 * Reports APK download, install and download-confirmation events to a remote endpoint, and keeps a
 * local "hound_statistic" table of events that are not yet fully reported. Each send builds a JSON
 * array of event objects and posts it as the request body to the URL from buildUploadUrl. A
 * non-empty response counts as success. sendDownloadFeedback inserts a row whose status records
 * whether that upload succeeded; sendInstallFeedback and updateRecordAfterApkIntalled find the row
 * by package name and set it to installed. sendDownloadInstalledFeedback later resends the rows
 * that are not yet acknowledged, then deletes installed rows and advances idle ones.
 */
package com.jalvatia.hound.monitor;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvatia.hound.Hound;
import com.jalvatia.hound.config.AppConstants;
import com.jalvatia.hound.sign.RequestSigner;
import com.jalvatia.hound.device.DeviceInfo;
import com.jalvatia.hound.device.Logger;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFeedbackReporter {
	private static final String TAG = DownloadFeedbackReporter.class.getSimpleName();
	
	/**
	 * 下载成功
	 */
	public static final int EVENT_DOWNLOAD_FINISHED = 1;
	/**
	 * 安装完成
	 */
	public static final int EVENT_INSTALL_FINISHED = 2;
	/**
	 * 确认下载
	 */
	public static final int EVENT_DOWNLOAD_CONFIRM_OK = 1000;
	/**
	 * 取消下载
	 */
	public static final int EVENT_DOWNLOAD_CONFIRM_CANCEL = 1001;
	
	/**
	 * Values of the status column: 0 means the download event was not acknowledged, 1 means it
	 * was, and 2 means the app was installed. The batch resend puts status 2 directly into the
	 * event field, where it equals EVENT_INSTALL_FINISHED.
	 */
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_UPLOAD_DOWNLOADED = 1;
	public static final int STATUS_UPLOAD_INSTALLED = 2;
	
	public static final int DOWNLOAD_INNER_TYPE = 0;
	public static final int DOWNLOAD_BANNER_TYPE = 1;
	public static final int DOWNLOAD_FULLAD_TYPE = 2;
	public static final int DOWNLOAD_MOREGAME_TYPE = 3;
	
	/**
	 * Keys of each event object; every send path fills the same five: file name, package name,
	 * time, event and url.
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_FILE_NAME = "apkname";
	public static final String KEY_PACKAGE_NAME = "packagename";
	public static final String KEY_TIME = "time";
	public static final String KEY_TYPE = "event";
	public static final String KEY_APK = "apk";
	
	/**
	 * Collects device and app parameters into a map, signs them and returns the endpoint URL with
	 * the parameters as a query string. DeviceInfo is initialised here if getInstance returns
	 * null. HashMap iteration order is unspecified, so the order of parameters in the URL is not
	 * fixed. Because each pair is prefixed with "&", the query starts with "?&".
	 */
	private String buildUploadUrl(Context ctx) {
		DeviceInfo info = DeviceInfo.getInstance();
		if (info == null) {
			DeviceInfo.init(ctx);
			info = DeviceInfo.getInstance();
		}

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("v", "3");
		param.put("dvid", info.getDvid());
		param.put("uid", info.getUid());
		param.put("ckid", info.getChkID());
		param.put("dt", info.IsPad() ? "Android_Pad" : "Android");
		param.put("osv", info.getOSV());
		param.put("os", "Android");
		param.put("model", info.getModel());
		param.put("manual", info.getManual());
		param.put("jb", "0");
		param.put("srw", info.getScreenW() + "");
		param.put("srh", info.getScreenH() + "");
		param.put("density", info.getDensity() + "");
		param.put("ori", String.valueOf(info.getOrientation()));
		param.put("lat", "0");
		param.put("lon", "0");
		param.put("net", info.getNetworkNew() + "");
		param.put("app", Hound.getPid(ctx));
		param.put("cid", Hound.getCid(ctx));

		param.put("androidid", info.getAndroidID());
		param.put("appv", info.getAppVersion());
		param.put("cid", Hound.getCid(ctx));
		param.put("cc", info.getCountry());
		param.put("lang", info.getLanuage());
		param.put("sdk", "1.2.1");
		param.put("wmac", info.getMac());
		param.put("rnd", String.valueOf(System.currentTimeMillis()));
		// The signature is computed over the map as filled up to this point, so test, ua, the cell
		// fields, imsi and imei, which are added afterwards, are not part of its input.
		param.put("bt", RequestSigner.signMap(param));
		param.put("test", AppConstants.IS_TEST_DATA ? "1" : "0");
		param.put("ua", info.getUA()); // 添加UA参数
		
		String cellInfo = info.getCellInfo();
		String[] cellInfoArr = null;
		// The cell fields always appear, empty by default. Only a comma-separated value with
		// exactly five parts fills them, in the order cellid, mcc, mnc, lac, mt: "a,b,c,d,e" gives
		// cellid=a, mcc=b, mnc=c, lac=d, mt=e. Any other part count leaves all five empty.
		param.put("mnc", "");
		param.put("mcc", "");
		param.put("lac", "");
		param.put("cellid", "");
		param.put("mt", "");
		if (null != cellInfo) {
			cellInfoArr = cellInfo.split(",");
			if (null != cellInfoArr && cellInfoArr.length == 5) {
				param.put("mnc", cellInfoArr[2]);
				param.put("mcc", cellInfoArr[1]);
				param.put("lac", cellInfoArr[3]);
				param.put("cellid", cellInfoArr[0]);
				param.put("mt", cellInfoArr[4]);
			}
		}

		param.put("imsi", info.getIMSI());
		param.put("imei", info.getIMEI());
		
		StringBuilder builder = new StringBuilder();
		for (String key : param.keySet()) {
			String eVal = param.get(key);
			// Null or empty values are sent as "key=" with nothing after it. Other values go
			// through the one-argument URLEncoder.encode, which uses the platform default charset.
			if (TextUtils.isEmpty(eVal)) {
				eVal = "";
			} else {
				eVal = URLEncoder.encode(eVal);
			}
			builder.append("&").append(key).append("=").append(eVal);
		}
		
		return "http://track.example/updateslog/?"+builder;
	}
	
	/**
	 * Returns the filename of the first row for the package, or null when the query yields no
	 * cursor or no rows; callers treat null as "no record". As a side effect it cancels the
	 * notification whose id is stored in that row. A missing notificationId column throws
	 * IllegalArgumentException, which is caught, and the filename is still returned.
	 */
	private String findFileNameByPackage(Context ctx, String packageName) {
		DownloadDatabase database = DownloadDatabase.getInstance(ctx);
		Cursor cursor = database.query("hound_statistic", new String[]{"*"}, "packagename=?", new String[]{String.valueOf(packageName)}, null, null, null);
		if (null == cursor) {
			return null;
		}
		
		final int cnt = cursor.getCount();
		if (0 == cnt) {
			cursor.close();
			return null;
		}
		
		cursor.moveToNext();
		String result = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
		try {
			int notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("notificationId"));
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(notificationId);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Reads the package name from the downloaded APK, posts one EVENT_DOWNLOAD_FINISHED event and
	 * records the outcome locally. It returns false only when building the JSON fails. A failed
	 * upload still returns true but stores STATUS_IDLE, so sendDownloadInstalledFeedback sends the
	 * event again later.
	 */
	public boolean sendDownloadFeedback(Context ctx, File apk, int notificationId, String downloadUrl) {
		PackageManager packageManager = ctx.getPackageManager();
		
		PackageInfo info = null;
		try {
			info = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		// If parsing the archive throws or returns null, the package name is stored as an empty
		// string, so the row can later match only by filename.
		String packageName = info != null ? info.packageName : "";
		try {
			jsonObject.put(KEY_FILE_NAME, apk.getName());
			jsonObject.put(KEY_PACKAGE_NAME, packageName);
			jsonObject.put(KEY_TIME, System.currentTimeMillis());
			jsonObject.put(KEY_TYPE, EVENT_DOWNLOAD_FINISHED);
			jsonObject.put(KEY_URL, downloadUrl);
			jsonArray.put(jsonObject);
		}catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		String url = buildUploadUrl(ctx);
        ArchiveNetworkUtil util = new ArchiveNetworkUtil();
        String rsp = util.performRequest(url, null, false, null, jsonArray.toString().getBytes());
        Logger.i(TAG, "rsp : "+rsp);
        
        // A null or empty response counts as a failed upload.
        insertRecord(ctx, apk, packageName, TextUtils.isEmpty(rsp) ? STATUS_IDLE : STATUS_UPLOAD_DOWNLOADED, notificationId, downloadUrl);
        return true;
	}
	
	/**
	 * 确认下载反馈
	 * @param ctx
	 * @param isCancel
	 */
	public void sendConfirmFeedback(Context ctx, boolean isCancel, String fileName, String apkUrl) {
		// Posts one confirm-ok or confirm-cancel event; the package-name field carries the fixed
		// text "2G/3G". The response is only logged: nothing is stored and there is no resend.
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		String packageName = "2G/3G";
		try {
			jsonObject.put(KEY_FILE_NAME, fileName);
			jsonObject.put(KEY_PACKAGE_NAME, packageName);
			jsonObject.put(KEY_TIME, System.currentTimeMillis());
			jsonObject.put(KEY_TYPE, isCancel ? EVENT_DOWNLOAD_CONFIRM_CANCEL : EVENT_DOWNLOAD_CONFIRM_OK);
			jsonObject.put(KEY_URL, apkUrl);
			jsonArray.put(jsonObject);
		}catch (JSONException e) {
			e.printStackTrace();
			return ;
		}
		
		String url = buildUploadUrl(ctx);
        ArchiveNetworkUtil util = new ArchiveNetworkUtil();
        String rsp = util.performRequest(url, null, false, null, jsonArray.toString().getBytes());
        Logger.i(TAG, "rsp : "+rsp);
	}
	
	/**
	 * Sets the status of every row that matches either the filename or the package name, so other
	 * rows for the same package change too.
	 */
	private void updateStatus(Context ctx, String fileName, String packageName, int status) {
		DownloadDatabase database = DownloadDatabase.getInstance(ctx);
		ContentValues values = new ContentValues();
		values.put("status", status);
		database.update("hound_statistic", values, "filename=? OR packagename=?", new String[]{String.valueOf(fileName), String.valueOf(packageName)});
	}
	
	/**
	 * Returns "" when no row matches, so the install event is still sent, with an empty url.
	 */
	private String findUrlByFileName(Context ctx, String fileName) {
		DownloadDatabase database = DownloadDatabase.getInstance(ctx);
		Cursor cursor = database.query("hound_statistic", new String[]{"_id", "url"}, "filename=?", new String[]{String.valueOf(fileName)}, null, null, null);
		if (null == cursor) {
			return "";
		}
		final int cnt = cursor.getCount();
		if (0 == cnt) {
			cursor.close();
			return "";
		}
		
		cursor.moveToNext();
		String url = cursor.getString(cursor.getColumnIndex("url"));
		cursor.close();
		return url;
	}
	
	/**
	 * Deletes only rows that match the filename or the package and also have the given status. The
	 * int status is concatenated into the SQL, and the strings are bound as arguments.
	 */
	private void deleteRecord(Context ctx, String fileName, String packageName, int status) {
		DownloadDatabase database = DownloadDatabase.getInstance(ctx);
		
		database.delete("hound_statistic", "(filename=? OR packagename=?) AND status="+status, new String[]{String.valueOf(fileName), String.valueOf(packageName)});
	}
	
	/**
	 * Marks the record installed without uploading; sendDownloadInstalledFeedback reports it
	 * later. Returns false when no row exists for the package. The lookup also cancels the row's
	 * notification.
	 */
	public boolean updateRecordAfterApkIntalled(Context ctx, String packageName) {
		String fileName = findFileNameByPackage(ctx, packageName);
		if (fileName == null) {
			return false;
		}
		
		updateStatus(ctx, fileName, packageName, STATUS_UPLOAD_INSTALLED);
		return true;
	}
	
	/**
	 * The row is marked installed before the upload, so a failed upload leaves a status-2 row for
	 * the batch resend. Only a non-empty response deletes it and returns true. Returns false when
	 * no row exists, the JSON fails, or the upload fails.
	 */
	public boolean sendInstallFeedback(Context ctx, String packageName) {
		String fileName = findFileNameByPackage(ctx, packageName);
		String url = "";
		if (null != fileName) {
			updateStatus(ctx, fileName, packageName, STATUS_UPLOAD_INSTALLED);
			
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(KEY_FILE_NAME, fileName);
				jsonObject.put(KEY_PACKAGE_NAME, packageName);
				jsonObject.put(KEY_TIME, System.currentTimeMillis());
				jsonObject.put(KEY_TYPE, EVENT_INSTALL_FINISHED);
				url = findUrlByFileName(ctx, fileName);
				jsonObject.put(KEY_URL, url);
				jsonArray.put(jsonObject);
			}catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			
			String uploadUrl = buildUploadUrl(ctx);
	        ArchiveNetworkUtil util = new ArchiveNetworkUtil();
	        String rsp = util.performRequest(uploadUrl, null, false, null, jsonArray.toString().getBytes());
	        Logger.i(TAG, "rsp : "+rsp);
	        if (!TextUtils.isEmpty(rsp)) {
				deleteRecord(ctx, fileName, packageName, STATUS_UPLOAD_INSTALLED);
	        	return true;
	        } else {
	        	return false;
	        }
		}
		return false;
	}
	
	/**
	 * 发送尚未上报的下载完成和安装完成数据
	 * @param ctx
	 * @return
	 */
	public boolean sendDownloadInstalledFeedback(Context ctx) {
		// Returns false when the table is empty or nothing is left to send. Otherwise it returns
		// true, even if the upload fails, in which case the table is left unchanged for the next
		// call.
		DownloadDatabase database = DownloadDatabase.getInstance(ctx);
		
		// 查询所有数据
		Cursor cursor = database.query("hound_statistic", new String[]{"*"}, null, null, null, null, null);
		if (null == cursor) {
			return false;
		}
		if (0 == cursor.getCount()) {
			cursor.close();
			return false;
		}
		
		JSONArray jsonArray = new JSONArray();
		int jsonObjectAppendIndex = 0;
		
		while (cursor.moveToNext()) {
			int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
			// 已上报下载、尚未安装的数据不需要处理
			if (status == STATUS_UPLOAD_DOWNLOADED) {
				continue;
			}
			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(KEY_FILE_NAME, cursor.getString(cursor.getColumnIndexOrThrow("filename")));
				jsonObject.put(KEY_PACKAGE_NAME, cursor.getString(cursor.getColumnIndexOrThrow("packagename")));
				
				// 未上报下载的发送状态1，其余按记录的状态发送
				jsonObject.put(KEY_TYPE, status == STATUS_IDLE ? EVENT_DOWNLOAD_FINISHED : status);
				
				// The time is when this batch is sent, not when the download or install happened.
				jsonObject.put(KEY_TIME, System.currentTimeMillis());
				jsonObject.put(KEY_URL, cursor.getString(cursor.getColumnIndexOrThrow("url")));
				// The counter advances only on a successful put, so skipped rows and rows that
				// fail JSON building leave no gaps in the array.
				jsonArray.put(jsonObjectAppendIndex++, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		
		if (jsonArray.length() == 0) {
			Logger.i(TAG, "empty json array!");
			return false;
		}
		
		String uploadUrl = buildUploadUrl(ctx);
        ArchiveNetworkUtil util = new ArchiveNetworkUtil();
        String rsp = util.performRequest(uploadUrl, null, false, null, jsonArray.toString().getBytes());
        Logger.i(TAG, "rsp : "+rsp);
        // Both statements select rows by status alone, so they also affect matching rows that were
        // not in the array just sent.
        if (!TextUtils.isEmpty(rsp)) {
			// 所有安装完毕的数据，可以删除
        	database.delete("hound_statistic", "status="+STATUS_UPLOAD_INSTALLED, null);
        	
        	// 未上报下载的全都标记为已上报下载
        	ContentValues values = new ContentValues();
        	values.put("status", STATUS_UPLOAD_DOWNLOADED);
        	database.update("hound_statistic", values, "status="+STATUS_IDLE, null);
        }
        
        return true;
	}
	
	/**
	 * Inserts a row only if no row with the same filename or package already has this status, so a
	 * repeated download with the same outcome keeps a single row. Nothing is inserted when the
	 * query returns no cursor.
	 */
	private void insertRecord(Context ctx, File apk, String packageName, int status, int notificationId, String downloadUrl) {
		DownloadDatabase database = DownloadDatabase.getInstance(ctx);
		// 查询下载的文件记录是否存在
		Cursor cursor = database.query("hound_statistic", new String[]{"*"}, "(filename=? OR packagename=?) AND status="+status, new String[]{apk.getName(), String.valueOf(packageName)}, null, null, null);
		if (null != cursor) {
			if (0 == cursor.getCount()) {
				ContentValues values = new ContentValues();
				values.put("filename", apk.getName());
				values.put("packagename", packageName);
				values.put("status", status);
				values.put("url", downloadUrl);
				// A notificationId of 0 is stored as the APK path's hashCode instead;
				// findFileNameByPackage later cancels the notification with this stored id.
				values.put("notificationId", notificationId == 0 ? apk.getAbsolutePath().hashCode() : notificationId);
				database.insert("hound_statistic", null, values);
			}
			cursor.close();
		}
	}
	
}
