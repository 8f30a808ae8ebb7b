/*
 * STAND-IN for android.net.http.AndroidHttpClient, which belonged to Android's optional
 * org.apache.http.legacy library: it is not in the SDK 35 framework jar, and no served Maven
 * package holds a working copy. This plain client over Apache HttpClient 4.5 offers only what the
 * ad SDK's range downloader calls: a client with a given User-Agent, its parameters, execute and
 * close. Redirects are not followed: the caller handles 301/302 itself.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
	private final DefaultHttpClient client;

	private AndroidHttpClient(String userAgent) {
		client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		if (userAgent != null) {
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	/**
	 * Android's client refuses main-thread requests; this stub runs them on any thread.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
