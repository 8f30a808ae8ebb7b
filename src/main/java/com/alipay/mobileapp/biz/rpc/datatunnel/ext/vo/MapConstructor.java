package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

/**
 * One key/value pair; the RPC requests carry a Bundle as a list of these.
 */
public class MapConstructor {

	private String key;
	private String value;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
