package com.cyledor.android.stats;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Decodes the raw body with the charset and forwards it to the String overloads. Subclasses
 * override those overloads instead.
 */
public class TextResponseHandler extends BinaryResponseHandler {

    /**
     * Creates a new TextResponseHandler with default charset "UTF-8"
     */
    public TextResponseHandler() {
        this("UTF-8");
    }

    /**
     * Creates a new TextResponseHandler with given charset
     *
     * @param charset String response encoding used when parsing raw byte
     * responses
     */
    public TextResponseHandler(String charset) {
        super();
        this.charset = charset;
    }

    /**
     * Called when request succeeds
     *
     * @param statusCode http response status line
     * @param headers response headers if any
     * @param responseString string response of given charset
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
    }

    /**
     * Called when request fails
     *
     * @param statusCode http response status line
     * @param headers response headers if any
     * @param responseString string response of given charset
     * @param throwable throwable returned when processing request
     */
    public void onFailure(int statusCode, Header[] headers, String responseString,
                                   Throwable throwable) {
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // A null body reaches the callback as null, not as an empty string.
            String result = responseBody == null ? null : new String(responseBody, getCharset());
            onSuccess(statusCode, headers, result);
        } catch (UnsupportedEncodingException ex) {
            Log.v("TextHttpResponseHandler", "String encoding failed, calling onFailure(int, Header[], String, Throwable)");
            // When the charset is unsupported, a success turns into onFailure with status 0 and a
            // null body, so the real status is lost.
            onFailure(0, headers, (String) null, ex);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            String result = responseBody == null ? null : new String(responseBody, getCharset());
            onFailure(statusCode, headers, result, error);
        } catch (UnsupportedEncodingException ex) {
            Log.v("TextHttpResponseHandler", "String encoding failed, calling onFailure(int, Header[], String, Throwable)");
            // Here the original error is also replaced by the encoding exception.
            onFailure(0, headers, (String) null, ex);
        }
    }
}
