package com.jalvatia.v4.net;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvatia.engine.EngineConfig;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * A request to one of the SDK's servers: its address, its parameters, and an optional body.
 * A GET sends the parameters plus the common ones as the query string.
 */
public abstract class BaseRequest {
	public abstract HttpEntity getEntity() throws UnsupportedEncodingException;

	public abstract void getParams(Bundle bundle);

	public abstract String getUrl();

	/** "?k=v&..." of getParams and the common parameters, values encoded. */
	public String getGetMethodUrl() {
		Bundle bundle = new Bundle();
		// The common parameters go in after getParams, so sdkv and ts replace subclass keys of the
		// same name.
		getParams(bundle);
		commonParams(bundle);
		return "?" + toQuery(bundle);
	}

	/** Parameters every request carries: the SDK version and the time of the request. */
	public static void commonParams(Bundle bundle) {
		bundle.putString("sdkv", EngineConfig.sdkVersion);
		bundle.putString("ts", String.valueOf(System.currentTimeMillis()));
	}

	public static String toQuery(Bundle bundle) {
		StringBuilder query = new StringBuilder();
		// Bundle key order is not fixed, so the order of the query may vary between calls.
		for (String key : bundle.keySet()) {
			if (query.length() > 0) {
				query.append("&");
			}
			String value = bundle.getString(key);
			// A null, empty or non-String value is sent as "k="; keys are not encoded.
			query.append(key).append("=").append(TextUtils.isEmpty(value) ? "" : Uri.encode(value));
		}
		return query.toString();
	}
}
