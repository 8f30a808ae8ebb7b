/*
 * Builds a request body as form name/value pairs: operationType, the request id as text, and
 * requestData holding the params as JSON. setExtParam does nothing, so only the constructor
 * arguments shape the packet.
 */
package com.download.serializer;

import com.download.log.LogCatLog;
import com.download.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Json序列化类
 */
public class JsonSerializer extends AbstractSerializer {

	/**
	 * 版本
	 */
	public static final String VERSION = "1.0.0";

	/**
	 * 请求编号
	 */
	private int mId;

	/**
	 * 标签
	 */
	private static final String TAG = "JsonSerializer";

	/**
	 * 构造方法
	 * 
	 * @param id
	 * @param operationType
	 * @param params
	 */
	public JsonSerializer(int id, String operationType, Object params) {
		super(operationType, params);
		mId = id;
	}

	@Override
	public void setExtParam(Object extParam) throws RuntimeException {

	}

	@Override
	public Object packet() throws RuntimeException {
		List<NameValuePair> posts = new ArrayList<NameValuePair>();
		posts.add(new BasicNameValuePair("operationType", mOperationType));
		// The int becomes its decimal text, so an id of 7 is sent as "7".
		posts.add(new BasicNameValuePair("id", "" + mId));
		LogCatLog.d(TAG, "mParams is:" + mParams);
		// Lists and arrays become a JSON array, and other objects become a JSON object of their
		// non-final declared fields. A null params is sent as the empty array "[]".
		String params = mParams == null ? "[]" : JsonUtil.toJsonString(mParams);
		posts.add(new BasicNameValuePair("requestData", params));
		return posts;
	}
}
