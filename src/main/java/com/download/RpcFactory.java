package com.download;

import com.download.http.RpcException;
import com.download.http.HttpUrlRequest;
import com.download.log.PerformanceLog;
import com.download.serializer.JsonDeserializer;
import com.download.serializer.JsonSerializer;
import com.download.trans.Response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;

/**
 * Makes RPC interfaces callable: each call of a proxy method is posted to the config's url as
 * the form JsonSerializer packs (operationType is the interface's name and the method's,
 * requestData the arguments as a JSON array), and the answer is read back by JsonDeserializer
 * into the method's return type. The call blocks until the answer is there; every failure is
 * thrown as RpcException.
 */
public class RpcFactory {

	private Config mConfig;

	/**
	 * Ids start at 1 per factory and are shared by all its proxies; the atomic counter gives
	 * concurrent calls distinct ids.
	 */
	private AtomicInteger mId = new AtomicInteger(0);

	public RpcFactory(Config config) {
		mConfig = config;
	}

	@SuppressWarnings("unchecked")
	public <T> T getRpcProxy(Class<T> clazz) {
		return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz },
				new RpcInvocationHandler());
	}

	class RpcInvocationHandler implements InvocationHandler {

		@Override
		@SuppressWarnings("unchecked")
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// E.g. "com.x.UserRpc.getUser". toString, equals and hashCode called on a proxy also
			// come here and are posted as calls too.
			String operationType = method.getDeclaringClass().getName() + "." + method.getName();
			long start = System.currentTimeMillis();
			JsonSerializer serializer = new JsonSerializer(mId.incrementAndGet(),
					operationType, args);
			HttpUrlRequest request = new HttpUrlRequest(mConfig.getUrl(),
					(List<NameValuePair>) serializer.packet(), null, null);
			Response response;
			try {
				// Blocks the calling thread until the transport's future completes.
				response = mConfig.getTransport().execute(request).get();
			} catch (ExecutionException e) {
				if (e.getCause() instanceof RpcException) {
					// An RpcException from the transport is rethrown unchanged, keeping its code;
					// any other cause is wrapped with code 0.
					throw e.getCause();
				}
				throw new RpcException(0, operationType + ": " + e.getCause());
			} catch (InterruptedException e) {
				// Cancel the request and restore the interrupt flag so callers further up still
				// see it.
				request.cancel();
				Thread.currentThread().interrupt();
				throw new RpcException(0, operationType + ": interrupted");
			} finally {
				// In finally, so failed calls are timed too; parsing the answer is not included.
				PerformanceLog.createInstance().record(operationType, start);
			}
			// a void call still has its result status checked
			Type type = method.getReturnType() == void.class ? Object.class : method.getGenericReturnType();
			// The answer is decoded as UTF-8 text.
			return new JsonDeserializer(type, new String(response.getResData(), "UTF-8")).parser();
		}
	}
}
