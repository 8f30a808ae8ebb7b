package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

/**
 * One download's state in a status report; state is a ResMeta.OPState value.
 */
public class DownloadResultReq {

	public String uuid;
	public String state;
}
