/*
 * Plain holder for one download's file name, path, URL, size, status and last network type, set
 * and read only through its accessors, with no logic of its own.
 */
package com.jalvatia.hound.monitor;

public class DownloadRecord {
	private String fileName;
	private String filePath;
	private String downloadUrl;
	/**
	 * An int, so a size above Integer.MAX_VALUE bytes cannot be held.
	 */
	private int fileSize;
	private int status;
	private int lastNetType;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getLastNetType() {
		return lastNetType;
	}

	public int getStatus() {
		return status;
	}

	public void setDownloadStatus(int status) {
		this.status = status;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setFilename(String filename) {
		this.fileName = filename;
	}

	public void setLastNetType(int lastNetType) {
		this.lastNetType = lastNetType;
	}

}
