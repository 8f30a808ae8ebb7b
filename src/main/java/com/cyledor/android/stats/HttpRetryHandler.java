/*
 * Decides whether Apache HttpClient should retry a request that failed with an IOException, and
 * pauses before each allowed retry. The decision checks, in order, the attempt count, a set of
 * exception types never retried, a set always retried, and whether the request was sent. When a
 * retry still holds after that, requests that are POST or missing from the context are refused
 * outright.
 */
package com.cyledor.android.stats;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class HttpRetryHandler implements HttpRequestRetryHandler {

    /**
     * Matched with isInstance, so subclasses count too; for example SocketTimeoutException is an
     * InterruptedIOException and is never retried.
     */
    private static HashSet<Class<?>> retriableExceptions;
    private static HashSet<Class<?>> nonRetriableExceptions;

    private final int maxRetries;
    private final int retryDelayMs;

    static {
        retriableExceptions = new HashSet<Class<?>>();
        retriableExceptions.add(NoHttpResponseException.class);
        retriableExceptions.add(UnknownHostException.class);
        retriableExceptions.add(SocketException.class);

        // 记录无法重试的异常类列表
        nonRetriableExceptions = new HashSet<Class<?>>();
        nonRetriableExceptions.add(InterruptedIOException.class);
        nonRetriableExceptions.add(SSLException.class);
    }

    public HttpRetryHandler(int retries, int delayMs) {
        maxRetries = retries;
        retryDelayMs = delayMs;
    }

    private static boolean matchesAny(HashSet<Class<?>> list, Throwable ex) {
        boolean found = false;
        Iterator<Class<?>> it = list.iterator();
        while (it.hasNext()) {
            Class clazz = it.next();
            if (clazz.isInstance(ex)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public final boolean retryRequest(final IOException exception, final int executionCount, final HttpContext context) {

        boolean retry = true;
        final Boolean b = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        final boolean sent = (b != null && b.booleanValue());

        // executionCount counts attempts so far; with maxRetries 3, the fourth failure (count 4)
        // stops retrying.
        if (executionCount > maxRetries) {
            // 失败重试次数达到最大次数阈值
            retry = false;
        } else if (matchesAny(nonRetriableExceptions, exception)) {
            // 如果是不需要失败重试的异常类型
            retry = false;
        } else if (matchesAny(retriableExceptions, exception)) {
            // 如果是需要失败重试的异常
            retry = true;
        } else if (!sent) {
            // 请求没有真正发出
            retry = true;
        }

        if (retry) {
            // 请求是否是非幂等
            final HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            if (currentReq == null) {
                return false;
            }
            // A POST is never retried, whatever the exception.
            if (currentReq.getMethod().equals("POST")) {
                retry = false;
            }
        }

        if (retry) {
            // Blocks the calling thread for the delay before returning true.
            SystemClock.sleep(retryDelayMs);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }

}
