/*
 * Sends POST requests to one server whose base address is fixed once, when the class loads. Both
 * post methods prefix the given path with that base and hand the request to a single shared
 * HttpClientWrapper, which reports back through the caller's BinaryResponseHandler.
 */
package com.cyledor.android.stats;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpEntity;

public class ConfigApiClient {

    private static final String TAG = "CocoaConfig " + ConfigApiClient.class.getSimpleName();

    private static String baseUrl = null;

    // HTTP相关的成员
    private static HttpClientWrapper httpClient = null;

    public static void postJson(Context context,
                                String path,
                                HttpEntity entity,
                                BinaryResponseHandler responseHandler) {
        httpClient.post(context, buildUrl(path), entity, "application/json", responseHandler);
    }

    public static void postParams(String path,
                                  RequestParams params,
                                  BinaryResponseHandler responseHandler) {
        // Passes no context and no content type; the body comes from converting params through
        // HttpClientWrapper.toEntity.
        httpClient.post(null, buildUrl(path), HttpClientWrapper.toEntity(params, responseHandler), null,
                        responseHandler);
    }

    // 获取POST请求的URL
    private static String buildUrl(String path) {

        // Plain concatenation with no separator handling, so path carries its own leading slash,
        // as "/target/query" does.
        String url = baseUrl + path;

        Log.d(TAG, url);

        return url;
    }

    static {
        // Chosen once at class load; in debug, the system property cocoa.debug.url overrides the
        // debug default.
        if (CocoaData.DEBUG) {
            baseUrl = "http://t.conf.example";
            // 调试服务器可由系统属性cocoa.debug.url指向别处(如本机)
            baseUrl = System.getProperty("cocoa.debug.url", "http://192.168.10.160:3000");
        } else {
            baseUrl = "http://stats.example";
        }

        // 初始化HTTP客户端
        httpClient = new HttpClientWrapper();
    }

}
