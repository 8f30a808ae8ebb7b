package com.download.http;

/**
 * A failed RPC or HTTP exchange. The code is the gateway's result status, the HTTP status, 10
 * for an answer that could not be read, or 0 when no answer came.
 */
public class RpcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RpcException(int code, String msg) {
		// The code survives only in the message text, e.g. 404 gives "[404] msg".
		super("[" + code + "] " + msg);
	}
}
