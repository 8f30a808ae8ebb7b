/*
 * Posts show and close tasks for a single shared ProgressDialog to the UI handler. Because both go
 * through the same handler, a show followed by a close runs in that order.
 */
package org.cocos2dx.lib;

import android.app.ProgressDialog;
import android.os.Handler;

public class ProgressViewWrapper {

	static ProgressDialog progressDialog;
		
	static public void showProgressView()
	{
		Handler handler = PlatformWrapper.getUIHandler();
		if(handler != null) {
			handler.post(new ShowProgressTask());
		}
	}

	static public void closeProgressView()
	{
		Handler handler = PlatformWrapper.getUIHandler();
		if(handler != null) {
			handler.post(new CloseProgressTask());
		}
	}

}
