package org.cocos2dx.ShareKit;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Share success toast (Weibo, Tencent Weibo and WeChat); it must run on the UI thread.
 */
final class ShareSuccessToast implements Runnable {
	@Override
	public void run() {
		// The text is fixed here, not a string resource as in the failure toast.
		Toast.makeText(PlatformWrapper.getActivity(),
				"Shared successfully!", Toast.LENGTH_SHORT).show();
	}
}
