package com.jalvatia.exception;

/**
 * Error of the ad SDK: a numeric code (2000-2010 for ad loading, 21xx for downloads) and a message.
 */
public class PBException extends Exception {
	private final int errorCode;
	private final String errorMsg;

	public PBException(int errorCode, String errorMsg) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String toString() {
		// Logs show the error code along with the message, in place of Throwable's default form.
		return "[PBException] errorCode:" + errorCode + ", errorMsg:" + errorMsg;
	}
}
