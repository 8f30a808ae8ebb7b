/*
 * Reads a JSON response envelope. Status 1000 means success: a new instance of the expected class
 * is created and filled by reflection from the "result" string. Any other status becomes an
 * RpcException carrying the server's tips.
 */
package com.download.serializer;

import com.download.http.RpcException;
import com.download.util.JsonUtil;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Json反序列化类
 */
public class JsonDeserializer extends AbstractDeserializer {

	/**
	 * 构造方法
	 * 
	 * @param type
	 * @param data
	 */
	public JsonDeserializer(Type type, String data) {
		super(type, data);
	}

	@Override
	public Object parser() throws RuntimeException {
		Object result = null;
		try {
			JSONObject jsonData = new JSONObject(mData);
			int resultStatus = jsonData.getInt("resultStatus");
			String tips = "";
			try {
				// The tips key is optional; when it is absent, tips stays empty.
				tips = jsonData.getString("tips");
			} catch (Throwable e) {
			}
			if (resultStatus == 1000) {
				// When mType is not a plain Class, for example a parameterized type, nothing is
				// built and null is returned.
				if (mType instanceof Class<?>) {
					Class<?> clazz = (Class<?>) mType;
					result = clazz.newInstance();
					JsonUtil.fill(
							new JSONObject(jsonData.getString("result")), result);
				}
			} else {
				throw new RpcException(resultStatus, tips);
			}
		} catch (Exception e) {
			// Any Exception raised in the try is rewrapped here as code 10, with the raw response
			// text and the cause's message.
			throw new RpcException(10, "response  =" + mData + ":"
					+ (e == null ? "" : e.getMessage()));
		}
		return result;
	}
}
