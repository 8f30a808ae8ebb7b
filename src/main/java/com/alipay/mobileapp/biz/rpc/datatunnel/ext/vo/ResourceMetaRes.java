package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

/**
 * A resource as the gateway describes it. storage is a ResMeta.Storage name, networks a
 * ResMeta.NetworkType name, path the file's place under that storage, url where to fetch it and
 * md5 the hex digest of its content.
 */
public class ResourceMetaRes {

	public String uuid;
	public String group;
	public String name;
	public String type;
	public int version;
	public String versionName;
	public String storage;
	public String path;
	public String url;
	public String networks;
	/**
	 * Must be lower-case hex, as AlipayHexStringUtil writes it, for the comparison to match.
	 */
	public String md5;
}
