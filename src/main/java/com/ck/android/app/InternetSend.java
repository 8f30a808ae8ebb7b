/*
 * Sends requests to one fixed API base path, with the controller and method appended. get_JsonData
 * signs a parameter map with the shared static secret and encodes it. sendPost posts a Base64
 * token and the encoded data as a form, and returns the body of a 200 response. sendPost also
 * stores its secret in mSecret_key, so signing uses whichever secret sendPost or
 * InitHelper.initSDK stored last. if_Success reads the "status" field of a response, and sendGet
 * fires a GET built from a map without reading the reply.
 */
package com.ck.android.app;

import android.net.Uri;

import com.ck.android.app.tools.Base64;
import com.ck.android.app.tools.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetSend {
	// 连接超时
	private static int CONNECT_TIMEOUT = 10000;
	// 读取数据超时
	private static int SOCKET_TIMEOUT = 10000;
	public static String mSecret_key;

	/**
	 * Mutates the caller's map by adding "sign". If "sign" is already present, its old value is
	 * hashed and then overwritten. A null value is appended as "null". Example: {b:"2", a:"1"}
	 * sorts to a, b and gives "12", which is hashed. The hash is hashed again with mSecret_key
	 * appended, and the map, signature included, becomes JSON that is Base64-encoded and then
	 * passed through Util.ckEncode.
	 */
	private static String encode_JsonData(HashMap<String, String> hashmap) {
		String sign;
		String[] array = new String[hashmap.size()];
		Object[] sign_array = hashmap.keySet().toArray();
		for (int i = 0; i < sign_array.length; i++) {
			array[i] = sign_array[i].toString();
		}
		// Sorting the keys makes the concatenated string, and so the signature, independent of
		// HashMap iteration order.
		Arrays.sort(array);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			sb.append(hashmap.get(array[i]));
		}
		sign = Util.getMd5(sb.toString());
		sign = Util.getMd5(sign + mSecret_key);
		hashmap.put("sign", sign);

		String encode_str = new JSONObject(hashmap).toString();
		encode_str = Base64.encode(encode_str.getBytes());
		encode_str = Util.ckEncode(encode_str);
		return encode_str;
	}

	public static String getToken(String App_Key, String Secret_key,
			long stamp) {
		int token_length = 16;
		// stamp is added in seconds. Example: 1000000 ms with stamp 5 gives 1005, and the token
		// before Base64 is App_Key + "." + first 16 chars of the MD5 of "1005"+App_Key+Secret_key
		// + ".1005".
		long sys_time_s = System.currentTimeMillis() / 1000 + stamp;
		String token = Util.getMd5(sys_time_s + App_Key + Secret_key).substring(
				0, token_length);
		token = App_Key + "." + token + "." + sys_time_s;
		return Base64.encode(token.getBytes());
	}

	/*
	 * 加密&签名后json数据data
	 */
	public static String get_JsonData(HashMap<String, String> hashmap) {
		return encode_JsonData(hashmap);
	}

	public static boolean if_Success(String str) {
		// "".equals(null) is false, so a null str reaches the null check and returns false without
		// an exception.
		if ("".equals(str) || str == null)
			return false;
		try {
			// True only for JSON whose "status" value prints as "ok"; a missing key or a non-JSON
			// string throws JSONException and falls through to false.
			if ("ok".equals((new JSONObject(str)).get("status").toString())) {
				return true;
			}
		} catch (JSONException e) {
		}
		return false;
	}

	public static String sendPost(String App_Key, String Secret_Key,
			String controller, String method, String json_data,
			String url_to, long device_flag, String debug) {
		// A debug value of "0" returns this marker before any network use or change to
		// mSecret_key.
		if ("0".equals(debug)) {
			return "SWITCH IS OFF";
		}
		mSecret_key = Secret_Key;
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.connection.timeout", CONNECT_TIMEOUT);
		HttpPost httpPost;
		// A null or empty url_to gives a URL with no query; any other value is appended to the
		// query exactly as given.
		if ("".equals(url_to) || url_to == null)
			httpPost = new HttpPost("http://api.example/v5/" + controller
					+ "/" + method);
		else
			httpPost = new HttpPost("http://api.example/v5/"
					+ controller + "/" + method + "?url_to=" + url_to);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		// Stays "0" when the status is not 200 or when the request throws, so callers get "0" for
		// both.
		String str = "0";// 返回数据
		try {
			nameValuePairs.add(new BasicNameValuePair("token", getToken(
					App_Key, Secret_Key, device_flag)));

			nameValuePairs.add(new BasicNameValuePair("json_data", json_data));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response;

			response = httpClient.execute(httpPost);

			// 判断是否请求成功

			if (response.getStatusLine().getStatusCode() == 200) {

				// 获得响应信息
				str = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return str;

	}

	/**
	 * Each value is Uri-encoded and the parameters follow HashMap order. With an empty map, the
	 * deleteCharAt below removes the '?' instead of a trailing '&'.
	 */
	public static void sendGet(String controller, String method,
			HashMap<String, String> hashmap) {
		String[] sign_array = new String[hashmap.size()];
		Object[] array = hashmap.keySet().toArray();
		for (int i = 0; i < array.length; i++) {
			sign_array[i] = array[i].toString();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.example/v5/" + controller + "/" + method
				+ "?");
		for (int i = 0; i < sign_array.length; i++) {
			sb.append(sign_array[i] + "=" + Uri.encode(hashmap.get(sign_array[i])));
			sb.append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		String url = sb.toString();
		url = url.replace(" ", "%20");

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();

			conn.setConnectTimeout(5 * 1000);
			// 设置get方式得到从服务器上

			conn.setUseCaches(false);
			conn.setRequestMethod("GET");

			// Asking for the response code sends the request; the code and the body are discarded.
			conn.getResponseCode();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
