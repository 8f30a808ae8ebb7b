package com.cyledor.android.stats;

import org.apache.http.Header;

// 在主线程中把响应交给BinaryResponseHandler
final class ResponseDelivery implements Runnable {

    private final BinaryResponseHandler responseHandler;
    private final int statusCode;
    private final Header[] headers;
    private final byte[] body;
    private final Throwable error;

    ResponseDelivery(BinaryResponseHandler responseHandler, int statusCode, Header[] headers, byte[] body,
                     Throwable error) {
        this.responseHandler = responseHandler;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.error = error;
    }

    @Override
    public final void run() {
        // The error decides, not the status: PostTask sets it for a status of 300 or more and for
        // any exception.
        if (error == null) {
            responseHandler.onSuccess(statusCode, headers, body);
        } else {
            responseHandler.onFailure(statusCode, headers, body, error);
        }
    }
}
