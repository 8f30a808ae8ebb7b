package com.download.trans;

/**
 * request包装类
 */
public abstract class Request {

	/**
	 * 是否取消
	 */
	private boolean cancel = false;

	/**
	 * 请求的回调
	 */
	protected TransportCallback mCallback;

	/**
	 * 停止
	 */
	public void cancel() {
		// Only sets a flag; code running the request must poll isCanceled to stop.
		cancel = true;
	}

	/**
	 * 获得回调
	 * 
	 * @return
	 */
	public TransportCallback getCallback() {
		// May be null if setTransportCallback was never called.
		return mCallback;
	}

	/**
	 * 判断是否取消
	 * 
	 * @return
	 */
	public boolean isCanceled() {
		return cancel;
	}

	/**
	 * 设置请求回调
	 * 
	 * @param callback
	 */
	public void setTransportCallback(TransportCallback callback) {
		mCallback = callback;
	}

}
