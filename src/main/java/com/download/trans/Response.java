package com.download.trans;

/**
 * response包装类
 */
public class Response {

	/**
	 * 服务的返回数据
	 */
	protected byte[] mResData;

	/**
	 * 返回类型
	 */
	protected String mContentType;

	/**
	 * 返回类型
	 * 
	 * @return
	 */
	public String getContentType() {
		// Null until setContentType is called.
		return mContentType;
	}

	/**
	 * 返回数据
	 * 
	 * @return
	 */
	public byte[] getResData() {
		// Returns the stored array itself, not a copy, and is null until set.
		return mResData;
	}

	/**
	 * 设置返回类型
	 * 
	 * @param contentType
	 */
	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	/**
	 * 设置返回数据
	 * 
	 * @param res
	 */
	public void setResData(byte[] res) {
		mResData = res;
	}
}
