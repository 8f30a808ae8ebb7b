package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

import java.util.List;

/**
 * Request of DataTunnelFacade.reportStatus: the downloads' states and the caller's parameters.
 */
public class ReportStatusReq {

	private List<DownloadResultReq> downloadResults;
	/**
	 * Carries the caller's parameters, in the same key/value form as DownloadMetaRequest.
	 */
	private List<MapConstructor> extend;

	public void setDownloadResults(List<DownloadResultReq> downloadResults) {
		this.downloadResults = downloadResults;
	}

	public void setExtend(List<MapConstructor> extend) {
		this.extend = extend;
	}
}
