/*
 * Places a transparent, uncached WebView on the activity's overlay layout. It scales the
 * design-space size to screen pixels, centres the view horizontally, and puts its vertical centre
 * at verticalRatio of the screen height. Link clicks and keys go to OpenWebViewClient and
 * WebViewKeyListener.
 */
package org.cocos2dx.FishingJoy2;

import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.cocos2dx.lib.PlatformWrapper;

class OpenWebViewTask implements Runnable{
	final FishingJoyActivity owner;
	final int designWidth;
	final int designHeight;
	final int webWidth;
	final int webHeight;
	final String url;
	/**
	 * Fraction of the screen height where the view's centre goes, for example 0.5 for the middle.
	 */
	final float verticalRatio;
	
	OpenWebViewTask(FishingJoyActivity owner,int designWidth,int designHeight,int webWidth,int webHeight, String url,float verticalRatio){
		this.owner = owner;
		this.designWidth = designWidth;
		this.designHeight = designHeight;
		this.webWidth = webWidth;
		this.webHeight = webHeight;
		this.url = url;
		this.verticalRatio = verticalRatio;
	}
	
	
		@Override
		public void run() {
			owner.webView = new WebView(PlatformWrapper.getActivity());
			owner.webView.getSettings().setJavaScriptEnabled(true);
			// The view must be added first; before that, getLayoutParams() returns null. The cast
			// below holds only if overlayLayout hands out AbsoluteLayout params.
			owner.overlayLayout.addView(owner.webView);
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) owner.webView.getLayoutParams();
			Log.d("OPENWEBVIEW1111", " "+designWidth + " " + designHeight + " " + webWidth + " " + webHeight + " "+url);
			
			
			DisplayMetrics dm = owner.getResources().getDisplayMetrics();
			// Multiplying before dividing keeps integer precision. For example, a 1280x720 screen,
			// 960x640 design and 480x320 web size give 640x360. Then x = 640-320 = 320 and, with
			// ratio 0.5, y = 360-180 = 180.
			params.width = dm.widthPixels * webWidth / designWidth;
			params.height = dm.heightPixels * webHeight / designHeight;
			params.x = dm.widthPixels / 2 - (params.width / 2);
			params.y = (int) (dm.heightPixels * verticalRatio - params.height / 2);
			Log.d("OPENWEBVIEW2222", " "+params.width + " " + params.height + " " + params.x + " " + params.y + " "+url);
			owner.webView.setLayoutParams(params);
			
			// A colour of 0 is fully transparent, so the game shows through the page's empty
			// areas.
			owner.webView.setBackgroundColor(0);
			owner.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			owner.webView.getSettings().setAppCacheEnabled(false);
			owner.webView.loadUrl(url);
			owner.webView.setHorizontalScrollBarEnabled(false);
			owner.webView.setVerticalScrollBarEnabled(true);
			owner.webView.setWebViewClient(new OpenWebViewClient(this));
			owner.webView.setOnKeyListener(new WebViewKeyListener(this));
		}

}
