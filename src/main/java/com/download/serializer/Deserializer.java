package com.download.serializer;

/**
 * Turns the gateway's answer into the RPC's return value.
 */
public interface Deserializer {

	/**
	 * Implementations report a bad answer by throwing an unchecked exception.
	 */
	Object parser() throws RuntimeException;
}
