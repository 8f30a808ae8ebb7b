/*
 * Sends one report as a Runnable: run concatenates the request's base URL and query string with no
 * separator and issues a GET through the HTTP client obtained for the stored context.
 */
package com.jalvatia.engine;

import android.content.Context;
import android.text.TextUtils;

import com.jalvatia.v4.net.AdHttpClient;
import com.jalvatia.v4.request.ServerRequest;

final class BeaconSender implements Runnable
{
	final ServerRequest request;
	final Context context; // Android 的上下文

	BeaconSender(final ServerRequest request, final Context context)
	{
		this.request = request;
		this.context = context;
	}

	@Override
	public void run() 
	{
		final String url = this.request.getBaseUrl()
				+ this.request.getQueryString();
		try {
			final AdHttpClient client = AdHttpClient.getInstance(this.context);
			TextUtils.isEmpty(client.request(String.class, url,
					"GET", null));
		} catch (Exception e) {
			// the report is fire-and-forget; failures are ignored
		}
	}
}
