/*
 * Callbacks for the more-game ad: a load failure and a dismissal both call
 * nativeMoreGameViewClosed, so native code hears the view is gone whether or not it was ever
 * shown.
 */
package org.cocos2dx.lib;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;

public class MoreGameAdListener implements AdListener {

	final AdWrapper adapter;
	
	public MoreGameAdListener(AdWrapper adapter)
	{
		this.adapter = adapter;
	}
    
	@Override
	public void onReceiveAd()
	{
		
	}

	@Override
	public void onFailedToReceiveAd(PBException exception) {
		NativeWrapper.nativeMoreGameViewClosed();
	}

	@Override
	public void onDismissScreen() {
		NativeWrapper.nativeMoreGameViewClosed();
	}

	@Override
	public void onPresentScreen() {
		
	}

}
