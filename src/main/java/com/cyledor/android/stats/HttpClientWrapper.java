package com.cyledor.android.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Runs POST requests on a background thread and hands each answer to its BinaryResponseHandler
 * on the main thread.
 */
public class HttpClientWrapper {

    static final String LOG_TAG = "CocoaConfig " + HttpClientWrapper.class.getSimpleName();

    final CloseableHttpClient httpClient;
    /**
     * Bound to the main looper, so handlers always run on the main thread, whatever thread called
     * post.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only the http scheme is registered, so an https url fails and reaches the handler as
     * onFailure with status 0.
     */
    public HttpClientWrapper() {
        // 只注册http:Android自带的旧版org.apache.http.conn.ssl类使HttpClient默认的SSL工厂无法加载
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        httpClient = HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setRetryHandler(new HttpRetryHandler(5, 1500))
                .build();
    }

    // context可为null; contentType为null时使用entity自带的类型
    public void post(Context context,
                     String url,
                     HttpEntity entity,
                     String contentType,
                     BinaryResponseHandler responseHandler) {
        Log.d(LOG_TAG, "post " + url);
        // Each post starts its own thread and returns at once; the answer comes only through the
        // handler.
        new Thread(new PostTask(this, url, entity, contentType, responseHandler), "cocoa-post").start();
    }

    public static HttpEntity toEntity(RequestParams params, BinaryResponseHandler responseHandler) {
        // The fields are form-encoded in UTF-8, in the order they were put.
        return new UrlEncodedFormEntity(params.getParamsList(), Consts.UTF_8);
    }
}
