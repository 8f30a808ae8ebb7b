package com.download;

import com.download.trans.Transport;

/**
 * Where RpcFactory sends its calls: the gateway url and the transport that carries them.
 */
public interface Config {

	/**
	 * RpcFactory asks for the transport and the url on every call, so both may change between
	 * calls.
	 */
	Transport getTransport();

	String getUrl();
}
