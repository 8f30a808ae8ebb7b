package com.download.http;

import com.download.trans.Response;

/**
 * The answer to an HttpUrlRequest; the data is null when the body went to the target file.
 */
public class HttpUrlResponse extends Response {

	/**
	 * Data is stored by reference, not copied.
	 */
	public HttpUrlResponse(String contentType, byte[] data) {
		mContentType = contentType;
		mResData = data;
	}
}
