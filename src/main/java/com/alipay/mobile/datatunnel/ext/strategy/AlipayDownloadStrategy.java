package com.alipay.mobile.datatunnel.ext.strategy;

import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.download.log.LogCatLog;
import com.download.util.StringUtils;

import java.io.File;

/**
 * Downloads a resource when the server gave its url and a local place can be had for it, and
 * counts the download done once the file stands at its local path.
 */
public class AlipayDownloadStrategy implements AlipayDataTunnelStrategy {

	private static final String TAG = "AlipayDataTunnel/DownloadStrategy";

	@Override
	public boolean preDownload(ResMeta meta) {
		if (StringUtils.isEmpty(meta.getLastRemotePath())) {
			LogCatLog.w(TAG, "no url: " + meta.getUuid());
			return false;
		}
		// A null local path stands for no storage found.
		if (meta.getLastLocalPath() == null) {
			LogCatLog.w(TAG, "no storage for: " + meta.getUuid());
			return false;
		}
		return true;
	}

	@Override
	public boolean postDownload(ResMeta meta) {
		String path = meta.getLastLocalPath();
		// The file must exist as a regular file. A directory or a missing file at the path counts
		// as not done.
		return path != null && new File(path).isFile();
	}
}
