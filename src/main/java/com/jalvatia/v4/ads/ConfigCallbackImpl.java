/*
 * Re-reads the three static config flags through the view's loadConfig each time onConfigLoaded
 * fires.
 */
package com.jalvatia.v4.ads;

import com.jalvatia.v4.b.ConfigCallback;

class ConfigCallbackImpl implements ConfigCallback{
	final BaseAdView adView;
	ConfigCallbackImpl(BaseAdView adView){
		this.adView = adView;
	}

	@Override
	public void onConfigLoaded() {
		adView.loadConfig();
		
	}

}
