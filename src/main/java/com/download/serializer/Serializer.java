package com.download.serializer;

/**
 * Turns an RPC call into what the transport sends.
 */
public interface Serializer {

	void setExtParam(Object extParam) throws RuntimeException;

	/**
	 * JsonSerializer returns a List of form fields here.
	 */
	Object packet() throws RuntimeException;
}
