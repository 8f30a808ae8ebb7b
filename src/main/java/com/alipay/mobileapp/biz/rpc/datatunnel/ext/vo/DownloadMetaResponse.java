package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

/**
 * Answer of DataTunnelFacade.getDownloadMeta: the resource and what to do with it.
 */
public class DownloadMetaResponse {

	private ResourceMetaRes resourceMeta;
	/**
	 * The task that goes with resourceMeta. TaskRes explains its whenPop format.
	 */
	private TaskRes task;

	public ResourceMetaRes getResourceMeta() {
		return resourceMeta;
	}

	public TaskRes getTask() {
		return task;
	}
}
