package com.download.http;

import com.download.trans.Request;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * One HTTP exchange: a GET of the url, or a form POST when there are post parameters. With a
 * target path the body is saved to that file (resuming a partial one) instead of kept in memory.
 */
public class HttpUrlRequest extends Request {

	private String mUrl;
	private List<NameValuePair> mPostParams;
	private Map<String, String> mHeaders;
	private String mTargetPath;

	/**
	 * The list and map are stored by reference, so later changes by the caller show through the
	 * getters.
	 */
	public HttpUrlRequest(String url, List<NameValuePair> postParams, Map<String, String> headers,
			String targetPath) {
		mUrl = url;
		mPostParams = postParams;
		mHeaders = headers;
		mTargetPath = targetPath;
	}

	public String getUrl() {
		return mUrl;
	}

	public List<NameValuePair> getPostParams() {
		return mPostParams;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public String getTargetPath() {
		return mTargetPath;
	}
}
