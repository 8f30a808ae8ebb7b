/*
 * Shows a long toast with the Weixin-not-installed string on the platform activity; as a Runnable
 * it can be posted to the UI thread.
 */
package org.cocos2dx.ShareKit;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

final class WeixinNotInstalledToast implements Runnable {

	WeixinNotInstalledToast() {
	}

	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(),
				R.string.weixin_not_installed, Toast.LENGTH_LONG).show();
	}
}
