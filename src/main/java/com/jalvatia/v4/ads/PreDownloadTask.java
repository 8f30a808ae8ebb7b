/*
 * Delayed task that asks the client for the pre-download list. Without a client, it clears the
 * static scheduled flag so a later loadAd can schedule it again.
 */
package com.jalvatia.v4.ads;

import com.jalvatia.v4.util.Logger;

class PreDownloadTask implements Runnable{
	final BaseAdView adView;
	PreDownloadTask(BaseAdView adView){
		this.adView = adView;
	}

	@Override
	public void run() {
		if(adView.client==null){
			BaseAdView.preDownloadScheduled = false;
			Logger.debug(BaseAdView.TAG, "will not get predown for client is null.");
		}else{
			Logger.debug(BaseAdView.TAG, "begin get predown list.");
			adView.client.getPreDownloadList(adView.getPublisherId(),adView.getAppVersion());
		}
	}

}
