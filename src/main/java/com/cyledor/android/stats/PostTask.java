package com.cyledor.android.stats;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

// 在后台线程中执行一次POST,结果交回主线程
final class PostTask implements Runnable {

    private final HttpClientWrapper owner;
    private final String url;
    private final HttpEntity entity;
    private final String contentType;
    private final BinaryResponseHandler responseHandler;

    PostTask(HttpClientWrapper owner, String url, HttpEntity entity, String contentType,
             BinaryResponseHandler responseHandler) {
        this.owner = owner;
        this.url = url;
        this.entity = entity;
        this.contentType = contentType;
        this.responseHandler = responseHandler;
    }

    @Override
    public final void run() {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        if (contentType != null) {
            // When given, this header is used in place of the entity's own type.
            post.setHeader("Content-Type", contentType);
        }
        ResponseDelivery delivery;
        try {
            CloseableHttpResponse response = owner.httpClient.execute(post);
            try {
                int statusCode = response.getStatusLine().getStatusCode();
                // The body is read in full before close, because closing the response releases the
                // connection.
                byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
                // A status of 300 or more becomes an error, so the handler's onFailure runs with
                // the body still attached.
                Throwable error = statusCode < 300 ? null
                        : new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase());
                delivery = new ResponseDelivery(responseHandler, statusCode, response.getAllHeaders(), body, error);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Log.d(HttpClientWrapper.LOG_TAG, "post failed " + url + ": " + e);
            delivery = new ResponseDelivery(responseHandler, 0, null, null, e);
        }
        // Posted only after the response is closed, so the handler runs on the main thread with
        // the connection already released.
        owner.handler.post(delivery);
    }
}
