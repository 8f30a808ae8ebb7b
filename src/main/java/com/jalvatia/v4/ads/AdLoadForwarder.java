/*
 * Turns load callbacks into messages on the view's handler, so results from the loading thread
 * reach the view on the handler's thread: 10001 carries the response and 10002 the exception.
 */
package com.jalvatia.v4.ads;

import android.os.Message;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdLoadListener;
import com.jalvatia.response.AdResponse;

class AdLoadForwarder implements AdLoadListener{
	final BaseAdView adView;
	AdLoadForwarder(BaseAdView adView){
		this.adView = adView;
	}
	
	@Override
	public void onFailed(PBException ex) {
		Message message = new Message();
		message.what = 10002;
		message.obj = ex;
		adView.handler.sendMessage(message);
	}

	@Override
	public void onResponse(AdResponse response) {
		Message message = new Message();
		message.what = 10001;
		message.obj = response;
		adView.handler.sendMessage(message);
	}

}
