package com.download.trans;

import java.util.concurrent.Future;

/**
 * Carries a request away; the future gives its response or the failure.
 */
public interface Transport {

	/**
	 * Failures are delivered through the future, so they surface at get().
	 */
	Future<Response> execute(Request request);
}
