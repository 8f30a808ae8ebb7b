package com.jalvatia.engine;

/**
 * One row of the download table, as the manager restores unfinished downloads from it.
 */
public class DownloadData {
	public int id;
	public String url;
	public String adInfo;
	/**
	 * Holds a DownloadState value; on restore, downloading maps to high priority.
	 */
	public long download_status;
	public long total_size;
	public String pkg_name;
	public String version;
	public int failed_count;
}
