package com.alipay.mobile.datatunnel.ext.strategy;

import com.alipay.mobile.datatunnel.ext.res.ResMeta;

/**
 * Decides around a resource's download: preDownload whether it is queued at all, postDownload
 * whether the finished download is reported and its task scheduled. ResMeta keeps only the class
 * name and makes a new one with the no-argument constructor.
 */
public interface AlipayDataTunnelStrategy {

	/**
	 * False keeps the resource out of the download queue.
	 */
	boolean preDownload(ResMeta meta);

	/**
	 * False means the finished download is neither reported nor scheduled.
	 */
	boolean postDownload(ResMeta meta);
}
