package com.alipay.mobileapp.biz.rpc.datatunnel.ext;

import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaRequest;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaResponse;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.ReportStatusReq;

/**
 * The data tunnel's calls on the mobile gateway, made through RpcFactory.getRpcProxy. Each call
 * throws RpcException when the gateway cannot be reached or does not answer with success.
 */
public interface DataTunnelFacade {

	/** The resource and its task for the app described by the request's key/value pairs. */
	DownloadMetaResponse getDownloadMeta(DownloadMetaRequest request);

	/** Tells the gateway how the listed downloads stand. */
	void reportStatus(ReportStatusReq request);
}
