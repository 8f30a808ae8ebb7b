package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

import com.download.util.JsonUtil;

import java.util.List;

/**
 * Request of DataTunnelFacade.getDownloadMeta: the caller's parameters as key/value pairs.
 */
public class DownloadMetaRequest {

	private List<MapConstructor> collections;

	public void setCollections(List<MapConstructor> collections) {
		this.collections = collections;
	}

	@Override
	public String toString() {
		// Printing a request gives its JSON text instead of the default object identity.
		return JsonUtil.toJsonString(this);
	}
}
