package com.jalvatia.v4.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalvatia.v4.net.BaseRequest;

/**
 * A report to the download report server: the ad's own parameters (baseParams, already a query)
 * followed by the parameters added here.
 */
public class ServerRequest {
	private final String baseParams;
	private final Bundle params = new Bundle();

	public ServerRequest(String baseParams) {
		this.baseParams = baseParams;
	}

	public void addParams(Bundle bundle) {
		// A key added again replaces the earlier value.
		params.putAll(bundle);
	}

	public String getBaseUrl() {
		return "http://service.example/core/url";
	}

	public String getQueryString() {
		StringBuilder query = new StringBuilder("?");
		// baseParams goes in as given, not encoded; when it is null or empty the query holds only
		// the added parameters.
		if (!TextUtils.isEmpty(baseParams)) {
			query.append(baseParams).append("&");
		}
		query.append(BaseRequest.toQuery(params));
		return query.toString();
	}
}
