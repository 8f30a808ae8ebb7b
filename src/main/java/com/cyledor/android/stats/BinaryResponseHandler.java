package com.cyledor.android.stats;

import org.apache.http.Header;

/**
 * Receives the answer of a request made by HttpClientWrapper, on the main thread: onSuccess for a
 * status below 300, onFailure for any other status or when the request failed (status 0).
 */
public abstract class BinaryResponseHandler {

    // 解析文本响应时使用的编码
    protected String charset = "UTF-8";

    /**
     * binaryData is null when the response had no entity.
     */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] binaryData);

    /**
     * Status 0 with null headers and body means the request itself failed; error is the exception
     * thrown.
     */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error);

    // 文本响应的回调,由TextResponseHandler等子类使用
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
    }

    public String getCharset() {
        return charset;
    }
}
