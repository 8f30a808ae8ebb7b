/*
 * Holds the SDK's shared network state and starts each server operation as a background task. Most
 * settings are static fields: the keys, URL, clock offset, general setting, order id, callback
 * JSON and one handler. The task classes read these directly, so each public method writes the
 * fields it needs before executing its task. The constructor restores cached values from the
 * CYLEDOR_SDK preferences. addData supplies the device fields most requests carry, and two helpers
 * perform plain HTTP post and download with optional mobile proxy support.
 */
package com.ck.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ck.android.app.alipay.BaseHelper;
import com.ck.android.app.tools.CCUniqueID;
import com.ck.android.app.tools.Util;
import com.ck.wechat.app.ProductInfo;
import com.ck.wechat.app.ResultFlag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager
{

	/**
	 * Both timeouts are in milliseconds, so each is 30 seconds.
	 */
	private int mConnectTimeout = 30000;
	private int mReadTimeout = 30000;
	static Context mContext;
	public SharedPreferences mSharedPreferences;
	/**
	 * Server clock minus device clock, in seconds, as computed by GetServerTimeTask; it defaults
	 * to 0 until one is stored.
	 */
	static long mTimeDifference;
	static String mOrder_id = null;
	static String mUrl_To;
	String mLogin_Token = null;
	String mHeartbeat = null;
	static String mApp_key = null;
	static String mSecret_key = null;
	public static TimerTask mTimerTask;
	public static Timer mTimer;
	static String mGeneral = null;
	static String mOrder_expand = null;
	static byte[] upomp_xml = null;
	String mOrderType = null;
	static CCUniqueID ccid;
	/**
	 * A single handler is shared by every operation and is overwritten on each call, so replies
	 * from overlapping calls all go to the handler registered last.
	 */
	static Handler mHandler = null;
	/** "1" when WeChat is ready, else "0"; set by PayHelper.startWeChatPay. */
	public static String refund = null;
	static JSONObject mCallBackJson;
	ProductInfo mProductInfo;
	int mPayChannel;
	/**
	 * Set only by detectProxy and never cleared, so once a mobile proxy is found it stays in use
	 * for later connections.
	 */
	Proxy mProxy = null;

	/**
	 * The static context is replaced by each new instance, and every static value is reloaded from
	 * preferences; a missing key leaves its field null, or the offset at 0.
	 */
	public NetworkManager(Context mContext)
	{
		this.mContext = mContext;
		ccid = new CCUniqueID();
		// Wraps the current process-wide HTTPS hostname verifier; see setDefaultHostnameVerifier.
		setDefaultHostnameVerifier();
		mSharedPreferences = this.mContext.getSharedPreferences("CYLEDOR_SDK",
				0);
		mTimeDifference = mSharedPreferences.getLong("timeDifference", 0);
		mLogin_Token = mSharedPreferences.getString("login_token", null);
		mUrl_To = mSharedPreferences.getString("url_to", null);
		mApp_key = mSharedPreferences.getString("app_key", null);
		mSecret_key = mSharedPreferences.getString("secret_key", null);
		mGeneral = mSharedPreferences.getString("general", null);
		mHeartbeat = mSharedPreferences.getString("heartbeat", null);
	}

	/**
	 * Adds the device, app and network fields to the given map in place and returns that same map.
	 * A later put replaces any caller value with the same key. The IMSI, phone number and IP
	 * become empty strings when Util returns null. The unique id is only logged and is not added
	 * to the map.
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap<String, String> addData(HashMap<String, String> map)
	{
		map.put("uid", Util.getIMEI(mContext));
		map.put("ost", Util.getOst(mContext));
		map.put("gps", Util.getGPS(mContext));
		map.put("dt", Util.getDt());
		map.put("osv", Util.getOsv());
		map.put("jb", Util.getJb());
		map.put("test", "1");
		map.put("fshv", "0");
		map.put("sr", Util.getSr(mContext));
		map.put("ori", Util.getOri(mContext));
		map.put("net", Util.getNet(mContext));
		map.put("app", mApp_key);
		map.put("appv", Util.getAppv(mContext));
		map.put("os", Util.getDevice());
		map.put("cc", Util.getCc());
		map.put("lang", Util.getLang());
		map.put("sdk", Util.getSDK());
		map.put("ckid", Util.getCkid(mContext));
		map.put("wmac", Util.getMACAddress(mContext));
		map.put("isp", Util.getIsp(mContext));
		String uniqueID = ccid.getUniqId(mContext);
		Log.d("devid", uniqueID + "");
		String imsi = Util.getIMSI(mContext) == null ? "" : Util
				.getIMSI(mContext);
		map.put("imsi", imsi);
		String phoneNum = Util.getPhoneNum(mContext) == null ? "" : Util
				.getPhoneNum(mContext);
		map.put("phonenum", phoneNum);
		String ip = Util.getIP() == null ? "" : Util.getIP();
		map.put("ip", ip);
		return map;
	}

	/**
	 * Puts the pair into the given object and returns it. A JSONException is printed and
	 * swallowed, so the caller gets the object back unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public static JSONObject addCallBack(JSONObject object, String key,
			String value)
	{
		try
		{
			object.put(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return object;

	}

	/**
	 * The fields are set before the task starts, because GetOrderIdTask reads them when it runs
	 * and when it finishes. mUrl_To is cleared, so the order request goes out with a null URL.
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	public void getOrderId(ProductInfo productInfo, int mPayChannel,
			String orderType, JSONObject callBackJson, Handler handler)
	{
		mProductInfo = productInfo;
		mHandler = handler;
		mUrl_To = null;
		this.mPayChannel = mPayChannel;
		mOrderType = orderType;
		mCallBackJson = callBackJson;
		new GetOrderIdTask(this).execute(productInfo, null, null);
	}

	/**
	 * The id and handler must be static because CancleOrderTask has no manager reference; the null
	 * execute arguments are ignored.
	 */
	public static void cancleOrder(String orderid, Handler handler)
	{
		mOrder_id = orderid;
		mHandler = handler;
		new CancleOrderTask().execute((String) null, null, null);
	}

	/**
	 * The general-switch check receives the static mHandler, while the final message goes to the
	 * handler argument; RegisterServerTask passes the same static handler for both.
	 */
	public void checkRegisterResult(String object, Handler handler)
	{
		Message msg = new Message();
		if (Util.check_General_Switch(object, msg, mHandler))
		{
			return;
		}
		msg.what = ResultFlag.REGISTER_FAILED;
		try
		{
			JSONObject jasonObject = new JSONObject(object);
			// data is read before checkResult, so a reply without a data field fails with
			// REGISTER_FAILED and a null obj.
			String data = jasonObject.get("data").toString();
			if (Util.checkResult(jasonObject))
			{
				msg.what = ResultFlag.REGISTER_SUCCESS;
			}
			msg.obj = data;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		finally
		{
			handler.sendMessage(msg);
		}
	}

	public void LogoutServer(Handler handler)
	{
		mHandler = handler;
		new LogoutServerTask(this).execute();
	}

	final void checkLogoutResult(String object, Handler handler)
	{
		Message msg = new Message();
		if (Util.check_General_Switch(object, msg, mHandler))
		{
			return;
		}
		// Failure is preset. Success also stops and clears the static heartbeat timer and its
		// task, so no timer work stays scheduled after logout.
		msg.what = ResultFlag.LOGOUT_FAILED;
		try
		{
			JSONObject jasonObject = new JSONObject(object);
			String data = jasonObject.get("data").toString();
			if (Util.checkResult(jasonObject))
			{
				msg.what = ResultFlag.LOGOUT_SUCCESS;
				if (mTimerTask != null)
				{
					mTimerTask.cancel();
					mTimerTask = null;
				}
				if (mTimer != null)
				{
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
			}
			msg.obj = data;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		finally
		{
			handler.sendMessage(msg);
		}
	}

	/**
	 * Entry point for initialisation: the keys are stored statically here, and persisted by
	 * GetServerTimeTask, which then chains InitSwichTask.
	 */
	@SuppressWarnings("rawtypes")
	public void getServerTime(Handler handler, String app_key, String secret_key)
	{
		mHandler = handler;
		mApp_key = app_key;
		mSecret_key = secret_key;
		GetServerTimeTask getServerTimeTask = new GetServerTimeTask(this);
		getServerTimeTask.execute(app_key, secret_key);
	}

	@SuppressWarnings("rawtypes")
	public void getRecordUrl(Handler handler)
	{
		mHandler = handler;
		RecordTask recordTask = new RecordTask(this);
		// The token is passed as a task parameter rather than read from the manager inside
		// RecordTask.
		recordTask.execute(mLogin_Token);
	}

	@SuppressWarnings("rawtypes")
	public void archiveData(String key, String version, String data,
			Handler handler)
	{
		mHandler = handler;
		ArchiveDataTask arcDatTask = new ArchiveDataTask(this);
		arcDatTask.execute(key, version, data);
	}

	@SuppressWarnings("rawtypes")
	public void getDataList(String key, Handler handler)
	{
		mHandler = handler;
		GetDataListTask dataListTask = new GetDataListTask(this);
		dataListTask.execute(key);
	}

	@SuppressWarnings("rawtypes")
	public void deleteData(String key, String version, Handler handler)
	{
		mHandler = handler;
		DeleteDataTask deleteDataTask = new DeleteDataTask(this);
		deleteDataTask.execute(key, version);
	}

	@SuppressWarnings("rawtypes")
	public void getLastestData(String key, Handler handler)
	{
		mHandler = handler;
		GetLastestDataTask getLastestDataTask = new GetLastestDataTask(this);
		getLastestDataTask.execute(key);

	}

	/**
	 * Looks for a proxy only on an available mobile connection, using the system default host and
	 * port. With no connection, or on another network type, the method returns without changing
	 * mProxy.
	 */
	private void detectProxy()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		if ((null == activeNetworkInfo) || !activeNetworkInfo.isAvailable())
		{
			return;
		}

		if (ConnectivityManager.TYPE_MOBILE == activeNetworkInfo.getType())
		{
			String proxyHost = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();

			if (null != proxyHost)
			{
				InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
				mProxy = new Proxy(Proxy.Type.HTTP, sa);
			}

		}
	}

	/**
	 * Posts requestData as a form field to the given URL and returns the
	 * response body, or null on an I/O error.
	 */
	@SuppressWarnings("rawtypes")
	public String SendAndWaitResponse(String requestData, String urlValue)
	{
		detectProxy();

		InputStream inStream;
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		String responseData = null;
		UrlEncodedFormEntity p_entity;
		HttpURLConnection connection = null;
		// The whole payload travels as one url-encoded form field named requestData, encoded in
		// UTF-8.
		postData.add(new BasicNameValuePair("requestData", requestData));
		try
		{
			p_entity = new UrlEncodedFormEntity(postData, "utf-8");
			URL url = new URL(urlValue);
			if (mProxy != null)
			{
				connection = (HttpURLConnection) url.openConnection(mProxy);
			}
			else
			{
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setConnectTimeout(mConnectTimeout);
			connection.setReadTimeout(mReadTimeout);
			connection.setDoOutput(true);
			connection.addRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=utf-8");
			// Output is written after connect, and the response is read only after the body is
			// flushed; an HTTP error status surfaces as an IOException from getInputStream and
			// yields null.
			connection.connect();
			OutputStream outStream = connection.getOutputStream();
			p_entity.writeTo(outStream);
			outStream.flush();
			inStream = connection.getInputStream();
			responseData = BaseHelper.convertStreamToString(inStream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (connection != null)
			{
				// The connection is released on both the success and the error path.
				connection.disconnect();
			}
		}
		return responseData;
	}

	/**
	 * Streams the URL's body into des_file and returns true when the copy finishes, or false on
	 * any IOException. The context parameter is not used. FileOutputStream truncates an existing
	 * file, so an earlier download is overwritten.
	 */
	public boolean urlDownloadToFile(Context context, String url,
			String des_file)
	{
		detectProxy();
		try
		{
			URL urlString = new URL(url);
			HttpURLConnection conn;
			if (mProxy != null)
			{
				conn = (HttpURLConnection) urlString.openConnection(mProxy);
			}
			else
			{
				conn = (HttpURLConnection) urlString.openConnection();
			}
			conn.setConnectTimeout(mConnectTimeout);
			conn.setReadTimeout(mReadTimeout);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			File uploadFile = new File(des_file);
			uploadFile.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(uploadFile);

			byte[] buffer = new byte[1024];

			int ch = 0;
			// read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes
			// until then.
			while ((ch = is.read(buffer)) > 0)
			{

				outputStream.write(buffer, 0, ch);
			}
			outputStream.close();
			is.close();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Installs a process-wide verifier that delegates to the default captured at call time.
	 * Because each NetworkManager constructor calls this, every new instance adds one more
	 * wrapping layer around the one before.
	 */
	private void setDefaultHostnameVerifier()
	{
		final HostnameVerifier defaultVerifier = HttpsURLConnection
				.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
		{
			@Override
			public boolean verify(String hostname, SSLSession session)
			{
				return defaultVerifier.verify(hostname, session);
			}
		});
	}
}
