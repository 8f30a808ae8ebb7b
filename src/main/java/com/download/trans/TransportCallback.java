package com.download.trans;

/**
 * Events of one request as its transport runs it: before it is sent, its progress (a fraction
 * of 0..1, for downloads), and its end, which is exactly one of onPostExecute, onFailed and
 * onCancelled.
 */
public interface TransportCallback {

	void onPreExecute(Request request);

	/**
	 * Progress is a fraction, e.g. 0.25 for a quarter, not a percentage.
	 */
	void onProgressUpdate(Request request, double progress);

	void onPostExecute(Request request, Response response);

	void onFailed(Request request, int errCode, String errDesc);

	void onCancelled(Request request);
}
