package com.jalvatia.engine;

/**
 * Told by the download manager about the running download.
 */
public interface DownloadCallback {
	/**
	 * No method carries data about which download changed.
	 */
	void onDownloadUpdated();

	void onDownloadFinished();

	void onDownloadFailed();
}
